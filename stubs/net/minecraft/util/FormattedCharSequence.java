// Stand-in for Minecraft's FormattedCharSequence (the host, not rebuilt here): text in display
// order, ready to draw; here it carries its plain text.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
	FormattedCharSequence EMPTY = () -> "";

	/** The characters to draw, in order. */
	String text();

	/**
	 * The style is dropped here, unlike Minecraft's, which keeps it for drawing.
	 */
	static FormattedCharSequence forward(String text, Style style) {
		return () -> text;
	}
}
