package dev.torrato.hardcorecreative.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client to server: the player asked for the panel.
 *
 * <p>{@link #fromKeybind} says whether the request came from the keybind or from the client
 * command. It grants nothing by itself.
 */
public record PanelRequestPayload(boolean fromKeybind) implements CustomPacketPayload {
    /** A request from the client command. */
    public static final PanelRequestPayload COMMAND = new PanelRequestPayload(false);

    /** A request from the keybind. */
    public static final PanelRequestPayload KEYBIND = new PanelRequestPayload(true);

    /**
     * The channel id must match on client and server or the request is not recognised.
     */
    public static final CustomPacketPayload.Type<PanelRequestPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("hardcorecreative", "panel_request"));

    /**
     * Only one boolean goes over the wire; the server still has to decide on its own whether the
     * sender may open the panel.
     */
    public static final StreamCodec<ByteBuf, PanelRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, PanelRequestPayload::fromKeybind,
            PanelRequestPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
