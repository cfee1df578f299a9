// Stand-in for Minecraft's Component (the host, not rebuilt here): chat text with a style and
// appended parts; getString() gives the plain text.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
	Style getStyle();

	List<Component> getSiblings();

	/** This part's own text, without the appended parts. */
	String text();

	@Override
	default String getString() {
		StringBuilder out = new StringBuilder(text());
		getSiblings().forEach(sibling -> out.append(sibling.getString()));
		return out.toString();
	}

	default MutableComponent copy() {
		MutableComponent copy = new MutableComponent(text(), getStyle());
		getSiblings().forEach(sibling -> copy.append(sibling.copy()));
		return copy;
	}

	default FormattedCharSequence getVisualOrderText() {
		// The whole text takes this part's style; Minecraft keeps each sibling's own style.
		return FormattedCharSequence.forward(getString(), getStyle());
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(text, Style.EMPTY);
	}

	static MutableComponent empty() {
		return literal("");
	}
}
