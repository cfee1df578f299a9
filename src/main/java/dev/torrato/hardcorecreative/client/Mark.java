package dev.torrato.hardcorecreative.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * The selection mark on a list row: a tinted row and a bar that grows from the row's middle
 * as it fades in.
 */
final class Mark {

    private static final int MARK_BAR = 3;

    private Mark() {}

    /** Draws the mark for one row; an unmarked row shows it faded in by {@code progress}. */
    static void draw(
            GuiGraphicsExtractor graphics, int left, int right, int top, int bottom, float progress, boolean marked) {
        if (marked) {
            graphics.fill(left, top, right, bottom, Palette.ROW_MARKED);
            Draw.rounded(graphics, left, top + 1, left + MARK_BAR, bottom - 1, Palette.MARK);
            return;
        }

        // Progress is clamped to 0..1; at 0.01 or less nothing is drawn.
        float amount = Math.clamp(progress, 0.0F, 1.0F);
        if (amount <= 0.01F) {
            return;
        }

        graphics.fill(left, top, right, bottom, Draw.withAlpha(Palette.ROW_MARKED, amount * 0.85F));

        int height = bottom - top;
        // The bar is at least 2 high; a row 20 high at half progress gives a bar of 9.
        int grown = Math.max(2, Math.round((height - 2) * amount));
        int middle = top + height / 2;

        // The top rounds down and the bottom up around the middle, so an odd bar stays whole.
        Draw.rounded(
                graphics,
                left,
                middle - grown / 2,
                left + MARK_BAR,
                middle + (grown + 1) / 2,
                Draw.withAlpha(Palette.MARK, 0.5F + 0.5F * amount));
    }
}
