package dev.torrato.hardcorecreative.client;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

/**
 * The window stack of one dockable-panels screen: which panels are open, their
 * draw-and-input order (later in the stack is nearer the viewer and claims input
 * first), and how each placed window responds to the mouse. It knows nothing
 * about how a window is laid out inside.
 */
final class WindowManager {

    /**
     * Inner gap between the screen edge and any placed window; layout, settle, room and stretch
     * all clamp against it.
     */
    private static final int MARGIN = 4;
    /**
     * Spacing between default boxes, used only by defaultBox.
     */
    private static final int GAP = 8;

    /** Every panel the stack knows about, bottom first. */
    private final List<PanelWindow> stack = new ArrayList<>();

    /** The panels allowed to draw and to take input, kept as an id set. */
    private final Set<WindowId> open = EnumSet.noneOf(WindowId.class);

    /** The deeds since the screen opened; see {@link PanelHost.Deed}. */
    private final Set<PanelHost.Deed> done = EnumSet.noneOf(PanelHost.Deed.class);

    /** The drag rectangle on empty space, and the marked windows it leaves. */
    private final Marquee marquee = new Marquee();

    /** The window being moved or resized; {@link Grab#NONE} with it null otherwise. */
    private PanelWindow dragged;
    private Grab grab = Grab.NONE;

    /**
     * The grabbed handle's movement not yet spent on the window: only whole pixels
     * are applied, and the fractional remainder carries over to the next drag event.
     */
    private double carriedX;
    /**
     * Both carries are reset to zero by begin, so a new grab never inherits a leftover fraction
     * from the last one.
     */
    private double carriedY;

    /** {@link #visible} rebuilt once per change, not once per mouse event. */
    private List<PanelWindow> shown;

    /**
     * Set when a window was opened, closed, reset or resized, so the screen builds
     * the windows again; read and cleared by {@link #takeRelayout}.
     */
    private boolean relayout;
    /** The screen size of the last layout. */
    private int screenWidth;
    private int screenHeight;

    /** Put these panels on the stack, keeping any drawing order the stack already
     *  settled on. */
    void present(List<PanelWindow> windows) {
        // Drop panels no longer supplied, then append new ones on top, so surviving panels keep
        // their relative order.
        stack.retainAll(windows);
        for (PanelWindow window : windows) {
            if (!stack.contains(window)) stack.add(window);
        }
        // Open ids of panels no longer on the stack are dropped, so isOpen never reports a panel
        // with nothing to draw.
        open.retainAll(idsOf(windows));
        invalidate();
    }

    /** Whether {@link #restore} has already run. */
    private boolean restored;

    /**
     * Decide which panels are open from what was last remembered, falling back to
     * the defaults only when nothing was remembered at all. Runs once.
     */
    void restore(List<PanelWindow> windows, Set<WindowId> fallback) {
        // A second call is ignored, so a later present or relayout cannot reset the open set back
        // to remembered or default state.
        if (restored) return;
        restored = true;
        boolean remembered = false;
        for (PanelWindow window : windows) {
            PanelLayout.Box box = PanelLayout.window(window.id());
            // A panel without a remembered box does not count as remembered; if no panel has one,
            // the fallback set is used.
            if (box == null) continue;
            remembered = true;
            if (box.open()) open.add(window.id());
        }
        if (!remembered) open.addAll(fallback);
        // The dock is always open.
        open.add(WindowId.DOCK);
        invalidate();
    }

    boolean isOpen(WindowId id) {
        return open.contains(id);
    }

    /**
     * Show or hide one panel. Hiding drops it from the drawing order and from
     * input at once; showing replays its build and raises it. Showing an already
     * open panel only raises it. A panel with a remembered box keeps that box,
     * with only its open flag updated.
     */
    void setOpen(WindowId id, boolean value) {
        // Re-showing an open panel only raises it, without a replay; hiding a closed panel does
        // nothing.
        if (value == open.contains(id)) {
            if (value) raise(id);
            return;
        }
        if (value) {
            open.add(id);
            done.add(PanelHost.Deed.OPEN);
            PanelWindow window = find(id);
            if (window != null) {
                window.replay();
                raise(window);
            }
        } else {
            open.remove(id);
        }
        invalidate();
        // Only an existing box is rewritten; a panel with no stored box gets one from remember at
        // its next layout or move.
        PanelLayout.Box stored = PanelLayout.window(id);
        if (stored != null) {
            PanelLayout.setWindow(id, new PanelLayout.Box(stored.x(), stored.y(), stored.width(), stored.height(), value));
        }
        relayout = true;
    }

    /** Bring a panel above the others; an id not on the stack is a no-op. */
    void raise(WindowId id) {
        PanelWindow window = find(id);
        if (window != null) raise(window);
    }

    private void raise(PanelWindow window) {
        // The remove result guards against raising a window that was never presented, which would
        // otherwise be appended.
        if (stack.remove(window)) {
            stack.add(window);
            invalidate();
        }
    }

    /** The placed window of this id, open or not, or null before {@link #present}. */
    PanelWindow find(WindowId id) {
        for (PanelWindow window : stack) if (window.id() == id) return window;
        return null;
    }

    /** The open windows, bottom first. Rebuilt once per change to the set (open,
     *  close, order): every draw, event and hit test reads it. */
    List<PanelWindow> visible() {
        // The cached list is shared with callers; any change to stack or open must go through
        // invalidate, or it goes stale.
        if (shown == null) {
            List<PanelWindow> rebuilt = new ArrayList<>(stack.size());
            for (PanelWindow window : stack) if (open.contains(window.id())) rebuilt.add(window);
            shown = rebuilt;
        }
        return shown;
    }

    /** The set changed; rebuilt on next read. */
    private void invalidate() {
        shown = null;
    }

    /** The open window of this id, or null when it is closed. */
    PanelWindow window(WindowId id) {
        for (PanelWindow window : visible()) if (window.id() == id) return window;
        return null;
    }

    /** The topmost open window, or null when none is open. */
    PanelWindow focused() {
        List<PanelWindow> shown = visible();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /**
     * Place every open window: remembered size and offset where it has one, the
     * preferred default otherwise, all clamped to the screen. Widgets are not
     * built here.
     */
    void layout(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        for (PanelWindow window : visible()) {
            PanelLayout.Box stored = PanelLayout.window(window.id());
            PanelLayout.Box preferred = defaultBox(window.id(), screenWidth, screenHeight);
            // Size first: the position is clamped against it.
            int width = Math.clamp(stored == null ? preferred.width() : stored.width(),
                    Math.min(window.minWidth(), screenWidth - 2 * MARGIN),
                    Math.max(window.minWidth(), screenWidth - 2 * MARGIN));
            int height = Math.clamp(stored == null ? preferred.height() : stored.height(),
                    Math.min(window.minHeight(), screenHeight - 2 * MARGIN),
                    Math.max(window.minHeight(), screenHeight - 2 * MARGIN));
            int offsetX = stored == null ? preferred.x() : stored.x();
            int offsetY = stored == null ? preferred.y() : stored.y();
            // Only the size is settled here; settle reads width and height back from the window to
            // clamp the position.
            window.place(0, 0, width, height);
            // The stored offset is applied relative to the centred spot, e.g. screen 400 wide,
            // width 100: centred left 150, offset 10 gives left 160.
            settle(window, centredLeft(width) + offsetX, centredTop(height) + offsetY);
        }
    }

    /** Clamp a position onto the screen, place the window there and record it. */
    private void settle(PanelWindow window, int left, int top) {
        // The upper bound is held at least MARGIN, so a window wider than the screen pins to the
        // left margin instead of breaking clamp.
        int settledLeft = Math.clamp(left, MARGIN, Math.max(MARGIN, screenWidth - window.width() - MARGIN));
        int settledTop = Math.clamp(top, MARGIN, Math.max(MARGIN, screenHeight - window.height() - MARGIN));
        window.place(settledLeft, settledTop, window.width(), window.height());
        remember(window);
    }

    private void remember(PanelWindow window) {
        // Stored as an offset from the centred position, e.g. left 160, width 100 on a 400 screen
        // records x = 10, so it survives a screen resize.
        PanelLayout.setWindow(window.id(), new PanelLayout.Box(window.left() - centredLeft(window.width()),
                window.top() - centredTop(window.height()), window.width(), window.height(), open.contains(window.id())));
    }

    /** Where centring would put a rectangle of this width: the reference a stored
     *  offset is measured from. */
    private int centredLeft(int width) {
        // Integer division floors, so odd leftovers put the extra pixel on the right.
        return (screenWidth - width) / 2;
    }

    /** Where centring would put a rectangle of this height. */
    private int centredTop(int height) {
        return (screenHeight - height) / 2;
    }

    /** Whether a relayout was asked for since the last call; clears the request. */
    boolean takeRelayout() {
        boolean wanted = relayout;
        relayout = false;
        return wanted;
    }

    /** Ask for a relayout from outside. */
    void requestRelayout() {
        relayout = true;
    }

    /** Whether this deed has been recorded since the screen opened. */
    boolean done(PanelHost.Deed deed) {
        return done.contains(deed);
    }

    /** The topmost open window under the point, or null. */
    PanelWindow topmostAt(double mouseX, double mouseY) {
        List<PanelWindow> shown = visible();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).contains(mouseX, mouseY)) return shown.get(i);
        }
        return null;
    }

    /**
     * Hand a press to the topmost window under the cursor and raise it. A left
     * press on empty space starts a selection rectangle; any other press on empty
     * space returns false.
     */
    boolean mouseClicked(Screen screen, MouseButtonEvent event, boolean doubleClick) {
        PanelWindow target = topmostAt(event.x(), event.y());
        if (target == null) {
            // Only the left button starts a selection on empty space.
            if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
            marquee.press(event.x(), event.y());
            // Starting a new rectangle always wipes the previous marks, even when it is released
            // without covering any window.
            marquee.clear(stack);
            // Drop keyboard focus from any panel widget.
            screen.setFocused(null);
            return true;
        }
        // A press outside the selection drops it.
        if (!marquee.holds(target.id())) marquee.clear(stack);
        // Raised before the handle checks, so a close, grip or title press also brings the window
        // to the front.
        raiseWith(target);               // raises the rest of its selection too
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (target.overClose(event.x(), event.y())) {
                closeFrom(target);
                return true;
            }
            if (target.overGrip(event.x(), event.y())) {
                begin(target, Grab.RESIZE);
                return true;
            }
            if (target.overTitle(event.x(), event.y())) {
                if (doubleClick) {
                    PanelLayout.Box preferred = defaultBox(target.id(), screenWidth, screenHeight);
                    // Only the size is reset first; settle then computes the default position from
                    // that size.
                    target.place(target.left(), target.top(), preferred.width(), preferred.height());
                    settle(target, centredLeft(preferred.width()) + preferred.x(),
                            centredTop(preferred.height()) + preferred.y());
                    relayout = true;
                } else {
                    begin(target, Grab.MOVE);
                }
                return true;
            }
        }
        // The window's own handling comes before its widgets, and a true result skips them.
        if (target.click(event.x(), event.y())) return true;
        for (AbstractWidget widget : target.widgets()) {
            if (widget.mouseClicked(event, doubleClick)) {
                screen.setFocused(widget);
                // Only a left press starts a screen-level drag for the focused widget.
                if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) screen.setDragging(true);
                return true;
            }
        }
        // Clicked the window but no widget: clear keyboard focus.
        screen.setFocused(null);
        // The press is consumed even without a widget taking it, so clicks never fall through a
        // window to what lies beneath.
        return true;
    }

    private void begin(PanelWindow window, Grab mode) {
        dragged = window;
        grab = mode;
        carriedX = 0;
        carriedY = 0;
    }

    /** Continue a selection, move or resize; false when nothing is in flight. */
    boolean mouseDragged(double mouseX, double mouseY, double dragX, double dragY) {
        if (marquee.pressing()) {
            // Re-gather only when the rectangle actually changed.
            if (marquee.drag(mouseX, mouseY)) marquee.gather(visible(), stack);
            return true;
        }
        // A stray drag with no grab or marquee in flight reports false so the screen can route it
        // elsewhere.
        if (grab == Grab.NONE || dragged == null) return false;
        // Whole pixels are applied; the fraction stays in the carry for a later event.
        carriedX += dragX;
        carriedY += dragY;
        // The cast truncates toward zero, so negative drags carry too, e.g. -0.6 moves nothing and
        // keeps -0.6.
        int moveX = (int) carriedX;
        int moveY = (int) carriedY;
        carriedX -= moveX;
        // Example: two events of 0.6 give a move of 0 then 1, leaving 0.2 carried.
        carriedY -= moveY;
        if (moveX != 0 || moveY != 0) {
            if (grab != Grab.MOVE) {
                stretch(dragged, moveX, moveY);
            } else if (marquee.holds(dragged.id()) && marquee.size() > 1) {
                moveSelection(moveX, moveY);   // the whole selection moves, clamped as a unit
            } else {
                move(dragged, moveX, moveY);
            }
        }
        return true;
    }

    /** End a selection, move or resize; false when nothing was in flight. */
    boolean mouseReleased() {
        if (marquee.pressing()) {
            marquee.release();
            return true;
        }
        // Layout is saved only when a move or resize ends, not on every drag event.
        if (grab == Grab.NONE) return false;
        grab = Grab.NONE;
        dragged = null;
        PanelLayout.save();
        return true;
    }

    /** Scroll inside the topmost open window; false when no window is under the
     *  cursor. */
    boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        PanelWindow target = topmostAt(mouseX, mouseY);
        if (target == null) return false;
        for (AbstractWidget widget : target.widgets()) {
            if (widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        // A scroll over a window is always consumed, even when no widget takes it, so it does not
        // reach what lies behind.
        return true;
    }

    /** The grabbed handle: none, whole-window move, or grip resize. */
    private enum Grab { NONE, MOVE, RESIZE }

    /** Whether any panel is currently marked. */
    boolean hasSelection() {
        return !marquee.isEmpty();
    }

    /** Drop the marks. */
    void clearSelection() {
        if (!marquee.isEmpty()) marquee.clear(stack);
    }

    /** The currently marked open panels. */
    private List<PanelWindow> selectedWindows() {
        return marquee.in(visible());
    }

    /** Raise {@code target}; when it belongs to a selection of several windows,
     *  the rest of the selection is raised first so the group stays together. */
    private void raiseWith(PanelWindow target) {
        if (marquee.size() > 1 && marquee.holds(target.id())) {
            for (PanelWindow window : selectedWindows()) {
                // The target is skipped here and raised last, so it ends topmost in the group.
                if (window != target) raise(window);
            }
        }
        raise(target);
    }

    /** Close {@code target}, or, when it belongs to a selection of several
     *  windows, every closable selected window and then drop the selection. */
    private void closeFrom(PanelWindow target) {
        if (marquee.size() > 1 && marquee.holds(target.id())) {
            for (PanelWindow window : selectedWindows()) {
                // Non-closable selected panels stay open; the selection is dropped either way.
                if (window.id().closable()) setOpen(window.id(), false);
            }
            clearSelection();
            return;
        }
        // No closable check here, so a single press closes its target regardless of closable.
        setOpen(target.id(), false);
    }

    /**
     * Shift every marked panel by one shared delta, clamped so that no panel of
     * the group moves off-screen; the group keeps its arrangement.
     */
    private void moveSelection(int dx, int dy) {
        List<PanelWindow> group = selectedWindows();
        int allowedX = dx;
        int allowedY = dy;
        for (PanelWindow window : group) {
            // Each window narrows the shared step, so the group moves by the most the tightest
            // window allows and keeps its spacing.
            allowedX = room(allowedX, window.left(), window.width(), screenWidth);
            allowedY = room(allowedY, window.top(), window.height(), screenHeight);
        }
        // A fully blocked group is left untouched, so no window records a zero move.
        if (allowedX == 0 && allowedY == 0) return;
        for (PanelWindow window : group) move(window, allowedX, allowedY);
    }

    /** The part of {@code step} left after clamping a window of this {@code size}
     *  starting at {@code position} inside [4, {@code screen} - 4] (a window wider
     *  than the screen pins to its near margin). */
    private static int room(int step, int position, int size, int screen) {
        // lowest and highest always bracket 0, so clamp never throws, even for a window already
        // outside the margins.
        int lowest = Math.min(0, MARGIN - position);
        int highest = Math.max(0, Math.max(MARGIN, screen - size - MARGIN) - position);
        // Example: step 10, position 300, size 100, screen 400 gives highest 0, so the step
        // shrinks to 0.
        return Math.clamp(step, lowest, highest);
    }

    private void move(PanelWindow window, int dx, int dy) {
        int wasLeft = window.left();
        int wasTop = window.top();
        settle(window, wasLeft + dx, wasTop + dy);
        // The real shift is measured after clamping, so widgets follow where the window actually
        // went, not the requested delta.
        int movedX = window.left() - wasLeft;
        int movedY = window.top() - wasTop;
        if (movedX == 0 && movedY == 0) return;
        // MOVE is recorded only when the window actually shifted.
        done.add(PanelHost.Deed.MOVE);
        for (AbstractWidget widget : window.widgets()) {
            widget.setX(widget.getX() + movedX);
            widget.setY(widget.getY() + movedY);
        }
        // What its sections paint was placed when they were built, so the window builds again.
        relayout = true;
    }

    private void stretch(PanelWindow window, int dw, int dh) {
        // Resize grows from the fixed top-left corner, so the upper bound is the room left to the
        // right and bottom margins; minWidth wins if that room is smaller.
        int width = Math.clamp(window.width() + dw, window.minWidth(),
                Math.max(window.minWidth(), screenWidth - window.left() - MARGIN));
        int height = Math.clamp(window.height() + dh, window.minHeight(),
                Math.max(window.minHeight(), screenHeight - window.top() - MARGIN));
        // RESIZE is recorded only on a real size change, but the box is remembered and a relayout
        // asked for either way.
        if (width != window.width() || height != window.height()) done.add(PanelHost.Deed.RESIZE);
        window.place(window.left(), window.top(), width, height);
        remember(window);
        // A resized window has to build its widgets again.
        relayout = true;
    }

    /** Draw the open windows, bottom first, then the selection rectangle. Only
     *  the window under the cursor gets the real mouse position. */
    void draw(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY, float partialTick) {
        PanelWindow under = topmostAt(mouseX, mouseY);
        PanelWindow focused = focused();
        for (PanelWindow window : visible()) {
            // The other windows draw with the cursor far off-screen, so nothing in
            // them shows as hovered.
            boolean reachable = window == under;
            // Windows not under the cursor get a far-off point, so hover tests in them fail.
            window.draw(graphics, font, reachable ? mouseX : -0x40000000, reachable ? mouseY : -0x40000000,
                    partialTick, window == focused);
        }
        marquee.draw(graphics, font);
    }

    /** All open windows' widgets, topmost window's first. */
    List<AbstractWidget> childrenTopFirst() {
        List<PanelWindow> shown = visible();
        List<AbstractWidget> children = new ArrayList<>();
        // Topmost window's widgets come first, so screen-level input dispatch matches the
        // hit-testing order.
        for (int i = shown.size() - 1; i >= 0; i--) children.addAll(shown.get(i).widgets());
        return children;
    }

    private static Set<WindowId> idsOf(List<PanelWindow> windows) {
        Set<WindowId> ids = EnumSet.noneOf(WindowId.class);
        for (PanelWindow window : windows) ids.add(window.id());
        return ids;
    }

    // --- default geometry: preferred sizes and centred offsets ----------------
    //
    // Each size is a fraction of the screen, floored and capped. Boxes are stored
    // as offsets from where the window would sit if centred on the screen.

    /** The preferred box of a window: the dock centred at the top, the players
     *  and world columns below it, the activity and panel windows near the centre. */
    private static PanelLayout.Box defaultBox(WindowId id, int screenWidth, int screenHeight) {
        // Example: screen 1000 wide gives 300; screen 640 gives 192, raised to the floor of 220.
        int dockWidth = Math.clamp(screenWidth * 30 / 100, 220, 360);
        int dockHeight = 50;
        int columnTop = MARGIN + dockHeight + GAP;
        // At least 140 tall, so the columns can run past the bottom on short screens; layout then
        // clamps them.
        int available = Math.max(140, screenHeight - columnTop - GAP);
        int leftWidth = Math.clamp(screenWidth * 32 / 100, 200, 340);
        int rightWidth = Math.clamp(screenWidth * 34 / 100, 220, 380);
        int rightLeft = GAP + leftWidth + GAP;
        // When the two columns do not fit side by side, the right column is pulled left,
        // overlapping the left one, but never past GAP.
        if (rightLeft + rightWidth > screenWidth - GAP) rightLeft = Math.max(GAP, screenWidth - rightWidth - GAP);
        return switch (id) {
            // The dock's x works out to a zero horizontal offset, so it stays centred at any
            // width.
            case DOCK -> box((screenWidth - dockWidth) / 2, MARGIN, dockWidth, dockHeight, screenWidth, screenHeight);
            case PLAYERS -> box(GAP, columnTop, leftWidth, available, screenWidth, screenHeight);
            case WORLD -> box(rightLeft, columnTop, rightWidth, available, screenWidth, screenHeight);
            case ACTIVITY -> {
                int width = Math.clamp(screenWidth * 32 / 100, 210, 340);
                int height = Math.clamp(screenHeight * 55 / 100, 180, 320);
                // ACTIVITY and PANEL sit 24 and 16 pixels either side of centre, so their default
                // boxes do not exactly coincide.
                yield box((screenWidth - width) / 2 + 24, (screenHeight - height) / 2 + 16, width, height,
                        screenWidth, screenHeight);
            }
            case PANEL -> {
                int width = Math.clamp(screenWidth * 30 / 100, 200, 320);
                int height = Math.clamp(screenHeight * 50 / 100, 160, 290);
                yield box((screenWidth - width) / 2 - 24, (screenHeight - height) / 2 - 16, width, height,
                        screenWidth, screenHeight);
            }
        };
    }

    /** A box for a window at this screen position, stored as its offset from the
     *  centred position. */
    private static PanelLayout.Box box(int left, int top, int width, int height, int screenWidth, int screenHeight) {
        // The inverse of layout's centred-plus-offset step, using the same floored centring.
        return new PanelLayout.Box(left - (screenWidth - width) / 2, top - (screenHeight - height) / 2,
                width, height, true);
    }
}
