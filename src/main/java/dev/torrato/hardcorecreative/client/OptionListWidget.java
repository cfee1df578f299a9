package dev.torrato.hardcorecreative.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/**
 * A scrollable column of settings: one label on each row, and a control drawn to match what it controls.
 *
 * <p>A row can be a switch, a value chip, or a switch with a small coloured swatch beside it. The list
 * scrolls when it is taller than the space it is given.
 */
final class OptionListWidget extends AbstractWidget {
    /** How a row presents the setting it drives. */
    enum Kind {SWITCH, VALUE, COLOUR}

    /** One setting as the screen describes it. */
    static final class Row {
        /** The setting's name as the row prints it. */
        private final Component label;
        /** The tooltip, wrapped once when the row is built. */
        private final List<Component> tip;
        /**
         * Picks which control drawControl paints and how the row's width is split.
         */
        private final Kind kind;
        private final BooleanSupplier state;
        private final BooleanSupplier enabled;
        /** The value shown by a value chip, or the swatch's colour. */
        private final IntSupplier number;
        /**
         * Only set for VALUE rows; turns the number into the chip's text.
         */
        private final IntFunction<Component> render;
        /**
         * Run on a click; for COLOUR rows this is the toggle, secondary opens the editor.
         */
        private final Runnable primary;
        private final Runnable secondary;
        /** Cached fitting of the label and of the value chip's text. */
        private final Fit labelFit = new Fit();
        private final Fit valueFit = new Fit();
        /**
         * Only value rows replace this; the other kinds never read it.
         */
        private IntSupplier tint = () -> Palette.FOREGROUND;
        /** Where the switch's knob slides from. Negative until the first frame sets it. */
        private float progress = -1;
        private float hover;
        /** Whether this row is marked. Written by the list before each draw. */
        private boolean marked;
        /** How far a press-and-hold on this row has progressed this frame. */
        private float holding;
        /** Whether this row gets the alternate stripe. Written by the list before each draw. */
        private boolean alternate;
        /** The text a value control last showed, redone only when the value changes. */
        private Component text = Component.empty();
        /**
         * MIN_VALUE forces the first draw to render the text, unless the value happens to equal
         * it.
         */
        private int textFor = Integer.MIN_VALUE;

        private Row(Component label, List<Component> tip, Kind kind, BooleanSupplier state,
                    BooleanSupplier enabled, IntSupplier number, IntFunction<Component> render,
                    Runnable primary, Runnable secondary) {
            this.label = label;
            this.tip = tip;
            this.kind = kind;
            this.state = state;
            this.enabled = enabled;
            this.number = number;
            this.render = render;
            this.primary = primary;
            this.secondary = secondary;
        }

        /** A switch stating whether the behaviour is on. Clicking anywhere in the row runs {@code onPress}. */
        static Row toggle(Component label, Component detail, BooleanSupplier state, Runnable onPress) {
            // Always enabled.
            return toggle(label, detail, state, () -> true, onPress);
        }

        /** A switch that ignores presses while {@code enabled} is false. */
        static Row toggle(Component label, Component detail, BooleanSupplier state,
                          BooleanSupplier enabled, Runnable onPress) {
            return new Row(label, tip(label, detail), Kind.SWITCH, state, enabled, null, null, onPress, null);
        }

        /** A value chip showing {@code number} as rendered by {@code render}. */
        static Row value(Component label, Component detail, IntSupplier number,
                         IntFunction<Component> render, Runnable onPress) {
            return value(label, detail, number, render, () -> Palette.FOREGROUND, onPress);
        }

        /**
         * {@link #value(Component, Component, IntSupplier, IntFunction, Runnable)} with the chip tinted by
         * {@code tint}.
         */
        static Row value(Component label, Component detail, IntSupplier number,
                         IntFunction<Component> render, IntSupplier tint, Runnable onPress) {
            // Value rows have no switch state and cannot be disabled.
            Row row = new Row(label, tip(label, detail), Kind.VALUE, () -> false, () -> true,
                    number, render, onPress, null);
            row.tint = tint;
            return row;
        }

        /** A swatch for {@code argb}, toggling {@code state} on {@code onToggle} and opening the editor on {@code onOpen}. */
        static Row colour(Component label, Component detail, BooleanSupplier state, IntSupplier argb,
                          Runnable onToggle, Runnable onOpen) {
            return new Row(label, tip(label, detail), Kind.COLOUR, state, () -> true, argb, null, onToggle, onOpen);
        }

        private static List<Component> tip(Component label, Component detail) {
            List<Component> lines = new ArrayList<>();
            lines.add(label);
            if (detail != null) {
                // Detail is wrapped once at 170 pixels using the font current at build time; a
                // later font change does not rewrap it.
                for (FormattedText line : ClientTiming.font().splitIgnoringLanguage(detail, 170)) {
                    lines.add(Component.literal(line.getString()));
                }
            }
            // Immutable copy, so the tooltip cannot change after building.
            return List.copyOf(lines);
        }

        private void draw(GuiGraphicsExtractor graphics, Font font, int left, int right,
                          int top, boolean under) {
            boolean live = enabled.getAsBoolean();
            // Fills reach 3 pixels past right, into the 4-pixel gap left for the scroll bar.
            if (alternate) {
                graphics.fill(left + 1, top, right + 3, top + Palette.ROW_HEIGHT, Palette.ROW_ALT);
            }
            // A disabled row eases its hover back to 0 even under the pointer.
            hover = Draw.ease(hover, under && live ? 1.0F : 0.0F, HOVER_HALF_LIFE);
            if (hover > 0.01F) {
                graphics.fill(left + 1, top, right + 3, top + Palette.ROW_HEIGHT,
                        Draw.withAlpha(Palette.ROW_HOVER, hover));
            }
            Mark.draw(graphics, left + 1, right + 3, top, top + Palette.ROW_HEIGHT, holding, marked);

            int edge = drawControl(graphics, font, left, right, top, live);
            int textLeft = left + 8;
            int textTop = top + 6;
            // The label is cut to end 8 pixels before the control; clamped at 0 so a narrow row
            // cannot pass a negative width.
            graphics.text(font, labelFit.to(font, label, Math.max(0, edge - 8 - textLeft)), textLeft, textTop,
                    live ? Palette.FOREGROUND : Palette.TEXT_DISABLED);
        }

        /** Draws the row's control and returns its left edge, which the label must stay clear of. */
        private int drawControl(GuiGraphicsExtractor graphics, Font font, int left,
                                int right, int top, boolean live) {
            int switchTop = top + 5;
            if (kind == Kind.VALUE) {
                int shown = number.getAsInt();
                if (textFor != shown) {
                    textFor = shown;
                    text = render.apply(shown);
                }
                // The chip may reach from the right edge back to the row's midpoint, but never
                // closer than 8 to the left.
                return Draw.valueChip(graphics, font, valueFit, text, right, left + Math.max(8, (right - left) / 2),
                        top + 4, top + Palette.ROW_HEIGHT - 4, tint.getAsInt());
            }
            // Both SWITCH and COLOUR rows get the switch flush at the right.
            drawSwitch(graphics, right - SWITCH_WIDTH, switchTop, live);
            if (kind == Kind.SWITCH) {
                return right - SWITCH_WIDTH;
            }
            // Swatch sits 4 pixels left of the 22-wide switch; run must compute the same spot for
            // its hit test.
            int swatchLeft = right - SWITCH_WIDTH - 4 - SWATCH_WIDTH;
            int swatchTop = top + 5;
            Draw.rounded(graphics, swatchLeft, swatchTop, swatchLeft + SWATCH_WIDTH, swatchTop + 10, number.getAsInt());
            Draw.roundedOutline(graphics, swatchLeft, swatchTop, swatchLeft + SWATCH_WIDTH, swatchTop + 10,
                    Palette.BORDER_BRIGHT);
            return swatchLeft;
        }

        private void drawSwitch(GuiGraphicsExtractor graphics, int left, int top, boolean live) {
            float target = state.getAsBoolean() ? 1.0F : 0.0F;
            // The first frame snaps to the state so the knob does not slide on open.
            progress = progress < 0 ? target : Draw.ease(progress, target, SWITCH_HALF_LIFE);
            Draw.pillSwitch(graphics, left, top, SWITCH_WIDTH, SWITCH_HEIGHT, progress,
                    live ? Palette.SWITCH_TRACK_ON : Palette.SWITCH_TRACK_OFF);
        }
    }

    /** Width of the scroll bar along the right edge. */
    private static final int SCROLLBAR_WIDTH = 3;

    /** The switch's width. */
    private static final int SWITCH_WIDTH = 22;

    /** The switch's height. */
    private static final int SWITCH_HEIGHT = 10;

    /** The colour swatch's width. */
    private static final int SWATCH_WIDTH = 16;

    /** How fast a row's hover highlight eases. */
    private static final float HOVER_HALF_LIFE = 0.05F;

    /** How fast the switches ease between states. */
    private static final float SWITCH_HALF_LIFE = 0.06F;

    private final List<Row> rows;

    /** The scroll state: the rows ease under the wheel. */
    private final Pane pane;

    /** The rows marked by press-and-hold, in the order they were marked. */
    private final Set<Integer> marks = new LinkedHashSet<>();

    private final Hold hold = new Hold();

    /**
     * @param bodyAge how long the body that built this list has already been shown, for the appear animation.
     */
    OptionListWidget(int x, int y, int width, int height, float bodyAge, Component name, List<Row> rows) {
        super(x, y, width, height, name);
        this.pane = new Pane(bodyAge);
        this.rows = rows;
    }

    private int contentHeight() {
        return rows.size() * Palette.ROW_HEIGHT;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - getHeight());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY) || contentHeight() <= getHeight()) {
            return false;
        }
        // Each wheel notch moves two rows, 40 pixels with a 20-pixel row.
        pane.by(-scrollY * 2 * Palette.ROW_HEIGHT, maxScroll());
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The row is resolved at press time; -1 when the press misses every row.
        hold.press(indexAt((int) event.y()), event.x(), event.y());
    }

    @Override
    public void onRelease(MouseButtonEvent event) {
        int index = hold.release();
        // Only fires when press and release land on the same row, so dragging off a row cancels
        // it.
        if (index >= 0 && index == indexAt((int) event.y())) {
            run(index, event.x());
        }
        super.onRelease(event);
    }

    /**
     * Does what the row does. With nothing marked that is a press on it; releasing on a marked row presses
     * every marked row, and releasing elsewhere just clears the marks first.
     */
    private void run(int index, double mouseX) {
        if (!marks.isEmpty()) {
            if (marks.contains(index)) {
                // Copied before clearing, so a primary that changes the marks cannot disturb this
                // loop; rows are pressed in marking order.
                List<Integer> wanted = List.copyOf(marks);
                marks.clear();
                for (int at : wanted) {
                    // A marked index past the row list is skipped instead of failing.
                    Row row = at >= 0 && at < rows.size() ? rows.get(at) : null;
                    if (row != null && row.enabled.getAsBoolean()) {
                        row.primary.run();
                    }
                }
                return;
            }
            // Releasing on an unmarked row drops all marks and then still presses that row.
            marks.clear();
        }
        Row hit = rows.get(index);
        if (!hit.enabled.getAsBoolean()) {
            return;
        }
        // Must match drawControl: right edge less scroll bar, 4 gap, switch, 4 gap, swatch width.
        int swatchLeft = getX() + getWidth() - SCROLLBAR_WIDTH - 4 - SWITCH_WIDTH - 4 - SWATCH_WIDTH;
        if (hit.secondary != null && mouseX >= swatchLeft && mouseX < swatchLeft + SWATCH_WIDTH) {
            hit.secondary.run();
            return;
        }
        hit.primary.run();
    }

    private int indexAt(int mouseY) {
        // Adds the whole-pixel scroll so rows under the pointer match what is drawn.
        int local = mouseY - getY() + pane.offset();
        int index = local / Palette.ROW_HEIGHT;
        // Checked on local, not index, since integer division rounds small negatives to row 0.
        return local < 0 || index >= rows.size() ? -1 : index;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = ClientTiming.font();
        int left = getX();
        int right = left + getWidth();
        int top = getY();
        int bottom = top + getHeight();
        boolean pointerInside = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;

        // A completed press-and-hold toggles the held row's mark.
        if (hold.advance(mouseX, mouseY)) {
            int held = hold.index();
            // Remove returns false when the row was not marked, so this toggles; disabled or
            // out-of-range rows are never marked.
            if (held >= 0 && held < rows.size() && rows.get(held).enabled.getAsBoolean() && !marks.remove(held)) {
                marks.add(held);
            }
        }
        pane.advance(pointerInside);
        Draw.windowSheer(graphics, left, top, right, bottom, pane.appear());

        // Clamped every frame, not only on the wheel, so a change in content height cannot leave the scroll
        // past the end.
        pane.clamp(maxScroll());
        int scrolled = pane.offset();
        Row hovered = null;

        // Inset by one pixel so rows never paint over the window's edge.
        graphics.enableScissor(left + 1, top + 1, right - 1, bottom - 1);
        for (int index = 0; index < rows.size(); index++) {
            Row row = rows.get(index);
            int rowTop = top + index * Palette.ROW_HEIGHT - scrolled;
            // Rows fully above the view are skipped; rows wholly below end the loop since later
            // rows are lower still.
            if (rowTop + Palette.ROW_HEIGHT < top) {
                continue;
            }
            if (rowTop > bottom) {
                break;
            }
            boolean under = pointerInside && mouseY >= rowTop && mouseY < rowTop + Palette.ROW_HEIGHT;
            if (under) {
                hovered = row;
            }
            row.marked = marks.contains(index);
            row.holding = index == hold.index() ? hold.progress() : 0.0F;
            // Odd rows stripe, counted by list index so stripes stay put while scrolling.
            row.alternate = (index & 1) == 1;
            row.draw(graphics, font, left, right - SCROLLBAR_WIDTH - 4, rowTop, under);
        }
        graphics.disableScissor();
        Draw.scrollbar(graphics, right, top, bottom, SCROLLBAR_WIDTH, pane.scroll(), contentHeight(), pane.bar());
        if (hovered != null) {
            Tip.show(hovered.tip, mouseX, mouseY);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
