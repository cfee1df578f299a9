package dev.torrato.hardcorecreative.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * How a player's client compares with the server's build of the mod.
 */
public enum ClientBuild {

    /**
     * The constants are sent by ordinal, so new ones must go at the end.
     */
    VANILLA("Vanilla client"),
    SAME(""),
    DIFFERENT("Different version"),
    UNKNOWN("");

    /** Sent as the ordinal; an id outside the known range reads as {@link #UNKNOWN}. */
    public static final StreamCodec<ByteBuf, ClientBuild> STREAM_CODEC = ByteBufCodecs.idMapper(
            id -> id >= 0 && id < values().length ? values()[id] : UNKNOWN,
            ClientBuild::ordinal);

    /**
     * Empty for SAME and UNKNOWN, which show no text.
     */
    private final String label;

    ClientBuild(final String label) {
        this.label = label;
    }

    /** Display text, empty when there is nothing to show. */
    public String label() {
        return label;
    }
}
