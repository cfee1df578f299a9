package dev.torrato.hardcorecreative.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * The one number that decides how big the dashboard is drawn.
 *
 * <p>Everything on it is planned in panel pixels and painted in screen pixels.
 * This factor is the difference between the two. It is stored by
 * {@link PanelLayout} and limited here to what the current gui scale allows.
 */
final class PanelScale {
    static final int DEFAULT_PERCENT = 50;

    private static final float LARGEST = 1.0F;
    /** The smallest factor ever allowed, whatever the gui scale. */
    private static final float SMALLEST = 0.25F;
    /** How much one zoom step adds or takes off. */
    private static final float STEP = 0.05F;

    private PanelScale() {
    }

    /** The factor the dashboard is drawn at, already limited to what this game can give. */
    static float factor() {
        // The stored scale is clamped on every read and never written back, so a value saved at a
        // small gui scale comes back once the gui scale allows it.
        return Math.clamp(PanelLayout.scale(), floor(), LARGEST);
    }

    /**
     * The smallest factor allowed at the current gui scale: the inverse of that
     * scale, but never below {@link #SMALLEST}. Without a window a gui scale of 4
     * is assumed.
     */
    private static float floor() {
        Minecraft client = Minecraft.getInstance();
        // With no client or window yet, a gui scale of 4 is assumed, giving a floor of 0.25.
        int guiScale = client == null || client.getWindow() == null ? 4 : client.getWindow().getGuiScale();
        // The floor is the inverse of the gui scale, so a panel pixel is never drawn smaller than
        // one screen pixel: at gui scale 2 the floor is 0.5, at 3 it is about 0.33. A scale of
        // zero or less falls back to 0.25.
        return guiScale <= 0 ? SMALLEST : Math.max(SMALLEST, 1.0F / guiScale);
    }

    static int percent() {
        return Math.round(factor() * 100.0F);
    }

    static void zoom(int steps) {
        // The store is clamped only to 0.25..1, not to the gui-scale floor, so zooming below the
        // floor is saved but factor() still draws at the floor.
        PanelLayout.setScale(Math.clamp(factor() + steps * STEP, SMALLEST, LARGEST));
    }

    /**
     * Put the dial at the next notch up, wrapping to the smallest when it is past
     * the largest.
     */
    static void cycle() {
        float next = factor() + 0.10F;
        // The 0.001 margin absorbs float error when 0.9 plus 0.1 lands just over 1.0; only a step
        // that really passes 1.0 wraps back to the floor.
        PanelLayout.setScale(next > LARGEST + 0.001F ? floor() : Math.clamp(next, SMALLEST, LARGEST));
    }

    /**
     * The length the panel plans in, so that what is drawn at the current factor
     * fills the given screen length.
     */
    static int virtual(int screenLength) {
        // e.g. a 960-pixel screen at factor 0.5 is planned as 1920 panel pixels.
        return Math.round(screenLength / factor());
    }

    /** A window-space coordinate, brought into panel space. */
    static double toPanel(double screen) {
        return screen / factor();
    }

    /** A click, brought into panel space, ready for a widget planned at scale 1. */
    static MouseButtonEvent toPanel(MouseButtonEvent event) {
        // The button info is kept and only the position is rescaled.
        return new MouseButtonEvent(toPanel(event.x()), toPanel(event.y()), event.buttonInfo());
    }

    static int toScreen(int panel) {
        return Math.round(panel * factor());
    }
}
