package dev.torrato.hardcorecreative.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * Chrome, update, and input plumbing for one window.
 *
 * <p>A window owns its frame, its title bar, its glow, the fade that opened it,
 * the light that says it is focused or selected, its close box and its resize
 * grip. It is handed a {@link PanelHost} when it builds.
 */
abstract class PanelWindow {
    /** The height of the title bar. Contents start under this. */
    static final int TITLE_HEIGHT = 15;
    /** The gap between a body and the inside of its frame. */
    static final int PAD = 4;

    private static final int GRIP = 8;
    private static final int CLOSE = 11;

    private static final float FOCUS_HALF_LIFE = 0.09F;
    private static final float HOVER_HALF_LIFE = 0.06F;

    private final WindowId id;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    private int left;
    private int top;
    private int width;
    private int height;

    /** Seconds since this window appeared; drives the appearing curve. */
    private float appeared;
    private float focusLight;
    private float closeHover;
    /** Whether this window is in the guide's selection. */
    private boolean selected;
    private float selectLight;

    /**
     * The title fitted to its room, and the last subtitle with its measured
     * width, so neither is measured again while it stays the same.
     */
    private final Fit titleFit = new Fit();
    private Component measuredSubtitle;
    private int subtitleWidth;

    PanelWindow(WindowId id) {
        this.id = id;
    }

    final WindowId id() {
        return id;
    }

    final int left() {
        return left;
    }

    final int top() {
        return top;
    }

    final int width() {
        return width;
    }

    final int height() {
        return height;
    }

    final int right() {
        return left + width;
    }

    final int bottom() {
        return top + height;
    }

    final int contentLeft() {
        return left + PAD;
    }

    final int contentTop() {
        return top + TITLE_HEIGHT;
    }

    final int contentRight() {
        return right() - PAD;
    }

    final int contentWidth() {
        // Clamped at zero, so a window narrower than both pads has no content width rather than a
        // negative one.
        return Math.max(0, width - PAD * 2);
    }

    final int contentHeight() {
        // The title bar takes the top; only the bottom padding is taken from what is left.
        return Math.max(0, height - TITLE_HEIGHT - PAD);
    }

    /** Seconds since this window appeared. */
    final float age() {
        return appeared;
    }

    /** Start the appearing curve again. */
    final void replay() {
        appeared = 0.0F;
    }

    /** Put the light on or take it off; the edge follows on the next frame. */
    final void setSelected(boolean selected) {
        this.selected = selected;
    }

    final boolean selected() {
        return selected;
    }

    /** Whether the given box overlaps this window's box. */
    final boolean intersects(int left, int top, int right, int bottom) {
        // Edges are half-open, so two windows that only share an edge do not overlap.
        return left < right() && right > this.left && top < bottom() && bottom > this.top;
    }

    /** Set this window's box. */
    final void place(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /** Smallest size this window can be dragged to, so its parts never overlap. */
    int minWidth() {
        return 150;
    }

    int minHeight() {
        return 70;
    }

    /** A line beside the title. {@code null} draws nothing. */
    Component subtitle() {
        return null;
    }

    /** Create the window's widgets. */
    abstract void build(PanelHost host);

    /** Anything the window draws itself, such as a section's painted cells. */
    void paint(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
    }

    /** Handle a click directly; returns whether it was used. */
    boolean click(double mouseX, double mouseY) {
        return false;
    }

    /** Handle a key directly; returns whether it was used. */
    boolean key(int keyCode) {
        return false;
    }

    void tick(PanelHost host) {
    }

    /**
     * Where a named part of this window is.
     *
     * <ul>
     *   <li>{@code null}: the whole frame.</li>
     *   <li>{@code title}: the title bar.</li>
     *   <li>{@code grip}: the resize grip, or {@link Spot#NOWHERE} if the window
     *       cannot be resized.</li>
     *   <li>{@code body}: the area left for the window's contents.</li>
     * </ul>
     *
     * <p>A region the window does not recognise is {@link Spot#NOWHERE}, not an
     * error.
     */
    Spot spot(String region) {
        // A null region means the whole frame, not an unknown one.
        if (region == null) return new Spot(left, top, right(), bottom());
        return switch (region) {
            case "title" -> new Spot(left, top, right(), top + TITLE_HEIGHT);
            case "grip" -> id.resizable()
                ? new Spot(right() - GRIP, bottom() - GRIP, right(), bottom())
                : Spot.NOWHERE;
            // The body stops PAD above the bottom edge, matching contentHeight().
            case "body" -> new Spot(contentLeft(), contentTop(), contentRight(), bottom() - PAD);
            default -> Spot.NOWHERE;
        };
    }

    final void addWidget(AbstractWidget widget) {
        widgets.add(widget);
    }

    final List<AbstractWidget> widgets() {
        return widgets;
    }

    final void clearWidgets() {
        widgets.clear();
    }

    // ------------------------------------------------------------------
    // Hit testing.
    // ------------------------------------------------------------------

    final boolean contains(double mouseX, double mouseY) {
        return mouseX >= left && mouseX < right() && mouseY >= top && mouseY < bottom();
    }

    final boolean overTitle(double mouseX, double mouseY) {
        // The close box sits inside the title bar, so a click there closes the window and does not
        // start a drag.
        return mouseX >= left && mouseX < right()
            && mouseY >= top && mouseY < top + TITLE_HEIGHT
            && !overClose(mouseX, mouseY);
    }

    final boolean overGrip(double mouseX, double mouseY) {
        return id.resizable()
            && mouseX >= right() - GRIP && mouseX < right()
            && mouseY >= bottom() - GRIP && mouseY < bottom();
    }

    final boolean overClose(double mouseX, double mouseY) {
        if (!id.closable()) return false;
        // The close box is 11 pixels square, 2 pixels in from the right and top edges; drawClose
        // uses the same numbers, so the two must change together.
        int boxLeft = right() - CLOSE - 2;
        int boxTop = top + 2;
        return mouseX >= boxLeft && mouseX < boxLeft + CLOSE
            && mouseY >= boxTop && mouseY < boxTop + CLOSE;
    }

    // ------------------------------------------------------------------
    // Painting: the chrome, and then the rest.
    // ------------------------------------------------------------------

    final void draw(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY,
                    float partialTick, boolean focused) {
        // The lights are eased on every frame, even before the window is visible, so the focus and
        // selection glow is already set when the fade-in ends.
        appeared += ClientTiming.deltaSeconds();
        focusLight = Draw.ease(focusLight, focused ? 1.0F : 0.0F, FOCUS_HALF_LIFE);
        selectLight = Draw.ease(selectLight, selected ? 1.0F : 0.0F, FOCUS_HALF_LIFE);
        closeHover = Draw.ease(closeHover, overClose(mouseX, mouseY) ? 1.0F : 0.0F, HOVER_HALF_LIFE);

        float appear = Draw.appear(appeared, 0);
        // A window that has barely begun to appear draws nothing at all, widgets included.
        if (appear <= 0.01F) return;

        if (focusLight > 0.01F || selectLight > 0.01F) {
            Draw.glow(graphics, left, top, right(), bottom(),
                Draw.withAlpha(Palette.SELECTION,
                    (0.10F * focusLight + 0.08F * selectLight) * appear), 5);
        }
        Draw.window(graphics, left, top, right(), bottom(), appear);

        if (selectLight > 0.01F) {
            Draw.roundedOutline(graphics, left - 1, top - 1, right() + 1, bottom() + 1,
                Draw.withAlpha(Palette.MARQUEE_EDGE, selectLight * appear));
        }

        drawTitleBar(graphics, font, appear);

        paint(graphics, font, mouseX, mouseY);
        for (AbstractWidget widget : widgets) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }

        // The grip is drawn last so widgets cannot cover it.
        if (id.resizable()) drawGrip(graphics, appear);
    }

    private void drawTitleBar(GuiGraphicsExtractor graphics, Font font, float appear) {
        int barBottom = top + TITLE_HEIGHT - 2;
        graphics.fillGradient(left + 1, top + 2, right() - 1, barBottom,
            Draw.withAlpha(Palette.HEADER_TINT, appear),
            Draw.withAlpha(Palette.HEADER_TINT, 0.15F * appear));
        graphics.horizontalLine(left + 1, right() - 2, barBottom,
            Draw.withAlpha(Palette.BORDER, 0.70F * appear));

        // The accent bar brightens as the window gains focus.
        int textTop = top + 4;
        Draw.accentBar(graphics, left + PAD, textTop - 1, 10,
            Draw.withAlpha(Palette.SELECTION, (0.45F + 0.55F * focusLight) * appear));

        int titleLeft = left + PAD + 5;
        int rightEdge = right() - PAD - (id.closable() ? CLOSE : 0);

        // The subtitle is drawn only if it leaves the title at least 60 pixels;
        // the title then takes the rest of the bar.
        Component subtitle = subtitle();
        // Compared by reference, so a subtitle built anew each frame is measured again each frame,
        // even if its text is the same.
        if (subtitle != measuredSubtitle) {
            measuredSubtitle = subtitle;
            subtitleWidth = subtitle == null ? 0 : font.width(subtitle);
        }
        // e.g. a 200-pixel bar with 4 pixels of pad, a title starting at 9 and a close box:
        // rightEdge is 185, so a subtitle is drawn only if it is narrower than 116 pixels.
        boolean roomForSubtitle = subtitle != null && subtitleWidth < rightEdge - titleLeft - 60;
        if (roomForSubtitle) {
            graphics.text(font, subtitle, rightEdge - subtitleWidth, textTop,
                Draw.withAlpha(Palette.TEXT_DISABLED, appear));
        }

        // The title gets 8 pixels less than the space left of the subtitle, so the two never
        // touch.
        int titleRoom = (roomForSubtitle ? rightEdge - subtitleWidth - 8 : rightEdge) - titleLeft;
        graphics.text(font, titleFit.to(font, id.title(), titleRoom), titleLeft, textTop,
            Draw.withAlpha(focusLight > 0.5F ? Palette.FOREGROUND : Palette.MUTED, appear));

        if (id.closable()) drawClose(graphics, appear);
    }

    private void drawClose(GuiGraphicsExtractor graphics, float appear) {
        int boxLeft = right() - CLOSE - 2;
        int boxTop = top + 2;
        if (closeHover > 0.01F) {
            Draw.rounded(graphics, boxLeft, boxTop, boxLeft + CLOSE, boxTop + CLOSE,
                Draw.withAlpha(Palette.TONE_DESTRUCTIVE, closeHover * appear));
        }
        int colour = Draw.withAlpha(closeHover > 0.5F ? Palette.DENIED : Palette.MUTED, appear);
        // Two diagonals of 5 pixels each cross in the middle of the box to form the X.
        for (int i = 0; i < 5; i++) {
            int px = boxLeft + 3 + i;
            int py = boxTop + 3 + i;
            graphics.fill(px, py, px + 1, py + 1, colour);
            graphics.fill(boxLeft + 7 - i, py, boxLeft + 8 - i, py + 1, colour);
        }
    }

    private void drawGrip(GuiGraphicsExtractor graphics, float appear) {
        int colour = Draw.withAlpha(Palette.MUTED, 0.50F * appear);
        for (int i = 0; i < 3; i++) {
            // Three dots along each edge, at 3, 5 and 7 pixels in from the corner.
            int inset = 3 + i * 2;
            graphics.fill(right() - inset - 1, bottom() - 4, right() - inset, bottom() - 3, colour);
            graphics.fill(right() - 4, bottom() - inset - 1, right() - 3, bottom() - inset, colour);
        }
    }
}
