package dev.torrato.hardcorecreative.i18n;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A language the mod has text for, plus {@link #AUTO}, which follows the game's language.
 */
public enum Language {
    AUTO("auto", "Automatic"),
    ENGLISH("en_us", "English"),
    FRENCH("fr_fr", "Français"),
    SPANISH("es_es", "Español"),
    GERMAN("de_de", "Deutsch"),
    PORTUGUESE("pt_br", "Português"),
    RUSSIAN("ru_ru", "Русский"),
    CHINESE("zh_cn", "简体中文"),
    JAPANESE("ja_jp", "日本語");

    /**
     * Cached once, because values() returns a new array on every call.
     */
    private static final Language[] VALUES = values();

    private final String key;
    private final String label;

    Language(String key, String label) {
        this.key = key;
        this.label = label;
    }

    /** The saved spelling of this language, so a saved word maps back to the enum it came from. */
    public String key() {
        return key;
    }

    /** The name of the language, in the language. */
    public String label() {
        return label;
    }

    /** The resource file holding this language's text. */
    public String code() {
        // AUTO reads the English file, since it has none of its own.
        return this == AUTO ? ENGLISH.key : key;
    }

    /** The next language in the cycler, wrapping from the last back to automatic. */
    public Language next() {
        // Wraps by ordinal, so the declaration order is the cycler order; after JAPANESE comes
        // AUTO.
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    /** The language a saved word names, or {@code null} for a word we do not know. */
    public static Language byKeyOrNull(String saved) {
        if (saved == null) {
            return null;
        }
        String wanted = saved.trim().toLowerCase(Locale.ROOT);
        for (Language language : VALUES) {
            if (language.key.equals(wanted)) {
                return language;
            }
        }
        return null;
    }

    /**
     * Like byKeyOrNull, but an unknown or null word gives AUTO instead of null.
     */
    public static Language byKey(String saved) {
        if (saved != null) {
            String wanted = saved.trim().toLowerCase(Locale.ROOT);
            for (Language language : VALUES) {
                if (language.key.equals(wanted)) {
                    return language;
                }
            }
        }
        return AUTO;
    }

    /**
     * The language a player's game is in, from the {@code en_us}-style code they play with.
     *
     * <p>The family is enough: a French client that is not {@code fr_fr} is still a French
     * client.
     */
    public static Language ofGameCode(String code) {
        if (code == null || code.isBlank()) {
            return ENGLISH;
        }
        // Only the part before the first underscore counts: "fr_ca" gives "fr", which matches
        // FRENCH's "fr_fr".
        String family = code.toLowerCase(Locale.ROOT).split("_")[0];
        for (Language language : VALUES) {
            // startsWith takes the first match in declaration order, so two languages in one
            // family would resolve to the earlier one.
            if (language != AUTO && language.key.startsWith(family)) {
                return language;
            }
        }
        return ENGLISH;
    }

    /** Every language, automatic included, in cycler order. */
    public static Language[] all() {
        return VALUES;
    }

    /**
     * Sent by ordinal, so reordering the constants changes the wire format; an out-of-range id
     * reads as AUTO.
     */
    public static final StreamCodec<ByteBuf, Language> STREAM_CODEC =
            ByteBufCodecs.idMapper(id -> id >= 0 && id < VALUES.length ? VALUES[id] : AUTO, Enum::ordinal);
}
