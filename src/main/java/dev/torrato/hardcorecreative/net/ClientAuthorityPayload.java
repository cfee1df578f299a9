package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * What the server decides about a player: their rank, whether they are authorized, which
 * permissions they hold, and the panel key flag.
 */
public record ClientAuthorityPayload(Rank rank, boolean authorized, int permissions, boolean panelKey) implements CustomPacketPayload {

    /** No authority at all. */
    public static final ClientAuthorityPayload NONE = new ClientAuthorityPayload(Rank.MEMBER, false, 0, false);

    /**
     * The channel id must be the same on client and server, or the payload is not matched.
     */
    public static final Type<ClientAuthorityPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hardcorecreative", "client_authority"));

    /**
     * Field order here is the wire order; both sides must agree on it.
     */
    public static final StreamCodec<ByteBuf, ClientAuthorityPayload> STREAM_CODEC = StreamCodec.composite(
            Rank.STREAM_CODEC, ClientAuthorityPayload::rank,
            ByteBufCodecs.BOOL, ClientAuthorityPayload::authorized,
            ByteBufCodecs.VAR_INT, ClientAuthorityPayload::permissions,
            ByteBufCodecs.BOOL, ClientAuthorityPayload::panelKey,
            ClientAuthorityPayload::new);

    /** Whether the bit for the given permission is set, indexed by its ordinal. */
    public boolean can(final RankPermission permission) {
        // Bit n is the permission with ordinal n. Reordering RankPermission changes what existing
        // bit sets mean, and an int holds only ordinals 0 to 31.
        return (permissions & (1 << permission.ordinal())) != 0;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
