/*
 * One staff-panel row describing a player: identity, online state, rank, flags, game mode and
 * client build. It is sent as a ten-field composite codec. The compact constructor replaces a null
 * build with UNKNOWN and a null clientVersion with "". owner() and mismatched() derive from the
 * stored fields.
 */
package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.permission.Rank;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One row of the staff panel.
 *
 * @param build  see {@link ClientBuild}; {@code null} becomes {@link ClientBuild#UNKNOWN}.
 */
public record ManagedPlayer(UUID uuid, String name, boolean online, Rank rank, boolean authorized, boolean inCreative, boolean extraSlots, String gameMode, ClientBuild build, String clientVersion) {

    /**
     * The order of the pairs fixes the wire order, so both sides must list them alike.
     * clientVersion is capped at ClientHelloPayload.MAX_LENGTH, while name and gameMode use the
     * default string limit.
     */
    public static final StreamCodec<ByteBuf, ManagedPlayer> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, ManagedPlayer::uuid,
            ByteBufCodecs.STRING_UTF8, ManagedPlayer::name,
            ByteBufCodecs.BOOL, ManagedPlayer::online,
            Rank.STREAM_CODEC, ManagedPlayer::rank,
            ByteBufCodecs.BOOL, ManagedPlayer::authorized,
            ByteBufCodecs.BOOL, ManagedPlayer::inCreative,
            ByteBufCodecs.BOOL, ManagedPlayer::extraSlots,
            ByteBufCodecs.STRING_UTF8, ManagedPlayer::gameMode,
            ClientBuild.STREAM_CODEC, ManagedPlayer::build,
            ByteBufCodecs.stringUtf8(ClientHelloPayload.MAX_LENGTH), ManagedPlayer::clientVersion,
            ManagedPlayer::new);

    public ManagedPlayer {
        // Applies to decoded rows too, so build() never returns null. The other fields are not
        // checked.
        build = build == null ? ClientBuild.UNKNOWN : build;
        clientVersion = clientVersion == null ? "" : clientVersion;
    }

    public boolean owner() {
        // True only for the OWNER rank.
        return rank == Rank.OWNER;
    }

    /** Online and running a different build of the mod. */
    public boolean mismatched() {
        // An offline row whose build is DIFFERENT still yields false.
        return online && build == ClientBuild.DIFFERENT;
    }
}
