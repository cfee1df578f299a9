package dev.torrato.hardcorecreative.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The styled text fields shared by the panel, so they all read the same. */
final class Fields {
    private Fields() {}

    /**
     * The search box of a page: a borderless field with a hint, whose frame is painted
     * separately by {@link #frame}.
     */
    static EditBox search(Font font, int x, int y, int width, Component editText, String value,
            Consumer<String> onChange) {
        // Every field is 14 pixels tall, the height that frame and labelled assume when they paint
        // around it.
        EditBox box = new EditBox(font, x, y, width, 14, editText);
        box.setHint(editText);
        box.setBordered(false);
        // Typing stops at 24 characters, so a filter can never run past the width of the box.
        box.setMaxLength(24);
        box.setTextColor(Palette.FOREGROUND);
        // A null value starts the box empty, so the field never holds null; text() has no such
        // guard.
        box.setValue(value == null ? "" : value);
        box.setResponder(onChange);
        return box;
    }

    /**
     * A bare text field with no search affordance: the one that takes a name, a count or
     * a group. It is framed by the caller.
     */
    static EditBox text(Font font, int x, int y, int width, Component editText, String value, boolean editable,
            int maxLength, Consumer<String> onChange) {
        EditBox box = new EditBox(font, x, y, width, 14, editText);
        box.setBordered(false);
        box.setMaxLength(maxLength);
        box.setValue(value);
        box.setEditable(editable);
        box.setTextColor(editable ? Palette.FOREGROUND : Palette.TEXT_DISABLED);
        box.setResponder(onChange);
        return box;
    }

    /**
     * Frames a bare field as a card: a translucent rounded panel with an outline, and a
     * glow while the field is focused.
     *
     * <p>The frame starts two pixels above {@code top} and ends two pixels short of
     * {@code top + height}.</p>
     */
    static void frame(GuiGraphicsExtractor graphics, int left, int top, int right, int height, boolean focused) {
        // With a height of 14 the card runs from top - 2 to top + 12, two pixels higher than the
        // box in both directions.
        int bottom = top + height - 2;
        if (focused) {
            // The glow is painted first so the card fill and outline land on top of it.
            Draw.glow(graphics, left, top - 2, right, bottom,
                    Draw.withAlpha(Palette.FOCUS_RING, 0.16F), 3);
        }
        Draw.rounded(graphics, left, top - 2, right, bottom, Palette.CARD_FILL);
        Draw.innerHighlight(graphics, left, top - 2, right);
        Draw.roundedOutline(graphics, left, top - 2, right, bottom,
                focused ? Palette.FOCUS_RING : Palette.CARD_BORDER);
    }

    /** Renders the frame of a bare field together with its label, above it. */
    static void labelled(GuiGraphicsExtractor graphics, Font font, EditBox box, Component label, Fit fit) {
        // The label sits one line (9 pixels) plus a 2-pixel gap above the box and may be 8 pixels
        // wider than it, matching the frame's 4-pixel margin on each side.
        graphics.text(font, fit.to(font, label, box.getWidth() + 8),
                box.getX(), box.getY() - 9 - 2, Palette.MUTED);
        frame(graphics, box.getX() - 4, box.getY(), box.getX() + box.getWidth() + 4, 14, box.isFocused());
    }
}
