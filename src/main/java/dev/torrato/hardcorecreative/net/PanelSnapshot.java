package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.WorldSetup;
import dev.torrato.hardcorecreative.data.AuthorizedPlayersSavedData;
import dev.torrato.hardcorecreative.data.PlayerCreativeState;
import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.inventory.ExtraInventorySavedData;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;
import dev.torrato.hardcorecreative.util.LogUtils;
import dev.torrato.hardcorecreative.util.ModeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Builds the panel's live data straight from the server's state.
 */
public final class PanelSnapshot {
    private PanelSnapshot() {
    }

    /**
     * Builds one sync frame for a single viewer: the log and permission bits depend on that
     * viewer's rank, so a frame built for one player must not be sent to another.
     */
    public static PanelSyncPayload of(ServerPlayer viewer, boolean open) {
        MinecraftServer server = viewer.level().getServer();
        Rank rank = RankService.rankOf(viewer);

        // Every permission is tested against the rank here so the client gets a bit set and never
        // has to apply rank rules itself.
        EnumSet<RankPermission> granted = EnumSet.noneOf(RankPermission.class);
        for (RankPermission permission : RankPermission.values()) {
            if (RankService.allows(rank, permission)) {
                granted.add(permission);
            }
        }

        String ownerName = WorldOwnerSavedData.get(server).ownerNames();
        // The log is sent only with VIEW_LOG; without it the list is empty, not absent, so the
        // codec always sees a list.
        List<LogEntry> log = granted.contains(RankPermission.VIEW_LOG)
                ? ActionLog.recent(PanelSyncPayload.MAX_LOG)
                : List.of();

        return new PanelSyncPayload(
                ModConfig.current(), rank, PanelSyncPayload.pack(granted),
                ownerName, ServerKind.of(server),
                (server.isDedicatedServer() || server.isPublished()) ? server.getPort() : 0, open,
                ActionLog.isFollowing(viewer.getUUID()),
                WorldSetup.needsSetup(server),
                collectPlayers(server), log);
    }

    /**
     * Gathers everyone the panel lets you manage: players online <i>and</i>,
     * when enabled, players offline but remembered by the server. A remembered
     * player has no live entity, so its creative state comes from the stored
     * creative state.
     */
    public static List<ManagedPlayer> collectPlayers(MinecraftServer server) {
        AuthorizedPlayersSavedData authorized = AuthorizedPlayersSavedData.get(server);
        PlayerCreativeState creativeState = PlayerCreativeState.get(server);
        ExtraInventorySavedData extraSlots = ExtraInventorySavedData.get(server);
        PlayerRanksSavedData ranks = PlayerRanksSavedData.get(server);
        PermissionService service = PermissionService.get();
        boolean includeOffline = ModConfig.is(Setting.SHOW_OFFLINE_PLAYERS);

        // Ordered map so online players keep their list order and show first.
        Map<UUID, String> known = new LinkedHashMap<>();
        // Online players go in first so that their live names win over stored names in the
        // putIfAbsent calls below.
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            known.put(online.getUUID(), online.getGameProfile().name());
        }
        // Offline entries come from the authorized list and the rank records.
        if (includeOffline) {
            for (AuthorizedPlayersSavedData.AuthorizedEntry entry : authorized.entries()) {
                // putIfAbsent keeps the first name seen for a uuid, so an online name beats an
                // authorized entry, which in turn beats a rank record.
                known.putIfAbsent(entry.uuid(), entry.name());
            }
            for (PlayerRanksSavedData.RankedPlayer entry : ranks.ranked()) {
                known.putIfAbsent(entry.uuid(), entry.name());
            }
        }

        List<ManagedPlayer> players = new ArrayList<>(known.size());
        for (Map.Entry<UUID, String> entry : known.entrySet()) {
            UUID uuid = entry.getKey();
            // Looked up again because the map holds names only; a null result means the row is
            // built from stored data.
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            boolean inCreative = online != null
                    ? ModeUtils.isCreative(online)
                    : creativeState.get(uuid).map(PlayerCreativeState.StateRecord::creativeRequested).orElse(false);
            players.add(new ManagedPlayer(
                    uuid,
                    entry.getValue(),
                    online != null,
                    RankService.rankOf(server, uuid),
                    service.isAuthorized(server, uuid),
                    inCreative,
                    extraSlots.isUnlocked(uuid) || service.hasExtraSlots(server, uuid),
                    // The exact game mode, named: "creative" alone cannot tell
                    // survival from adventure, so the panel labels the real mode.
                    online != null ? ModeUtils.modeName(online) : "offline",
                    // Build and version are only known for online players.
                    online != null ? ModNetworking.buildOf(online) : ClientBuild.UNKNOWN,
                    online != null ? ModNetworking.versionOf(online) : ""));
        }

        // Highest rank first; within a rank, online before offline, then by name.
        players.sort(Comparator
                .comparingInt((ManagedPlayer player) -> player.rank().level()).reversed()
                .thenComparing(Comparator.comparing(ManagedPlayer::online).reversed())
                .thenComparing(ManagedPlayer::name, String.CASE_INSENSITIVE_ORDER));

        // Cap the sync and say so rather than overflowing the payload's limit.
        if (players.size() > PanelSyncPayload.MAX_PLAYERS) {
            LogUtils.logger().warn("{} known players; the panel shows the first {}.",
                    players.size(), PanelSyncPayload.MAX_PLAYERS);
            // The sort runs before the cap, so the players dropped are the lowest-ranked ones. The
            // cap must not exceed MAX_PLAYERS, because the list codec in PanelSyncPayload uses
            // that same limit and would reject a longer list.
            return List.copyOf(players.subList(0, PanelSyncPayload.MAX_PLAYERS));
        }
        // Under the cap this list is still mutable and is not copied.
        return players;
    }

    /** The most recent name this server has for a player, online or not. */
    public static String nameOf(MinecraftServer server, UUID uuid) {
        // A live name comes first; stored lookups return the uuid string when they have no name,
        // so that value means "try the next source".
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getGameProfile().name();
        }
        String known = AuthorizedPlayersSavedData.get(server).getKnownName(uuid);
        if (!known.equals(uuid.toString())) {
            return known;
        }
        known = PlayerRanksSavedData.get(server).getKnownName(uuid);
        // If every source misses, the result is whatever ExtraInventorySavedData returns, which
        // may be the uuid string.
        return known.equals(uuid.toString()) ? ExtraInventorySavedData.get(server).getKnownName(uuid) : known;
    }
}
