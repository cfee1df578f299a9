// Stand-in for Minecraft's Font (the host, not rebuilt here): every character is 6 pixels wide and
// a line 9 high; measures, cuts and wraps text by width for real.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	/** Pixels one character takes, its gap included. */
	private static final int ADVANCE = 6;

	public final int lineHeight = 9;

	public int width(String text) {
		// Counts 6 per code point, formatting codes included; the game measures each glyph and
		// skips formatting codes.
		return ADVANCE * text.codePointCount(0, text.length());
	}

	public int width(FormattedText text) {
		return width(text.getString());
	}

	public int width(FormattedCharSequence text) {
		return width(text.text());
	}

	/** The longest start of {@code text} no wider than {@code maxWidth}. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		int fits = Math.max(0, maxWidth) / ADVANCE;
		int count = text.codePointCount(0, text.length());
		return fits >= count ? text : text.substring(0, text.offsetByCodePoints(0, fits));
	}

	public FormattedText substrByWidth(FormattedText text, int maxWidth) {
		return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth));
	}

	/** Wraps to lines no wider than {@code maxWidth}, ready to draw. */
	public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		for (String line : wrap(text.getString(), maxWidth)) {
			lines.add(FormattedCharSequence.forward(line, Style.EMPTY));
		}
		return lines;
	}

	/** Wraps to lines no wider than {@code maxWidth}, left to right as written. */
	public List<FormattedText> splitIgnoringLanguage(FormattedText text, int maxWidth) {
		List<FormattedText> lines = new ArrayList<>();
		for (String line : wrap(text.getString(), maxWidth)) {
			lines.add(FormattedText.of(line));
		}
		return lines;
	}

	/**
	 * Breaks at line feeds, then at the last space that keeps a line in width; a word wider than a
	 * whole line is cut. The space a line breaks at is dropped. Empty text gives no lines.
	 */
	private List<String> wrap(String text, int maxWidth) {
		List<String> lines = new ArrayList<>();
		if (text.isEmpty()) {
			return lines;
		}
		for (String paragraph : text.split("\n", -1)) {
			int start = 0;
			do {
				String rest = paragraph.substring(start);
				String fits = plainSubstrByWidth(rest, maxWidth);
				if (fits.length() == rest.length()) {
					lines.add(rest);
					break;
				}
				int space = fits.lastIndexOf(' ');
				if (rest.charAt(fits.length()) == ' ') {
					space = fits.length();
				}
				if (space > 0) {
					lines.add(rest.substring(0, space));
					start += space + 1;
				} else {
					// Nothing fits before a space: the word is cut, and at least one character goes.
					int cut = fits.isEmpty() ? rest.offsetByCodePoints(0, 1) : fits.length();
					lines.add(rest.substring(0, cut));
					start += cut;
				}
			} while (start < paragraph.length());
		}
		return lines;
	}
}
