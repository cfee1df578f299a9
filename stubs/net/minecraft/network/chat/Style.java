// Stand-in for Minecraft's Style (the host, not rebuilt here): an immutable colour, italic/bold flags
// and click and hover events.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Boolean bold, Boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {
	public static final Style EMPTY = new Style(null, null, null, null, null);

	public Style withColor(ChatFormatting formatting) {
		return formatting.isColor() ? withColor(formatting.getColor()) : applyFormat(formatting);
	}

	public Style withColor(int rgb) {
		return new Style(rgb, bold, italic, clickEvent, hoverEvent);
	}

	public Style withItalic(Boolean value) {
		return new Style(color, bold, value, clickEvent, hoverEvent);
	}

	public Style withBold(Boolean value) {
		return new Style(color, value, italic, clickEvent, hoverEvent);
	}

	public Style withClickEvent(ClickEvent event) {
		return new Style(color, bold, italic, event, hoverEvent);
	}

	public Style withHoverEvent(HoverEvent event) {
		return new Style(color, bold, italic, clickEvent, event);
	}

	/**
	 * Handles only BOLD and colours here; Minecraft also applies italic and the other formats, and
	 * RESET gives an empty style.
	 */
	public Style applyFormat(ChatFormatting formatting) {
		return formatting == ChatFormatting.BOLD ? withBold(true) : withColor(formatting);
	}
}
