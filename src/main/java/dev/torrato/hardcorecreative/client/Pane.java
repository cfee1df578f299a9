package dev.torrato.hardcorecreative.client;

/**
 * The state of one scrolling column: its eased scroll offset and target, the scroll bar's brightness, and how
 * long it has been shown.
 */
final class Pane {
    /** What one wheel notch moves the list. */
    static final int STEP = 40;

    /** How fast the scroll eases toward its target. */
    private static final float SCROLL_HALF_LIFE = 0.055F;

    /** How fast the scroll bar fades in and out. */
    private static final float BAR_HALF_LIFE = 0.12F;

    /** Dim enough not to fight the column, bright enough to know there is more of it. */
    private static final float BAR_RESTING = 0.32F;

    /** Seconds since the pane appeared, in {@link Draw#appear}'s unit. */
    private float appeared;

    /** The eased scroll offset actually drawn. */
    private double scroll;

    /** Where the wheel notches would take the scroll. */
    private double target;

    /** The scroll bar's brightness, eased by the pointer. */
    private float bar = BAR_RESTING;

    /**
     * Starts the clock at the body's age so a rebuilt list does not replay its appear animation.
     */
    Pane(float bodyAge) {
        appeared = bodyAge;
    }

    /** One frame. The bar brightens while the pointer is inside this pane. */
    void advance(boolean pointerInside) {
        // Time advances only when advance is called, which is once a frame.
        appeared += ClientTiming.deltaSeconds();
        scroll = Draw.ease(scroll, target, SCROLL_HALF_LIFE);
        bar = Draw.ease(bar, pointerInside ? 1F : BAR_RESTING, BAR_HALF_LIFE);
    }

    float appear() {
        return Draw.appear(appeared, 0);
    }

    float bar() {
        return bar;
    }

    double scroll() {
        return scroll;
    }

    /**
     * Truncated, so the drawn rows move in whole pixels.
     */
    int offset() {
        return (int) scroll;
    }

    /** Moves the target by {@code delta}; converting wheel notches into pixels is left to the caller. */
    void by(double delta, double max) {
        to(target + delta, max);
    }

    /** Sets the target, clamped to the scrollable range; the scroll eases toward it. */
    void to(double value, double max) {
        // A negative max is treated as 0, so a column shorter than its view cannot scroll.
        target = Math.clamp(value, 0, Math.max(0, max));
    }

    /** Sets the target and jumps the scroll straight to it without easing. */
    void snapTo(double value, double max) {
        to(value, max);
        scroll = target;
    }

    /** Re-clamps target and scroll after the column has been re-measured. */
    void clamp(double max) {
        to(target, max);
        // The drawn scroll is clamped too, or it would ease back from past the end.
        scroll = Math.clamp(scroll, 0, Math.max(0, max));
    }

    /** Whether the target is at (or within a pixel of) the end. */
    boolean atEnd(double max) {
        // Compares the target, not the eased scroll, so it is true as soon as the scroll is headed
        // there.
        return target >= max - 1;
    }
}
