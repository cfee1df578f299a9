// Stand-in for Minecraft's FormattedText (the host, not rebuilt here): a piece of text that may be
// made of several parts.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.stream.Collectors;

public interface FormattedText {
	FormattedText EMPTY = () -> "";

	String getString();

	static FormattedText of(String text) {
		return () -> text;
	}

	static FormattedText composite(FormattedText... parts) {
		return () -> Arrays.stream(parts).map(FormattedText::getString).collect(Collectors.joining());
	}
}
