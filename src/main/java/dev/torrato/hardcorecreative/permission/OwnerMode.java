package dev.torrato.hardcorecreative.permission;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * How the server's owner is chosen.
 */
public enum OwnerMode {
    /** Detect from how the server is run; only falls back to "whoever joins first" when there is no obvious owner. */
    AUTO("Detect",
            "Host in singleplayer and LAN, the single operator on a dedicated server, otherwise the first player to join."),

    /** Whoever joins first. */
    FIRST_JOIN("First to join", "The first player to enter the world becomes its owner."),

    /** Only a player opped in the server console can ever become the owner; nobody takes it by joining. */
    OPERATOR("Operator only", "Only a player opped in the server console can become the owner."),

    /** Fixed by serverOwnerUuid in the config, or handed over from the server console. No auto-claim. */
    PINNED("Config only", "Nobody becomes the owner by joining. Set serverOwnerUuid, or transfer it from the server console.");

    /**
     * Cached once, since values() returns a fresh array on every call; byId, byName and next all
     * index this copy.
     */
    private static final OwnerMode[] VALUES = values();

    /**
     * Sent on the wire as the ordinal, so reordering or inserting constants changes what older
     * peers decode; unknown ids read back as AUTO.
     */
    public static final StreamCodec<ByteBuf, OwnerMode> STREAM_CODEC =
            ByteBufCodecs.idMapper(OwnerMode::byId, Enum::ordinal);

    private final String label;

    private final String description;

    OwnerMode(final String label, final String description) {
        this.label = label;
        this.description = description;
    }

    /**
     * The translation key for this mode's name, {@code ownermode.<value>}.
     */
    public String textKey() {
        // Built from the constant name with Locale.ROOT, so renaming a constant breaks its
        // translation keys and a Turkish default locale cannot alter the letters.
        return "ownermode." + this.name().toLowerCase(Locale.ROOT);
    }

    /** The one-line description's translation key, {@code ownermode.<value>.desc}. */
    public String descriptionKey() {
        return this.textKey() + ".desc";
    }

    /** The English name. */
    public String label() {
        return this.label;
    }

    /** The English one-liner. */
    public String description() {
        return this.description;
    }

    /** The mode at this ordinal, or {@link #AUTO} when out of range. */
    public static OwnerMode byId(final int id) {
        // Negative or too-large ids fall back to AUTO instead of throwing.
        return id >= 0 && id < VALUES.length ? VALUES[id] : AUTO;
    }

    /** Resolves a mode by name, accepting the same loose forms as {@link Rank#byName(String)}. */
    public static OwnerMode byName(final String name) {
        if (name == null) return null;
        // Only surrounding spaces and letter case are forgiven; "first join" with a space does not
        // match FIRST_JOIN and gives null.
        final String wanted = name.trim().toUpperCase(Locale.ROOT);
        for (final OwnerMode mode : VALUES) {
            if (mode.name().equals(wanted)) return mode;
        }
        return null;
    }

    /** The next mode in the set, wrapping around. */
    public OwnerMode next() {
        // Cycles AUTO, FIRST_JOIN, OPERATOR, PINNED, then back to AUTO.
        return VALUES[(this.ordinal() + 1) % VALUES.length];
    }
}
