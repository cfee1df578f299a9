package dev.torrato.hardcorecreative.i18n;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.torrato.hardcorecreative.HardcoreCreativeMod;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.network.chat.Component;

/**
 * The player-facing text of the mod, in one language.
 *
 * <p>Every string is looked up by key. Missing text falls back to English, then to the key
 * itself, so an untranslated label shows up as its key rather than failing.
 *
 * <p>Each language is read from its own JSON file; the languages are listed in {@link Language}.
 */
public final class Lang {
    private static final String PATH = "/assets/hardcorecreative/lang/";

    private static final Map<Language, Lang> LOADED = new ConcurrentHashMap<>();
    private static final Set<String> REPORTED = new CopyOnWriteArraySet<>();

    /**
     * Starts as English, so text looked up before any call to use() still resolves.
     */
    private static volatile Lang active = of(Language.ENGLISH);

    private final Language language;
    private final Map<String, String> strings;
    private final Map<String, Component> components = new ConcurrentHashMap<>();

    private Lang(Language language, Map<String, String> strings) {
        this.language = language;
        this.strings = strings;
    }

    /** A language, loaded once and kept. A missing file gives an empty table. */
    public static Lang of(Language wanted) {
        // AUTO has no file of its own, so it is cached and loaded as English; null does the same.
        Language language = wanted == null || wanted == Language.AUTO ? Language.ENGLISH : wanted;
        // computeIfAbsent loads each language at most once; a failed load is cached as an empty
        // table and is not retried.
        return LOADED.computeIfAbsent(language, Lang::load);
    }

    public static Lang english() {
        return of(Language.ENGLISH);
    }

    /** The language in use right now. */
    public static Lang active() {
        return active;
    }

    /** Picks the active language from the preference and the game's own language code. */
    public static void use(Language chosen, String gameCode) {
        // AUTO is resolved here against the game code; an explicit choice ignores the game code.
        Language resolved = chosen == Language.AUTO ? Language.ofGameCode(gameCode) : chosen;
        active = of(resolved);
    }

    public Language language() {
        return language;
    }

    /** The text for a key, cached. */
    public Component text(String key) {
        // Only the unformatted text is cached per key; a missing key caches its fallback, so a
        // file loaded later would not replace it.
        return components.computeIfAbsent(key, k -> Component.literal(raw(k)));
    }

    public Component text(String key, Object... args) {
        // Formatted text depends on the arguments, so it is built fresh each call and never
        // cached.
        return Component.literal(format(key, args));
    }

    /** The raw string, or {@code null} when neither this language nor English has it. */
    public String rawOrNull(String key) {
        String here = strings.get(key);
        if (here != null) {
            return here;
        }
        // English itself has no further fallback, which keeps an English lookup from asking itself
        // again.
        return language == Language.ENGLISH ? null : english().strings.get(key);
    }

    /** The raw string for a key. Missing falls back to English, then to the key itself - and reports once. */
    public String raw(String key) {
        String here = strings.get(key);
        if (here != null) {
            return here;
        }
        if (language != Language.ENGLISH) {
            String english = english().strings.get(key);
            if (english != null) {
                return english;
            }
        }
        // REPORTED is shared by every language, so a key missing everywhere warns once per run,
        // not once per language.
        if (REPORTED.add(key)) {
            HardcoreCreativeMod.LOGGER.warn("No text for {} in {} or English.", key, language.key());
        }
        return key;
    }

    /** A formatted key. A pattern that does not fit its arguments is returned unformatted. */
    public String format(String key, Object... args) {
        String raw = raw(key);
        try {
            // String.format throws on a pattern that does not fit its arguments, for example "%d"
            // given a string; that case lands in the catch.
            return String.format(raw, args);
        } catch (RuntimeException ex) {
            // The "#format" suffix keeps a format warning apart from a missing-key warning for the
            // same key.
            if (REPORTED.add(key + "#format")) {
                HardcoreCreativeMod.LOGGER.warn("{} does not fit its arguments in {}.", key, language.key());
            }
            return raw;
        }
    }

    private static Lang load(Language language) {
        Map<String, String> strings = new HashMap<>();
        String file = PATH + language.code() + ".json";
        try (InputStream in = Lang.class.getResourceAsStream(file)) {
            if (in == null) {
                HardcoreCreativeMod.LOGGER.error("Language file {} is not in the jar.", file);
            } else {
                read(in, strings);
            }
        } catch (Exception ex) {
            HardcoreCreativeMod.LOGGER.error("Could not read {}: {}", file, ex.toString());
        }
        // The table is copied into an immutable map, so lookups need no locking.
        return new Lang(language, Map.copyOf(strings));
    }

    private static void read(InputStream in, Map<String, String> into) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // Nested objects and arrays are skipped; numbers and booleans are kept as their
                // string form.
                if (entry.getValue().isJsonPrimitive()) {
                    into.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (Exception ex) {
            HardcoreCreativeMod.LOGGER.error("Language file is not readable JSON: {}", ex.toString());
        }
    }
}
