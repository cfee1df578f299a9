package dev.torrato.hardcorecreative.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Hover tooltips drawn by hand rather than through vanilla's tooltip renderer: translucent
 * bubble, hairline border and every line, wrapped to a share of the screen width.
 *
 * <p>Call {@link #show} while the hovered row is known, let the screen draw its own content,
 * then call {@link #draw} from the final overlay layer.
 */
final class Tip {
    private Tip() {}

    private static final int PAD_X = 5;
    private static final int PAD_Y = 4;
    private static final int TITLE_GAP = 3;
    private static final int LINE = 10;
    private static final int OFFSET_X = 11;
    private static final int OFFSET_Y = 13;
    private static final int MAX_WIDTH = 230;
    private static final int MIN_WIDTH = 90;

    private static final List<FormattedCharSequence> LINES = new ArrayList<>();

    /** The line list last wrapped, so an unchanged tip is not wrapped again. */
    private static List<Component> source;

    private static int wrappedAt = -1;
    private static int textWidth;
    private static int titleLines;

    private static List<Component> pending;
    private static int anchorX;
    private static int anchorY;

    static void show(List<Component> lines, int mouseX, int mouseY) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // Last caller in a frame wins.
        pending = lines;
        anchorX = mouseX;
        anchorY = mouseY;
    }

    static void clear() {
        pending = null;
    }

    /** Draw the bubble at the pointer and drop what was buffered. Call last in a frame. */
    static void draw(GuiGraphicsExtractor g, Font font, int screenWidth, int screenHeight) {
        // The buffered tip is taken and cleared first, so a tip not shown again in the next frame
        // disappears.
        List<Component> lines = pending;
        pending = null;
        if (lines == null || screenWidth <= 0) {
            return;
        }

        // The bubble wraps to a third of the screen, held between 90 and 230; a 960-wide screen
        // gives 230 and a 240-wide one gives 90.
        int maxWidth = Math.clamp(screenWidth / 3, MIN_WIDTH, MAX_WIDTH);
        wrap(font, lines, maxWidth);
        if (LINES.isEmpty()) {
            return;
        }

        int width = textWidth + PAD_X * 2;
        // Lines are 10 apart but the last needs no trailing pixel, hence the minus 1. The title
        // gap is counted only when there is body text under the title.
        int height = LINES.size() * LINE - 1 + PAD_Y * 2
                + (titleLines > 0 && LINES.size() > titleLines ? TITLE_GAP : 0);

        // Prefer below-right of the pointer; spill up or left only when there is no room.
        int x = anchorX + OFFSET_X;
        // If the bubble overflows right, it flips to the pointer's left; the same happens
        // vertically for the bottom edge.
        if (x + width > screenWidth - 2) {
            x = anchorX - OFFSET_X - width;
        }
        int y = anchorY + OFFSET_Y;
        if (y + height > screenHeight - 2) {
            y = anchorY - OFFSET_Y - height;
        }
        // The final clamp keeps a 2-pixel margin. When the bubble is wider than the screen, the
        // upper bound drops to 2 and the bubble is pinned at the left edge.
        x = Math.clamp(x, 2, Math.max(2, screenWidth - width - 2));
        y = Math.clamp(y, 2, Math.max(2, screenHeight - height - 2));

        Draw.shadow(g, x, y, x + width, y + height, 1F);
        Draw.rounded2Gradient(g, x, y, x + width, y + height, Palette.TIP_TOP, Palette.TIP_BOTTOM);
        g.fill(x + 2, y + 1, x + width - 2, y + 2, Palette.HIGHLIGHT_TOP);
        Draw.rounded2Outline(g, x, y, x + width, y + height, Palette.BORDER_BRIGHT);

        int left = x + PAD_X;
        int ty = y + PAD_Y;
        for (int i = 0; i < LINES.size(); i++) {
            if (i == titleLines && titleLines > 0) {
                ty += TITLE_GAP;
            }
            boolean title = i < titleLines;
            g.text(font, LINES.get(i), left, ty, title ? Palette.FOREGROUND : Palette.MUTED);
            ty += LINE;
        }
        if (titleLines > 0) {
            Draw.accentBar(g, x + 1, y + PAD_Y - 1, titleLines * LINE - 1, Palette.SELECTION);
        }
    }

    /** The first line, once wrapped, is the heading; the rest is the body. */
    private static void wrap(Font font, List<Component> lines, int maxWidth) {
        // The cache compares the list by identity, so a caller passing a new but equal list each
        // frame causes a rewrap every frame.
        if (lines == source && maxWidth == wrappedAt) {
            return;
        }
        source = lines;
        wrappedAt = maxWidth;
        LINES.clear();
        titleLines = 0;
        textWidth = 0;
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            // Null entries are skipped without taking a row. Lines that wrap to nothing keep a
            // blank row but add no width.
            if (line == null) {
                continue;
            }
            List<FormattedCharSequence> wrapped = font.split(line, maxWidth);
            if (wrapped.isEmpty()) {
                LINES.add(FormattedCharSequence.EMPTY);
                continue;
            }
            for (FormattedCharSequence part : wrapped) {
                LINES.add(part);
                textWidth = Math.max(textWidth, font.width(part));
            }
            // The heading is every wrapped piece of the first line. When the first entry is null
            // or blank, titleLines stays 0 and the tip has no heading.
            if (i == 0) {
                titleLines = LINES.size();
            }
        }
    }
}
