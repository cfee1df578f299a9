/*
 * Lists the four ways the log can decide to write its file, each carrying a settings-file key, a
 * label and a description. byName reads a saved word, accepting either the key or the constant
 * name, trimmed and case-insensitive, and returns null when nothing matches. byId and STREAM_CODEC
 * send a policy by ordinal, so the constant order here is what a received id means.
 */
package dev.torrato.hardcorecreative.log;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * How the log decides it is time to write to the file.
 *
 * <p>Each policy carries its label and a description of what it does.
 */
public enum LogPolicy {
    MANUAL("manual", "Only when asked",
            "Nothing reaches the file until you ask, with /hccreative log save or the Write button. The log still fills up in memory and is still readable in game."),

    EVENT("event", "Every few actions",
            "Writes once enough actions have piled up. A quiet world rarely touches the disk; a busy one writes in batches rather than once per click."),

    TIME("time", "On a timer",
            "Writes every so many seconds, and only if something happened in between. Predictable, which is what you want if anything else is reading the file."),

    ALWAYS("always", "As it happens",
            "Each action reaches the disk before the next one starts. Nothing is lost if the server is killed, and you pay a write per action for that.");

    private static final LogPolicy[] VALUES = values();

    private final String key;
    private final String label;
    private final String description;

    LogPolicy(String key, String label, String description) {
        this.key = key;
        this.label = label;
        this.description = description;
    }

    /** The word the settings file uses. */
    public String key() {
        return key;
    }

    /** The language key for this policy's text. */
    public String textKey() {
        // Built from the constant name, so TIME gives "policy.time".
        return "policy." + name().toLowerCase(Locale.ROOT);
    }

    public String label() {
        return label;
    }

    public String description() {
        return description;
    }

    /** Whether this policy ever writes on its own. */
    public boolean automatic() {
        // MANUAL is the only policy that waits to be asked; the other three all count as
        // automatic.
        return this != MANUAL;
    }

    public static LogPolicy byId(int id) {
        // An id outside the constants, such as a negative one, decodes as EVENT instead of
        // failing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : EVENT;
    }

    public static LogPolicy byName(String name) {
        String wanted = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        for (LogPolicy policy : VALUES) {
            // Both spellings are accepted, so "Always" and "ALWAYS" both give ALWAYS, and a null
            // name is treated as empty and matches nothing.
            if (policy.key.equals(wanted) || policy.name().toLowerCase(Locale.ROOT).equals(wanted)) {
                return policy;
            }
        }
        return null;
    }

    public static final StreamCodec<ByteBuf, LogPolicy> STREAM_CODEC =
            ByteBufCodecs.idMapper(LogPolicy::byId, LogPolicy::ordinal);
}
