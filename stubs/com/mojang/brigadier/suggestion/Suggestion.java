// Small working replacement for Brigadier's Suggestion, written from this project's callers.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** Text that would replace the given span of the line. */
public record Suggestion(StringRange range, String text) {
	public StringRange getRange() {
		return range;
	}

	public String getText() {
		return text;
	}

	/** The same suggestion over a wider span, padded with the line's text around it. */
	public Suggestion expand(String command, StringRange range) {
		if (range.equals(this.range)) {
			return this;
		}
		String before = range.getStart() < this.range.getStart()
				? command.substring(range.getStart(), this.range.getStart())
				: "";
		String after = range.getEnd() > this.range.getEnd() ? command.substring(this.range.getEnd(), range.getEnd()) : "";
		return new Suggestion(range, before + text + after);
	}
}
