/*
 * Carries the server's view of the panel to a client: the settings, the viewer's rank and
 * permissions, owner name, server kind, LAN port, three flags, the player rows and recent log
 * entries. Permissions travel as one int built by pack and read by can, one bit per RankPermission
 * ordinal, so both sides must share that enum's order. STREAM_CODEC writes the components in
 * declaration order and caps both lists by the constants below. PanelSnapshot.of fills it and
 * trims the player list to MAX_PLAYERS before sending.
 */
package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Set;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * viewerPermissions is a pack bitmask, and PanelSnapshot.of sets lanPort to 0 unless the server is
 * dedicated or opened to LAN.
 */
public record PanelSyncPayload(
        ModSettings settings,
        Rank viewerRank,
        int viewerPermissions,
        String ownerName,
        ServerKind serverKind,
        int lanPort,
        boolean open,
        boolean following,
        boolean needsSetup,
        // Online and offline players together; each row knows which it is.
        List<ManagedPlayer> players,
        // Recent entries only.
        List<LogEntry> log
) implements CustomPacketPayload {

    /**
     * These caps are the list codec limits below; PanelSnapshot requests at most MAX_LOG entries
     * and trims players to MAX_PLAYERS so the encoded lists stay within them.
     */
    public static final int MAX_LOG = 200;
    public static final int MAX_PLAYERS = 256;

    /** How many of the listed players are owners. */
    public int ownerCount() {
        // Counts rows whose owner() is true, so an owner cut off by the MAX_PLAYERS trim is not
        // counted.
        int owners = 0;
        for (ManagedPlayer player : players) {
            if (player.owner()) {
                owners++;
            }
        }
        return owners;
    }

    public boolean can(RankPermission permission) {
        // Tests one bit: a permission with ordinal 3 checks mask 8. Java masks int shift distances
        // to five bits, so the scheme only covers ordinals 0 to 31.
        return (viewerPermissions & (1 << permission.ordinal())) != 0;
    }

    public static int pack(Set<RankPermission> permissions) {
        // Example: ordinals 0 and 2 give 0b101, which is 5; an empty set gives 0, and then can is
        // false for every permission.
        int bits = 0;
        for (RankPermission permission : permissions) {
            bits |= 1 << permission.ordinal();
        }
        return bits;
    }

    public static final CustomPacketPayload.Type<PanelSyncPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("hardcorecreative", "panel_sync"));

    /**
     * Decoding reads fields in this same order and hands them to the canonical constructor, so the
     * list here must match the record components.
     */
    public static final StreamCodec<ByteBuf, PanelSyncPayload> STREAM_CODEC = StreamCodec.composite(
            SettingsCodec.INSTANCE, PanelSyncPayload::settings,
            Rank.STREAM_CODEC, PanelSyncPayload::viewerRank,
            ByteBufCodecs.VAR_INT, PanelSyncPayload::viewerPermissions,
            ByteBufCodecs.STRING_UTF8, PanelSyncPayload::ownerName,
            ServerKind.STREAM_CODEC, PanelSyncPayload::serverKind,
            ByteBufCodecs.VAR_INT, PanelSyncPayload::lanPort,
            ByteBufCodecs.BOOL, PanelSyncPayload::open,
            ByteBufCodecs.BOOL, PanelSyncPayload::following,
            ByteBufCodecs.BOOL, PanelSyncPayload::needsSetup,
            ManagedPlayer.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_PLAYERS)), PanelSyncPayload::players,
            LogEntry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_LOG)), PanelSyncPayload::log,
            PanelSyncPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
