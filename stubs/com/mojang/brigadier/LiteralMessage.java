// Small working replacement for Brigadier's LiteralMessage, written from this project's callers.
package com.mojang.brigadier;

/** A plain string message, used by the built-in syntax errors. */
public class LiteralMessage implements Message {
	private final String string;

	public LiteralMessage(String string) {
		this.string = string;
	}

	@Override
	public String getString() {
		return string;
	}

	@Override
	public String toString() {
		return string;
	}
}
