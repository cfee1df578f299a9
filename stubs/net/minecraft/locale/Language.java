// Stand-in for Minecraft's Language (the host, not rebuilt here): turns text into display order.
package net.minecraft.locale;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class Language {
	private static final Language INSTANCE = new Language();

	public static Language getInstance() {
		return INSTANCE;
	}

	public FormattedCharSequence getVisualOrder(FormattedText text) {
		// Drops all styles here, unlike Minecraft.
		return FormattedCharSequence.forward(text.getString(), Style.EMPTY);
	}
}
