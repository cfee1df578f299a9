package dev.torrato.hardcorecreative.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * One live area of the dashboard.
 *
 * <p>A section builds its widgets into the box a {@link PanelWindow} gives it,
 * through {@link PanelHost}, and may paint, tick and handle input on its own.
 */
interface PanelSection {
    Component title();

    /**
     * What the cell shows in the compact form, where there is no body to paint a
     * sentence into. {@code null} means none.
     */
    default Component detail() {
        // Sections with nothing to show in the compact form keep this default.
        return null;
    }

    /**
     * Whether the cell is laid out at all. A section that only matters sometimes
     * can put itself away the rest of the time.
     */
    default boolean visibleTo(PanelHost host) {
        return true;
    }

    /** Whether the cell may sit in the strip. */
    default boolean inStrip() {
        return true;
    }

    void build(PanelHost host, PanelWindow window, int left, int top, int width, int height);

    default void paint(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
    }

    /** Refresh frequent data before it is painted, without rebuilding widgets. */
    default void update(PanelHost host) {
    }

    /** Called regularly while the dashboard is on screen. */
    default void tick(PanelHost host) {
    }

    /** Owns its clicks when a widget cannot. */
    default boolean click(double mouseX, double mouseY) {
        return false;
    }

    /** A keystroke the widgets would otherwise swallow. */
    default boolean key(int keyCode) {
        return false;
    }

    /**
     * Where a named region of this section is, for sections that draw things
     * {@link PanelHost} does not own. Unknown regions are {@link Spot#NOWHERE}.
     */
    default Spot spot(String region) {
        // Callers get NOWHERE, never null, for a region the section does not name.
        return Spot.NOWHERE;
    }

    /** A second line for the cell's title; {@code null} means it is titled only. */
    default Component subtitle() {
        return null;
    }
}
