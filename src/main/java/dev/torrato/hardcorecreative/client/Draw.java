package dev.torrato.hardcorecreative.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The small drawing vocabulary the whole panel shares — rounded surfaces,
 * layered glass, soft glows, chips, plus the tiny easing and colour maths every
 * animation builds on. Pure functions over a {@link GuiGraphicsExtractor}: no
 * screen references, no mutable state but the per-element {@link Fit} caches.
 *
 * <p>Rounded shapes are built from stepped rectangle fills rather than
 * circles. {@code rounded2} steps two pixels deep for the window radius;
 * {@code rounded} cuts a single corner pixel for small controls.</p>
 */
final class Draw {

    /**
     * Natural log of two, which turns a half-life into an exponential rate in ease.
     */
    private static final float LN2 = 0.6931472f;
    private static final float STAGGER_STEP = 0.028f;
    private static final float STAGGER_SPAN = 0.26f;
    private static final int STAGGER_DEPTH = 14;
    private static final int SHEEN_HEIGHT = 18;
    static final float APPEAR_SPAN = 0.2f;
    static final float APPEAR_STEP = 0.045f;

    private Draw() { }

    /** Single-pixel corner — small controls, tracks, keycaps, menu items. */
    static void rounded(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int colour) {
        graphics.fill(left + 1, top, right - 1, bottom, colour);
        graphics.fill(left, top + 1, left + 1, bottom - 1, colour);
        graphics.fill(right - 1, top + 1, right, bottom - 1, colour);
    }

    /** Outline companion to {@link #rounded}. */
    static void roundedOutline(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int colour) {
        graphics.fill(left + 1, top, right - 1, top + 1, colour);
        graphics.fill(left + 1, bottom - 1, right - 1, bottom, colour);
        graphics.fill(left, top + 1, left + 1, bottom - 1, colour);
        graphics.fill(right - 1, top + 1, right, bottom - 1, colour);
    }

    /**
     * A whole glass window body at once: the layered shadow, the vertical glass
     * gradient, the sheen band under the top rim, a hairline top highlight, and
     * the rim — everything faded by {@code appear}.
     */
    static void window(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, float appear) {
        pane(graphics, left, top, right, bottom, appear, Palette.GLASS_TOP, Palette.GLASS_BOTTOM);
    }

    /** {@link #window} in the see-through variant. */
    static void windowSheer(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, float appear) {
        pane(graphics, left, top, right, bottom, appear, Palette.GLASS_SHEER_TOP, Palette.GLASS_SHEER_BOTTOM);
    }

    private static void pane(GuiGraphicsExtractor g, int l, int t, int r, int b,
                             float appear, int glassTop, int glassBottom) {
        float a = clamp(appear);
        // A nearly invisible pane is skipped entirely, shadow included.
        if (a <= 0.01f) return;
        shadow(g, l, t, r, b, a);
        // Body, then the sheen band pinned just under the top rim, then a
        // one-row brighter highlight line.
        rounded2Gradient(g, l, t, r, b, withAlpha(glassTop, a), withAlpha(glassBottom, a));
        int sheenBottom = t + 1 + SHEEN_HEIGHT;
        // The end colour is not faded by appear, so the sheen relies on Palette.SHEEN_END already
        // being faint.
        g.fillGradient(l + 1, t + 1, r - 1, sheenBottom, withAlpha(Palette.SHEEN, a), Palette.SHEEN_END);
        g.fill(l + 2, t + 1, r - 2, t + 2, withAlpha(Palette.HIGHLIGHT_TOP, a));
        rounded2Outline(g, l, t, r, b, withAlpha(Palette.BORDER, a));
    }

    /** Rounded fill with two-pixel stepped corners — the window radius. */
    static void rounded2(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int colour) {
        graphics.fill(left + 2, top, right - 2, top + 1, colour);
        graphics.fill(left + 1, top + 1, right - 1, top + 2, colour);
        graphics.fill(left, top + 2, right, bottom - 2, colour);
        graphics.fill(left + 1, bottom - 2, right - 1, bottom - 1, colour);
        graphics.fill(left + 2, bottom - 1, right - 2, bottom, colour);
    }

    /** {@link #rounded2} with a vertical gradient across the body. */
    static void rounded2Gradient(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom,
                                 int topColour, int bottomColour) {
        // At least one, so a zero-height shape never divides by zero in band.
        int extent = Math.max(1, bottom - top);
        // Each stepped row band gets the slice of the gradient matching its
        // position, so the whole shape reads as one continuous gradient.
        band(graphics, left + 2, top, right - 2, top + 1, topColour, bottomColour, top, extent);
        band(graphics, left + 1, top + 1, right - 1, top + 2, topColour, bottomColour, top, extent);
        band(graphics, left, top + 2, right, bottom - 2, topColour, bottomColour, top, extent);
        band(graphics, left + 1, bottom - 2, right - 1, bottom - 1, topColour, bottomColour, top, extent);
        band(graphics, left + 2, bottom - 1, right - 2, bottom, topColour, bottomColour, top, extent);
    }

    private static void band(GuiGraphicsExtractor graphics, int l, int t, int r, int b,
                             int topColour, int bottomColour, int top, int extent) {
        // Each band's end colours are the gradient sampled at its own top and bottom, measured
        // against the whole shape. For a 100-pixel window, the row at top+1 runs from t=0.01 to
        // t=0.02.
        graphics.fillGradient(l, t, r, b,
            blend(topColour, bottomColour, (t - top) / (float) extent),
            blend(topColour, bottomColour, (b - top) / (float) extent));
    }

    /** Outline for {@link #rounded2}: edges plus the stepped corners. */
    static void rounded2Outline(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int colour) {
        graphics.fill(left + 2, top, right - 2, top + 1, colour);
        graphics.fill(left + 2, bottom - 1, right - 2, bottom, colour);
        graphics.fill(left, top + 2, left + 1, bottom - 2, colour);
        graphics.fill(right - 1, top + 2, right, bottom - 2, colour);
        graphics.fill(left + 1, top + 1, left + 2, top + 2, colour);
        graphics.fill(right - 2, top + 1, right - 1, top + 2, colour);
        graphics.fill(left + 1, bottom - 2, left + 2, bottom - 1, colour);
        graphics.fill(right - 2, bottom - 2, right - 1, bottom - 1, colour);
    }

    /** Deep layered shadow — three falloffs so a window grounds, it doesn't clip. */
    static void shadow(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, float appear) {
        // Each layer is drawn tighter and darker than the last and spreads further downward, so
        // the light appears to come from above.
        rounded2(graphics, left - 3, top - 1, right + 3, bottom + 5, withAlpha(Palette.SHADOW_WIDE, appear));
        rounded2(graphics, left - 2, top, right + 2, bottom + 3, withAlpha(Palette.SHADOW_MID, appear));
        rounded2(graphics, left - 1, top + 1, right + 1, bottom + 2, withAlpha(Palette.SHADOW_NEAR, appear));
    }

    /** Contact shadow for lifted controls (buttons, switches): tight, close down. */
    static void lift(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, float appear) {
        if (appear > 0.01f) {
            rounded(graphics, left - 1, top + 1, right + 1, bottom + 2, withAlpha(Palette.SHADOW_MID, appear));
        }
    }

    /** Crisp one-pixel top-edge light — the "glass catching the lamp" shelf. */
    static void innerHighlight(GuiGraphicsExtractor graphics, int left, int top, int right) {
        graphics.fill(left + 1, top + 1, right - 1, top + 2, Palette.HIGHLIGHT_TOP);
    }

    /** Concentric falloff shells behind a focal element. */
    static void glow(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int colour, int shells) {
        for (int shell = shells; shell >= 1; shell--) {
            // The outermost shell is the faintest. With 2 shells the alpha factors are (1/3)² ≈
            // 0.11 and (2/3)² ≈ 0.44, drawn from the outside in so the inner shells cover the
            // outer ones.
            float falloff = 1f - shell / (float) (shells + 1);
            int shellColour = withAlpha(colour, falloff * falloff);
            rounded2(graphics, left - shell, top - shell, right + shell, bottom + shell, shellColour);
        }
    }

    /** A two-pixel accent stripe (left edge of a row/card). */
    static void accentBar(GuiGraphicsExtractor graphics, int left, int top, int height, int colour) {
        graphics.fill(left, top, left + 2, top + height, colour);
    }

    /** Hairline divider between regions. */
    static void divider(GuiGraphicsExtractor graphics, int left, int right, int top) {
        graphics.fill(left, top, right, top + 1, Palette.CARD_BORDER);
    }

    /** Pill switch: glow when on, animated filled track, sliding knob with a shadow. */
    static void pillSwitch(GuiGraphicsExtractor graphics, int left, int top, int width, int height,
                           float t, int onTrack) {
        int right = left + width;
        int bottom = top + height;
        if (t > 0.01f) glow(graphics, left, top, right, bottom, withAlpha(onTrack, 0.35f * t), 2);
        // The track blends from the off colour (knob at the left) to the on
        // colour (knob at the right).
        rounded(graphics, left, top, right, bottom, blend(Palette.SWITCH_TRACK_OFF, onTrack, t));
        // Dark crescent under the knob lifts it off the track, then the knob.
        int knob = height - 4;
        // The knob is inset two pixels at each end; t is clamped so the knob stays on the track
        // even when t overshoots.
        int travel = width - knob - 4;
        int knobLeft = left + 2 + Math.round(travel * clamp(t));
        rounded(graphics, knobLeft, top + 3, knobLeft + knob, bottom - 1, Palette.SHADOW_NEAR);
        rounded(graphics, knobLeft, top + 2, knobLeft + knob, bottom - 2,
            blend(Palette.SWITCH_KNOB_OFF, Palette.SWITCH_KNOB, t));
    }

    /**
     * Fits {@code text} to whatever room remains left of {@code right}, then
     * draws it as a tinted value chip ending exactly at {@code right}, never
     * letting it slide past {@code labelRight}. Returns the chip's left edge.
     */
    static int valueChip(GuiGraphicsExtractor graphics, Font font, Fit fit, Component text,
                         int right, int labelRight, int top, int bottom, int colour) {
        // Room for the text is what lies between right and labelRight, less the eight pixels of
        // chip padding; it never goes negative.
        int room = Math.max(0, right - labelRight - 8);
        FormattedCharSequence sequence = fit.to(font, text, room);
        // Uses the width of the fitted text, so a shortened chip still ends exactly at right.
        int left = right - fit.width() - 8;
        chip(graphics, left, top, right, bottom, colour);
        // Centres the 8-pixel-high text vertically inside the chip.
        graphics.text(font, sequence, left + 4, top + (bottom - top - 8) / 2, colour);
        return left;
    }

    /** The neutral value chip: a faint tint of {@code colour}, hairline rim. */
    static void chip(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom, int colour) {
        rounded(graphics, left, top, right, bottom, withAlpha(colour, 0.16f));
        roundedOutline(graphics, left, top, right, bottom, withAlpha(colour, 0.30f));
    }

    /**
     * A variant of {@link #labelChip} that shortens the label so the chip ends
     * before {@code limit}.
     */
    static int labelChip(GuiGraphicsExtractor graphics, Font font,
                         Fit fit, Component label, int left, int top, int limit, int colour) {
        FormattedCharSequence sequence = fit.to(font, label, Math.max(0, limit - left - 8));
        int right = left + fit.width() + 8;
        chip(graphics, left, top, right, top + 11, colour);
        graphics.text(font, sequence, left + 4, top + 2, colour);
        // The extra four pixels leave a gap before whatever comes next.
        return right + 4;
    }

    /** Compact label chip with its own rim; returns the x for whatever follows it. */
    static int labelChip(GuiGraphicsExtractor graphics, Font font,
                         Component label, int left, int top, int colour) {
        return labelChip(graphics, font, label, left, top, colour, font.width(label));
    }

    /** {@link #labelChip} when the caller has measured the label once already. */
    static int labelChip(GuiGraphicsExtractor graphics, Font font,
                         Component label, int left, int top, int colour, int labelWidth) {
        int right = left + labelWidth + 8;
        chip(graphics, left, top, right, top + 11, colour);
        graphics.text(font, label, left + 4, top + 2, colour);
        return right + 4;
    }

    /** Inline keycap around a key label. */
    static int keycap(GuiGraphicsExtractor graphics, Font font,
                      Component label, int left, int top, int labelWidth) {
        int right = left + labelWidth + 8;
        int bottom = top + 11;
        rounded(graphics, left, top, right, bottom, Palette.BUTTON);
        graphics.fill(left + 1, bottom - 1, right - 1, bottom, Palette.SHADOW_NEAR); // keycap under-edge
        roundedOutline(graphics, left, top, right, bottom, Palette.BORDER_BRIGHT);
        graphics.text(font, label, left + 4, top + 2, Palette.FOREGROUND);
        return right;
    }

    /** Drawn checkbox; the rim colour and the tick fade in with {@code appear}. */
    static void tickBox(GuiGraphicsExtractor graphics, int left, int top, float appear) {
        int size = 9;
        float a = clamp(appear);
        rounded(graphics, left, top, left + size, top + size, Palette.CARD_FILL);
        roundedOutline(graphics, left, top, left + size, top + size, blend(Palette.BORDER, Palette.AUTHORIZED, a));
        // With the box unchecked only the rim is drawn, and the tick is skipped.
        if (a <= 0.01f) return;
        // The tick mark, drawn as short vertical strokes.
        int mark = withAlpha(Palette.AUTHORIZED, a);
        graphics.fill(left + 1, top + 4, left + 2, top + 6, mark);
        graphics.fill(left + 2, top + 5, left + 3, top + 7, mark);
        graphics.fill(left + 3, top + 4, left + 4, top + 6, mark);
        graphics.fill(left + 4, top + 3, left + 5, top + 5, mark);
        graphics.fill(left + 5, top + 2, left + 6, top + 4, mark);
        graphics.fill(left + 6, top + 1, left + 7, top + 3, mark);
    }

    /**
     * Centre text in a region, shortening it when the region is too narrow, so
     * it never overflows a fixed-width surface.
     */
    static void centred(GuiGraphicsExtractor graphics, Font font,
                        Fit fit, Component text, int centreX, int width, int top, int colour) {
        graphics.centeredText(font, fit.to(font, text, Math.max(0, width)), centreX, top, colour);
    }

    /** A crisp focus ring one pixel outside the given bounds. */
    static void focusRing(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        roundedOutline(graphics, left - 1, top - 1, right + 1, bottom + 1, Palette.FOCUS_RING);
    }

    /** Slim scrollbar, drawn only for the overflow it actually represents. */
    static void scrollbar(GuiGraphicsExtractor graphics, int right, int top, int bottom,
                          int width, double scroll, int contentHeight, float appear) {
        int viewport = bottom - top;
        int range = contentHeight - viewport;
        // Drawn only when the content is taller than the viewport and the scrollbar is visible at
        // all; this also keeps the scroll / range division away from zero.
        if (range <= 0 || appear <= 0.01f) return;
        int left = right - width - 1;
        // The thumb's share of the viewport matches the viewport's share of the content, but is
        // never shorter than 12 pixels. A viewport of 100 over content of 400 gives a thumb of 25.
        int thumb = Math.max(12, viewport * viewport / contentHeight);
        int thumbTop = top + (int) ((viewport - thumb) * (scroll / range));
        rounded(graphics, left, top + 2, left + width, bottom - 2, withAlpha(Palette.SCROLL_TRACK, appear));
        rounded(graphics, left, thumbTop + 2, left + width, Math.min(bottom - 2, thumbTop + thumb),
            withAlpha(Palette.SCROLL_THUMB, appear));
    }

    // — easing maths —

    /** Exponential approach, frame-rate independent. */
    static float ease(float current, float target, float halfLifeSeconds) {
        // The remaining distance halves every halfLifeSeconds whatever the frame time. After one
        // half-life, alpha is 0.5.
        float alpha = 1.0f - (float) Math.exp(-ClientTiming.deltaSeconds() * LN2 / halfLifeSeconds);
        float next = current + (target - current) * alpha;
        // Snaps to the target once close, so the value actually arrives instead of approaching
        // forever.
        return Math.abs(target - next) < 0.002f ? target : next;
    }

    static double ease(double current, double target, float halfLifeSeconds) {
        double alpha = 1.0 - Math.exp(-ClientTiming.deltaSeconds() * LN2 / halfLifeSeconds);
        double next = current + (target - current) * alpha;
        // The snap threshold is half a unit, which suits pixel-scale values such as scroll offsets
        // rather than 0..1 fractions.
        return Math.abs(target - next) < 0.5 ? target : next;
    }

    /** expoOut over a 0..1 window. */
    static float expoOut(float progress) {
        float clamped = clamp(progress);
        // The curve ends at 2^-10 rather than zero, so full progress is forced to exactly 1.
        return clamped >= 1f ? 1f : 1f - (float) Math.pow(2.0, -10.0 * clamped);
    }

    /** Reveal progress for row {@code index} inside an overall bloom of {@code elapsed}. */
    static float stagger(float elapsed, int index) {
        // The start delay stops growing after STAGGER_DEPTH rows, so long lists never wait more
        // than about 0.39 seconds before their last rows appear.
        float start = Math.min(index, STAGGER_DEPTH) * STAGGER_STEP;
        return expoOut((elapsed - start) / STAGGER_SPAN);
    }

    /** Reveal progress for element {@code index}, each starting a fixed step after the last. */
    static float appear(float elapsed, int index) {
        // Unlike stagger this has no cap, so large indices start later and later.
        return expoOut((elapsed - index * APPEAR_STEP) / APPEAR_SPAN);
    }

    // — colour maths —

    static int withAlpha(int argb, float alphaFactor) {
        // Scales the existing alpha rather than replacing it, so a colour that is already
        // translucent stays proportionally fainter.
        int alpha = (int) (((argb >>> 24) & 0xFF) * clamp(alphaFactor));
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    static int blend(int fromArgb, int toArgb, float t) {
        return lerpArgb(fromArgb, toArgb, t);
    }

    private static int lerpArgb(int from, int to, float t) {
        float clamped = clamp(t);
        int result = 0;
        for (int channel = 0; channel < 32; channel += 8) {
            int a = (from >>> channel) & 0xFF, b = (to >>> channel) & 0xFF;
            // Each channel is interpolated on its own. Rounding keeps the result within 0..255, so
            // no channel spills into the next byte.
            result |= (a + Math.round((b - a) * clamped)) << channel;
        }
        return result;
    }

    private static float clamp(float value) {
        return Math.clamp(value, 0f, 1f);
    }
}
