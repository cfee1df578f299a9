package dev.torrato.hardcorecreative.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * A press-and-hold timer for one row: it fires once after a steady hold, and drops the hold when
 * the pointer drifts too far or the left button is let go.
 */
final class Hold {
    /** Seconds a press must be held before it fires. */
    private static final float SECONDS = 0.33f;
    /** Pixels the pointer may drift from where it pressed before the hold is dropped. */
    private static final int SLACK = 5;

    private int index = -1;
    private double startX, startY;
    private float elapsed;
    private boolean holding;
    private boolean fired;

    /**
     * Start timing a deliberate hold on a row.
     *
     * @param index the held row, or {@code -1} for none
     * @param x     the pointer's x at press
     * @param y     the pointer's y at press
     */
    void press(int index, double x, double y) {
        this.index = index;
        this.startX = x;
        this.startY = y;
        this.elapsed = 0f;
        // A press on no row (-1) never starts holding, so advance() returns false at once.
        this.holding = index >= 0;
        this.fired = false;
    }

    /** The held row, or {@code -1} when nothing is held. */
    int index() {
        return index;
    }

    /** The wind-up fill in {@code [0, 1]} for the held row; {@code 0} once it has fired. */
    float progress() {
        // With SECONDS at 0.33, a 0.165 s hold reads 0.5; the min caps overshoot between frames at
        // 1.
        return index < 0 || fired || !holding ? 0f : Math.min(1f, elapsed / SECONDS);
    }

    /**
     * Advance the wind-up; {@code true} exactly once, on the frame a deliberate hold completes.
     *
     * <p>Holding stands while the pointer stays within {@link #SLACK} of where it pressed; past
     * that the hold is dropped. Letting go of the left button clears the held row.
     *
     * @param x the pointer's current x
     * @param y the pointer's current y
     */
    boolean advance(double x, double y) {
        if (index < 0) return false;
        // Releasing the button outside a click still clears the row, so a later release() reports
        // nothing to select.
        if (!leftButtonDown()) { index = -1; holding = false; return false; }
        // Once the pointer strays past the slack the hold stays dropped, even if it comes back,
        // until the next press.
        if (holding && (Math.abs(x - startX) > SLACK || Math.abs(y - startY) > SLACK)) holding = false;
        if (!holding || fired) return false;
        // Time only accrues while holding and unfired, so after a drift the fill stops rather than
        // resets.
        elapsed += ClientTiming.deltaSeconds();
        if (elapsed < SECONDS) return false;
        fired = true;
        return true;
    }

    /**
     * What a click just let go selects. A held row that already fired yields {@code -1}.
     *
     * @return the row the click selects, or {@code -1} for none
     */
    int release() {
        // A hold that already fired has done its work, so the click that ends it must not also
        // select the row.
        int was = fired ? -1 : index;
        index = -1;
        holding = false;
        fired = false;
        return was;
    }

    private static boolean leftButtonDown() {
        Minecraft client = Minecraft.getInstance();
        Window window = client == null ? null : client.getWindow();
        // With no client or window there is no button to read, which counts as released.
        if (window == null) return false;
        return GLFW.glfwGetMouseButton(window.handle(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
    }
}
