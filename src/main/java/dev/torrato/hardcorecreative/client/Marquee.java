package dev.torrato.hardcorecreative.client;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The box-select gesture: a rubber band drawn across the desktop that gathers every window it touches, so
 * several panels can be acted on as one group.
 *
 * <p>A tiny movement is treated as a click rather than a band.
 */
final class Marquee {

    /** How far the pointer has to travel before a press becomes a band instead of a click. */
    private static final int SLACK = 3;

    /** How quickly the band fades in once it starts drawing. */
    private static final float HALF_LIFE = 0.05F;

    /** The windows the band has gathered. Cleared and rebuilt on every gather, so a shrinking band ungathers. */
    private final Set<WindowId> selected = EnumSet.noneOf(WindowId.class);

    /** A press is down. Kept apart from {@link #drawing} so a click that never moves draws nothing at all. */
    private boolean pressed;
    /**
     * Set only once the pointer leaves the slack square, and cleared on press and release; draw
     * paints nothing while it is false.
     */
    private boolean drawing;

    /**
     * Origin is where the press landed and current is the latest pointer; the edges are derived
     * from both, so dragging up or left still gives left <= right and top <= bottom.
     */
    private double originX;
    private double originY;
    private double currentX;
    private double currentY;
    /**
     * Band opacity from 0 to 1, reset to 0 on each press and release so every new band fades in
     * again.
     */
    private float light;

    /** The number on the chip, rebuilt only when the count changes. */
    private Component count;
    /**
     * Starts at -1 so the first draw with a selection always builds the chip text.
     */
    private int counted = -1;

    boolean pressing() {
        return pressed;
    }

    boolean drawing() {
        return drawing;
    }

    /**
     * Starts a fresh gesture at the pointer; a zero-size band until drag moves it.
     */
    void press(double mouseX, double mouseY) {
        pressed = true;
        drawing = false;
        originX = mouseX;
        originY = mouseY;
        currentX = mouseX;
        currentY = mouseY;
        light = 0.0F;
    }

    /** @return whether the band is now visible, so the caller knows the press is no longer a click. */
    boolean drag(double mouseX, double mouseY) {
        // A drag with no press behind it belongs to someone else.
        if (!pressed) {
            return false;
        }
        currentX = mouseX;
        currentY = mouseY;
        if (!drawing) {
            // Inclusive on both axes: with SLACK 3 a move of exactly 3 pixels is still a click, 4
            // on either axis starts the band.
            if (Math.abs(mouseX - originX) <= SLACK && Math.abs(mouseY - originY) <= SLACK) {
                return false;
            }
            // Once drawing, moving back inside the slack keeps the band; only release ends it.
            drawing = true;
        }
        return true;
    }

    /** Lets go. The selection survives; only the band itself disappears. */
    void release() {
        pressed = false;
        drawing = false;
        light = 0.0F;
    }

    /** Drops the selection and unmarks every window. */
    void clear(List<PanelWindow> windows) {
        // Flags are reset on the given windows only; any window left out of the list keeps its
        // flag.
        selected.clear();
        for (PanelWindow window : windows) {
            window.setSelected(false);
        }
    }

    /** Selects every shown window the band touches and updates the selected flag on all windows. */
    void gather(List<PanelWindow> shown, List<PanelWindow> all) {
        // Rebuilt from scratch so windows the band no longer touches drop out.
        selected.clear();
        for (PanelWindow window : shown) {
            if (window.intersects(left(), top(), right(), bottom())) {
                selected.add(window.id());
            }
        }
        // Flags go over every window, not just the shown ones, so a hidden window that was
        // gathered before is unmarked.
        for (PanelWindow window : all) {
            window.setSelected(selected.contains(window.id()));
        }
    }

    /** The selected windows, in the order of the given list. */
    List<PanelWindow> in(List<PanelWindow> windows) {
        // Order follows the argument list, not the set's enum order.
        List<PanelWindow> group = new ArrayList<>(selected.size());
        for (PanelWindow window : windows) {
            if (selected.contains(window.id())) {
                group.add(window);
            }
        }
        return group;
    }

    boolean holds(WindowId id) {
        return selected.contains(id);
    }

    boolean isEmpty() {
        return selected.isEmpty();
    }

    int size() {
        return selected.size();
    }

    int left() {
        // The cast truncates toward zero, so for non-negative coordinates 10.7 becomes 10.
        return (int) Math.min(originX, currentX);
    }

    int top() {
        return (int) Math.min(originY, currentY);
    }

    int right() {
        return (int) Math.max(originX, currentX);
    }

    int bottom() {
        return (int) Math.max(originY, currentY);
    }

    void draw(GuiGraphicsExtractor graphics, Font font) {
        if (!drawing) {
            return;
        }
        // Eased before the size check, so the fade keeps advancing even while the band is too thin
        // to draw.
        light = Draw.ease(light, 1.0F, HALF_LIFE);
        int left = left();
        int top = top();
        int right = right();
        int bottom = bottom();
        // A band under 2 pixels wide or tall is skipped so a near-line never shows.
        if (right - left < 2 || bottom - top < 2) {
            return;
        }
        graphics.fill(left, top, right, bottom, Draw.withAlpha(Palette.MARQUEE_FILL, light));
        Draw.roundedOutline(graphics, left, top, right, bottom, Draw.withAlpha(Palette.MARQUEE_EDGE, light));
        if (selected.isEmpty()) {
            return;
        }
        if (counted != selected.size()) {
            counted = selected.size();
            count = Component.literal(String.valueOf(counted));
        }
        int width = font.width(count);
        // The chip sits on the inner side of the pointer: dragging right puts it width+9 to the
        // left, otherwise 5 to the right; 13 up or 5 down likewise.
        int chipLeft = (int) currentX + (currentX > originX ? -width - 9 : 5);
        int chipTop = (int) currentY + (currentY > originY ? -13 : 5);
        // The chip is text width plus 3 pixels padding each side, 11 tall, with the text 2 down.
        Draw.rounded(graphics, chipLeft, chipTop, chipLeft + width + 6, chipTop + 11,
                Draw.withAlpha(Palette.TIP_BOTTOM, light));
        Draw.roundedOutline(graphics, chipLeft, chipTop, chipLeft + width + 6, chipTop + 11,
                Draw.withAlpha(Palette.MARQUEE_EDGE, light));
        graphics.text(font, count, chipLeft + 3, chipTop + 2, Draw.withAlpha(Palette.FOREGROUND, light));
    }
}
