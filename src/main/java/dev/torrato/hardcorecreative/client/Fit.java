package dev.torrato.hardcorecreative.client;

import net.minecraft.client.gui.Font;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * A label kept to the width it is drawn into.
 *
 * <p>The trimmed result is cached, so a label is only measured and trimmed again when it
 * or its space changes.</p>
 */
final class Fit {
    private static final FormattedText ELLIPSIS = FormattedText.of("…");

    private Component source;
    /**
     * Integer.MIN_VALUE can never be asked for as a limit, so the first call always measures even
     * when text matches the null source.
     */
    private int limit = Integer.MIN_VALUE;
    private FormattedCharSequence result = FormattedCharSequence.EMPTY;
    private int width;

    /** @param limit the largest pixel width the label may take */
    FormattedCharSequence to(Font font, Component text, int limit) {
        // The cache is keyed on the identity of the component, not on equality, so an equal but
        // freshly built label is trimmed again.
        if (text == source && limit == this.limit) {
            return result;
        }
        source = text;
        this.limit = limit;
        width = font.width(text);
        if (width <= limit) {
            result = text.getVisualOrderText();
            return result;
        }
        // Room for the ellipsis is taken first and clamped at zero, so a limit narrower than the
        // ellipsis keeps no text at all.
        FormattedText kept = font.substrByWidth(text, Math.max(0, limit - font.width(ELLIPSIS)));
        FormattedText shortened = FormattedText.composite(kept, ELLIPSIS);
        result = Language.getInstance().getVisualOrder(shortened);
        // The shortened width is capped at the limit, since text plus ellipsis may still be a
        // little wider.
        width = Math.min(limit, font.width(shortened));
        return result;
    }

    /** The width in pixels of what {@link #to} last returned. */
    int width() {
        return width;
    }
}
