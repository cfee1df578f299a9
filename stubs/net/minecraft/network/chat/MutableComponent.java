// Stand-in for Minecraft's MutableComponent (the host, not rebuilt here): a Component whose style
// and parts can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
	private final String text;
	private final List<Component> siblings = new ArrayList<>();
	private Style style;

	MutableComponent(String text, Style style) {
		this.text = text;
		this.style = style;
	}

	@Override
	public String text() {
		return text;
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String sibling) {
		return append(Component.literal(sibling));
	}

	public MutableComponent withStyle(ChatFormatting... formats) {
		for (ChatFormatting format : formats) {
			style = style.applyFormat(format);
		}
		return this;
	}

	public MutableComponent withStyle(Style replacement) {
		style = replacement;
		return this;
	}

	public MutableComponent withStyle(UnaryOperator<Style> change) {
		style = change.apply(style);
		return this;
	}

	public MutableComponent withColor(int rgb) {
		style = style.withColor(rgb);
		return this;
	}

	/**
	 * Gives the plain text here; Minecraft's toString gives a debug form with contents, siblings
	 * and style instead.
	 */
	@Override
	public String toString() {
		return getString();
	}
}
