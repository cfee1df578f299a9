// Stand-in for Minecraft's EditBox (the host, not rebuilt here): a one-line text field that really
// edits its text: typing, backspace and delete, the cursor keys, a length limit and a responder
// told of every change. Drawn as its visible text, or its hint while empty, with a `_` cursor.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
	private static final int UNEDITABLE_COLOUR = 0xFF707070;
	private static final int HINT_COLOUR = 0xFF808080;

	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private boolean bordered = true;
	private boolean editable = true;
	private int textColour = 0xFFE0E0E0;
	private Component hint;
	private Consumer<String> responder;
	private int cursor;
	/** The first character shown: the text scrolls so the cursor stays in the box. */
	private int displayPos;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	/** Cuts the text down at once when it is longer. */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) {
			value = value.substring(0, maxLength);
			changed();
		}
	}

	public void setTextColor(int colour) {
		this.textColour = colour;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	public String getValue() {
		return value;
	}

	/** Replaces the text, cut to the length limit, puts the cursor at its end and tells the responder. */
	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		moveCursorTo(value.length());
		changed();
	}

	/** Puts {@code text} in at the cursor, as much as the length limit leaves room for. */
	private void insertText(String text) {
		int room = maxLength - value.length();
		if (room <= 0) {
			return;
		}
		String kept = text.length() > room ? text.substring(0, room) : text;
		value = value.substring(0, cursor) + kept + value.substring(cursor);
		moveCursorTo(cursor + kept.length());
		changed();
	}

	/** Removes one character before ({@code -1}) or after ({@code 1}) the cursor. */
	private void deleteChar(int direction) {
		int from = direction < 0 ? cursor - 1 : cursor;
		if (from < 0 || from >= value.length()) {
			return;
		}
		value = value.substring(0, from) + value.substring(from + 1);
		moveCursorTo(from);
		changed();
	}

	private void changed() {
		if (responder != null) {
			responder.accept(value);
		}
	}

	private void moveCursorTo(int position) {
		cursor = Math.clamp(position, 0, value.length());
		displayPos = Math.min(displayPos, value.length());
		if (cursor < displayPos) {
			displayPos = cursor;
		}
		// Scrolls right until the text up to the cursor fits the box.
		while (displayPos < cursor && font.width(value.substring(displayPos, cursor)) > innerWidth()) {
			displayPos++;
		}
	}

	private int innerWidth() {
		return bordered ? width - 8 : width;
	}

	private int textX() {
		return bordered ? getX() + 4 : getX();
	}

	private int textY() {
		return bordered ? getY() + (height - 8) / 2 : getY();
	}

	private boolean canConsumeInput() {
		return active && visible && isFocused() && editable;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!active || !visible || !isFocused()) {
			return false;
		}
		// Only these keys are handled and the modifier bits are ignored, so there is no selection,
		// word jump or clipboard; Minecraft's EditBox also handles shift, control, copy, cut and
		// paste.
		switch (event.key()) {
			case GLFW.GLFW_KEY_BACKSPACE -> {
				if (editable) {
					deleteChar(-1);
				}
			}
			case GLFW.GLFW_KEY_DELETE -> {
				if (editable) {
					deleteChar(1);
				}
			}
			case GLFW.GLFW_KEY_LEFT -> moveCursorTo(cursor - 1);
			case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(cursor + 1);
			case GLFW.GLFW_KEY_HOME -> moveCursorTo(0);
			case GLFW.GLFW_KEY_END -> moveCursorTo(value.length());
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		if (!canConsumeInput() || !event.isAllowedChatCharacter()) {
			return false;
		}
		insertText(event.codepointAsString());
		return true;
	}

	/** A click puts the cursor at the character clicked. */
	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
		int offset = (int) Math.floor(event.x()) - textX();
		moveCursorTo(displayPos + font.plainSubstrByWidth(shown, offset).length());
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (bordered) {
			graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
			graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
		}
		int colour = editable ? textColour : UNEDITABLE_COLOUR;
		String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
		graphics.text(font, shown, textX(), textY(), colour);
		if (hint != null && value.isEmpty() && !isFocused()) {
			graphics.text(font, hint, textX(), textY(), HINT_COLOUR);
		}
		if (isFocused()) {
			int cursorX = textX() + font.width(value.substring(displayPos, cursor));
			if (cursor == value.length()) {
				graphics.text(font, "_", cursorX, textY(), colour);
			} else {
				graphics.fill(cursorX, textY() - 1, cursorX + 1, textY() + 1 + font.lineHeight, colour);
			}
		}
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, Component.literal(value));
	}
}
