/*
 * Packet a client sends to report its mod version. The compact constructor strips the value, and
 * the codec caps it at MAX_LENGTH characters.
 */
package dev.torrato.hardcorecreative.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * What a client tells the server about itself: the mod version it is running.
 */
public record ClientHelloPayload(String version) implements CustomPacketPayload {

    /** Longest version string the codec accepts. */
    public static final int MAX_LENGTH = 32;

    public static final Type<ClientHelloPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hardcorecreative", "client_hello"));

    /**
     * stringUtf8(MAX_LENGTH) fails on a longer string when encoding or decoding. ManagedPlayer
     * reuses the same limit for clientVersion.
     */
    public static final StreamCodec<ByteBuf, ClientHelloPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(MAX_LENGTH), ClientHelloPayload::version,
            ClientHelloPayload::new);

    public ClientHelloPayload {
        // Runs on decode as well as on construction. A null becomes "", and " 1.2 " becomes "1.2".
        // The cap therefore applies to the stripped text.
        version = version == null ? "" : version.strip();
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
