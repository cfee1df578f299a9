package dev.torrato.hardcorecreative.permission;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.ServerContext;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.ServerOpListEntry;

/**
 * This class decides who is who and what each rank may do: rank resolution, world ownership, and the config flags
 * that narrow what each rank is granted.
 */
public final class RankService {

    private RankService() {
    }

    /** Rank of an online player, including ownership and operator state. */
    public static Rank rankOf(ServerPlayer player) {
        MinecraftServer server = player == null ? null : player.level().getServer();
        if (server == null) {
            return Rank.MEMBER;
        }
        // Ownership is checked before stored rank, and resolveOwner may seat this player as owner
        // as a side effect of asking for a rank.
        if (resolveOwner(player)) {
            return Rank.OWNER;
        }
        return atLeastOperatorRank(server, player.getUUID(), PlayerRanksSavedData.get(server).rank(player.getUUID()));
    }

    /** Rank of any player from persisted state, used for offline targets. */
    public static Rank rankOf(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return Rank.MEMBER;
        }
        // Offline lookups only read the owner record and never claim a vacant seat, so they can
        // report a lower rank than rankOf(ServerPlayer) would for the same account.
        if (WorldOwnerSavedData.get(server).isOwner(uuid)) {
            return Rank.OWNER;
        }
        return atLeastOperatorRank(server, uuid, PlayerRanksSavedData.get(server).rank(uuid));
    }

    /**
     * Applies {@link Setting#OPS_ARE_ADMINS}: an operator's stored rank cannot be lower than admin. Ranks at or above
     * admin are never changed by operator status.
     */
    private static Rank atLeastOperatorRank(MinecraftServer server, UUID uuid, Rank stored) {
        // Ranks at or above admin return unchanged, so operator status only ever raises a lower
        // rank to admin and never lowers anything.
        if (!ModConfig.is(Setting.OPS_ARE_ADMINS) || stored.isAtLeast(Rank.ADMIN)) {
            return stored;
        }
        return isOperator(server, uuid) ? Rank.ADMIN : stored;
    }

    /** Whether this account appears anywhere in the vanilla operator list. */
    public static boolean isOperator(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return false;
        }
        // Linear scan matching by UUID only; an entry with no user never matches, and an empty
        // list yields false.
        for (ServerOpListEntry entry : server.getPlayerList().getOps().getEntries()) {
            NameAndId user = entry.getUser();
            if (user != null && uuid.equals(user.id())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a player may do something, per their rank and the config flags. */
    public static boolean can(ServerPlayer player, RankPermission permission) {
        return allows(rankOf(player), permission);
    }

    /** Whether any player may do something, per persisted state and config, for offline targets. */
    public static boolean can(MinecraftServer server, UUID uuid, RankPermission permission) {
        return allows(rankOf(server, uuid), permission);
    }

    /**
     * The flag-to-rank decision for a rank alone, shared by {@link #can(ServerPlayer, RankPermission)} and
     * {@link #can(MinecraftServer, UUID, RankPermission)}.
     */
    public static boolean allows(Rank rank, RankPermission permission) {
        // Opening the panel has its own gate; owners pass every other granted permission regardless of flags.
        return permission == RankPermission.OPEN_PANEL ? mayOpenPanel(rank) : rank.grants(permission) && (rank == Rank.OWNER || switch (permission) {
            // The VIP and moderator exceptions only narrow what rank.grants already allowed; a
            // flag can never add a permission the rank lacks.
            case USE_CREATIVE -> rank != Rank.VIP || ModConfig.is(Setting.VIP_CAN_USE_CREATIVE);
            case EXTRA_SLOTS -> rank != Rank.VIP || ModConfig.is(Setting.EXTRA_SLOTS_FOR_VIP);
            case MANAGE_PLAYERS -> rank != Rank.MODERATOR || ModConfig.is(Setting.MODERATOR_CAN_GRANT);
            // No rank exception here, so every non-owner rank granted this permission depends on
            // this one flag.
            case MANAGE_SETTINGS -> ModConfig.is(Setting.ADMIN_CAN_EDIT_SETTINGS);
            // Managing the server is the owner's alone.
            case MANAGE_SERVER -> false;
            // Permissions without a case here are decided by rank.grants alone.
            default -> true;
        });
    }

    /**
     * Whether this rank may open the panel: owners always, anyone when the LAN guest dashboard is on and the world is
     * shared, VIPs via their own flag or the minimum rank, everyone else against the minimum rank.
     */
    private static boolean mayOpenPanel(Rank rank) {
        if (rank == Rank.OWNER) {
            return true;
        }
        // The guest dashboard check comes before the grant check, so it opens the panel even for
        // ranks that are not granted OPEN_PANEL.
        if (ModConfig.is(Setting.LAN_GUEST_DASHBOARD) && ServerContext.isShared()) {
            return true;
        }
        if (!rank.grants(RankPermission.OPEN_PANEL)) {
            return false;
        }
        // A VIP below the minimum rank still passes when its own flag is on, while a VIP at or
        // above the minimum passes regardless of the flag.
        return rank == Rank.VIP
               ? ModConfig.is(Setting.VIP_CAN_OPEN_PANEL) || rank.isAtLeast(ModConfig.panelMinimumRank())
               : rank.isAtLeast(ModConfig.panelMinimumRank());
    }

    /** Whether this rank may switch game modes, with the setting folded in for the moderator exception. */
    public static boolean mayChangeGameMode(Rank rank) {
        // Moderators who may not manage players are refused here before the game mode flag is even
        // consulted.
        if (!allows(rank, RankPermission.MANAGE_PLAYERS)) {
            return false;
        }
        return rank != Rank.MODERATOR || ModConfig.is(Setting.MODERATOR_CAN_SET_MODE);
    }

    /** Whether this rank may change the given setting, per the permission that setting requires. */
    public static boolean mayEdit(Rank rank, Setting setting) {
        return allows(rank, setting.required());
    }

    /** Who may hand the world to a successor. */
    public static boolean mayTransferOwnership(Rank rank) {
        // The lock refuses every rank, owners included.
        if (ModConfig.is(Setting.LOCK_OWNER_SEAT)) {
            return false;
        }
        return rank == Rank.OWNER || (rank == Rank.ADMIN && ModConfig.is(Setting.ADMIN_CAN_TRANSFER_OWNER));
    }

    /**
     * Changes another player's persisted rank. Promoting someone to owner and touching an owner are refused: ownership
     * changes hands through the owner command instead. Returns a refusal message, or {@code null} on success.
     */
    public static String setRank(ServerPlayer actor, UUID target, String targetName, Rank wanted) {
        MinecraftServer server = actor.level().getServer();
        if (server == null) {
            return "This world has no server.";
        }
        // Checked before any rank lookup, so nobody can change their own rank, not even an owner.
        if (actor.getUUID().equals(target)) {
            return "You cannot change your own rank.";
        }
        Rank actorRank = rankOf(actor);
        // The target is read from persisted state, so an online target's configured-owner match is
        // not applied here.
        Rank currentRank = rankOf(server, target);
        // Ownership is never assigned or taken away as a rank.
        if (wanted == Rank.OWNER || currentRank == Rank.OWNER) {
            return "Ownership is transferred with /hccreative owner set, not assigned as a rank.";
        }
        // The actor must outrank both the target's current rank and the wanted one.
        if (!actorRank.mayAssign(currentRank, wanted)) {
            return "You can only set ranks below your own, on players below your own.";
        }
        // Checked after the permission test, so a no-op request reports a refusal if the actor
        // could not have made it anyway.
        if (currentRank == wanted) {
            return targetName + " is already " + wanted.label() + ".";
        }
        // The rank is stored before the log entries and the announcement, so the change stands
        // even if messaging fails.
        PlayerRanksSavedData.get(server).setRank(target, targetName, wanted);
        LogUtils.debug("{} set {} to {}", actor.getGameProfile().name(), targetName, wanted.name());
        ActionLog.rank(actor.getGameProfile().name(), targetName, wanted.label());
        // Announce to everyone, or tell only the target if they are online.
        if (ModConfig.is(Setting.ANNOUNCE_RANK_CHANGES)) {
            server.getPlayerList().broadcastSystemMessage(Component.literal(targetName + " is now ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(wanted.label()).withStyle(wanted.chatColour())), false);
        } else {
            // An offline target gets no message; they see the new rank next time it is checked.
            ServerPlayer online = server.getPlayerList().getPlayer(target);
            if (online != null) {
                online.sendSystemMessage(Component.literal("You are now ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(wanted.label()).withStyle(wanted.chatColour())));
            }
        }
        return null;
    }

    /**
     * Gives a rank to anyone joining for the first time: the config's default rank on a dedicated server, the LAN
     * guest rank otherwise. Returning players keep whatever they were given. Owners need no stored rank.
     */
    public static void applyDefaultRank(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Owners get no stored rank on arrival, but resolveOwner may seat a claimant here as a
        // side effect.
        if (server == null || resolveOwner(player)) {
            return;
        }
        PlayerRanksSavedData ranks = PlayerRanksSavedData.get(server);
        UUID uuid = player.getUUID();
        String name = player.getGameProfile().name();
        // Seen before: keep the rank they were given, only refresh the remembered name.
        if (ranks.hasEntry(uuid)) {
            ranks.rememberName(uuid, name);
            return;
        }
        // A dedicated server uses the default rank; LAN-opened and singleplayer worlds use the LAN
        // guest rank.
        Rank starting = server.isDedicatedServer() ? ModConfig.defaultRank() : ModConfig.lanGuestRank();
        ranks.setRank(uuid, name, starting);
        LogUtils.debug("{} joined for the first time and starts as {}", name, starting.name());
        ActionLog.rank("server", name, starting.label() + " on arrival");
    }

    /**
     * Whether this account owns the world right now, seating it first if it matches the configured owner or may
     * claim a vacant seat under the configured owner mode.
     */
    public static boolean resolveOwner(ServerPlayer player) {
        MinecraftServer server = player == null ? null : player.level().getServer();
        if (server == null) {
            return false;
        }
        WorldOwnerSavedData ownerData = WorldOwnerSavedData.get(server);
        ModSettings settings = ModConfig.current();
        UUID uuid = player.getUUID();

        // A configured owner is authoritative: a matching player is seated as owner.
        if (settings.hasConfiguredServerOwner()) {
            // A configured owner blocks all claiming; a non-matching player is owner only if
            // already seated.
            if (!matchesConfiguredOwner(player, settings)) {
                return ownerData.isOwner(uuid);
            }
            if (!ownerData.isOwner(uuid)) {
                LogUtils.logger().info("{} matches the configured server owner and now owns this world.",
                        player.getGameProfile().name());
                ownerData.setOwner(player.getGameProfile());
                ActionLog.owner("config", player.getGameProfile().name(), "pinned owner");
            }
            return true;
        }

        // No configured owner: claim a vacant seat, by the configured mode.
        if (!ownerData.hasOwner() && mayClaim(server, player, settings.ownerMode())) {
            ownerData.setOwner(player.getGameProfile());
            LogUtils.logger().info("{} claimed this world under owner mode {}.",
                    player.getGameProfile().name(), settings.ownerMode().name());
            ActionLog.owner(player.getGameProfile().name(), "", "claimed (" + settings.ownerMode().label() + ")");
        }
        return ownerData.isOwner(uuid);
    }

    /**
     * Whether this account may take the vacant owner seat in the given mode. The singleplayer host always can.
     */
    private static boolean mayClaim(MinecraftServer server, ServerPlayer player, OwnerMode mode) {
        // The singleplayer host can claim in every mode, PINNED included.
        if (isSingleplayerHost(player)) {
            return true;
        }
        return switch (mode) {
            // On a dedicated server, the sole operator may claim, or anyone when there are no operators.
            case AUTO -> server.isDedicatedServer()
                    && (isSoleOperator(server, player.getUUID()) || !hasAnyOperator(server));
            case FIRST_JOIN -> true;
            case OPERATOR -> isOperator(server, player.getUUID());
            case PINNED -> false;
        };
    }

    /** Whether this account is the server's only operator. */
    private static boolean isSoleOperator(MinecraftServer server, UUID uuid) {
        // True only when the list holds exactly one entry and that entry is this account.
        return server.getPlayerList().getOps().getEntries().size() == 1 && isOperator(server, uuid);
    }

    /** Whether the server has any operator at all. */
    private static boolean hasAnyOperator(MinecraftServer server) {
        return !server.getPlayerList().getOps().getEntries().isEmpty();
    }

    /**
     * Applies the configured {@code serverOwnerUuid}, seating that account as owner even when it is not online.
     */
    public static void reconcileConfiguredOwner(MinecraftServer server) {
        ModSettings settings = ModConfig.current();
        // A blank UUID does nothing here even when a configured owner name exists; name-only
        // matching happens on join in resolveOwner.
        if (server == null || settings.serverOwnerUuid().isBlank()) {
            return;
        }
        UUID configured;
        try {
            configured = UUID.fromString(settings.serverOwnerUuid());
        } catch (IllegalArgumentException exception) {
            LogUtils.logger().warn("serverOwnerUuid is not a UUID: {}", settings.serverOwnerUuid());
            return;
        }
        WorldOwnerSavedData ownerData = WorldOwnerSavedData.get(server);
        // Only writes when the configured account is not already an owner, so repeated calls
        // change nothing.
        if (!ownerData.isOwner(configured)) {
            LogUtils.logger().info("Ownership of this world moves to the configured serverOwnerUuid {}.", configured);
            ownerData.setOwner(configured, settings.serverOwnerName());
        }
    }

    /**
     * Transfers world ownership to another account. The new owner's stored rank is set to admin as well.
     */
    public static void transferOwnership(MinecraftServer server, UUID uuid, String name) {
        // The previous owners are left as admin, as the owner command tells whoever moved it.
        for (WorldOwnerSavedData.Owner owner : WorldOwnerSavedData.get(server).owners()) {
            PlayerRanksSavedData.get(server).setRank(owner.uuid(), owner.name(), Rank.ADMIN);
        }
        WorldOwnerSavedData.get(server).setOwner(uuid, name);
        // The stored rank is also set to admin, so the account keeps admin rights if its ownership
        // is later removed.
        PlayerRanksSavedData.get(server).setRank(uuid, name, Rank.ADMIN);
        LogUtils.logger().info("{} now owns this world.", (name.isBlank() ? uuid.toString() : name));
    }

    /**
     * Adds a co-owner. Returns {@code true} if the account was added.
     */
    public static boolean addOwner(MinecraftServer server, UUID uuid, String name) {
        // A false return from addOwner, such as for an account that is already an owner, skips the
        // rank change and the log line.
        if (server == null || uuid == null || !WorldOwnerSavedData.get(server).addOwner(uuid, name)) {
            return false;
        }
        // The co-owner also keeps an admin rank on their own record.
        PlayerRanksSavedData.get(server).setRank(uuid, name, Rank.ADMIN);
        LogUtils.logger().info("{} now owns this world as well.", (name.isBlank() ? uuid.toString() : name));
        return true;
    }

    /**
     * Removes a co-owner. Returns {@code true} if the account was removed.
     */
    public static boolean removeOwner(MinecraftServer server, UUID uuid) {
        // The stored rank is left as it was, so a removed co-owner keeps the admin rank addOwner
        // stored for them.
        if (server == null || uuid == null || !WorldOwnerSavedData.get(server).removeOwner(uuid)) {
            return false;
        }
        LogUtils.logger().info("{} no longer owns this world.", uuid);
        return true;
    }

    /** Display names of this world's owners. */
    public static String ownerNames(MinecraftServer server) {
        return server == null ? "" : WorldOwnerSavedData.get(server).ownerNames();
    }

    /** Whether this player is the host of their own singleplayer world. */
    public static boolean isSingleplayerHost(ServerPlayer player) {
        MinecraftServer server = player == null ? null : player.level().getServer();
        return server != null && server.isSingleplayerOwner(new NameAndId(player.getGameProfile()));
    }

    /** Whether any owner is online. */
    public static boolean isOwnerOnline(MinecraftServer server) {
        if (server == null) {
            return false;
        }
        for (WorldOwnerSavedData.Owner owner : WorldOwnerSavedData.get(server).owners()) {
            if (server.getPlayerList().getPlayer(owner.uuid()) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether this account matches the configured serverOwnerUuid, or, when no UUID is configured, the configured
     * serverOwnerName.
     */
    public static boolean matchesConfiguredOwner(UUID uuid, String name) {
        ModSettings settings = ModConfig.current();
        if (uuid == null || !settings.hasConfiguredServerOwner()) {
            return false;
        }
        String configuredUuid = settings.serverOwnerUuid();
        if (!configuredUuid.isBlank()) {
            // When a UUID is configured, only the UUID is compared and the configured name is
            // ignored.
            return uuid.toString().equalsIgnoreCase(configuredUuid);
        }
        // Without a configured UUID, fall back to a case-insensitive name match.
        return name != null && name.toLowerCase(Locale.ROOT)
                .equals(settings.serverOwnerName().toLowerCase(Locale.ROOT));
    }

    /** Whether this player matches the configured server owner. */
    private static boolean matchesConfiguredOwner(ServerPlayer player, ModSettings settings) {
        return matchesConfiguredOwner(player.getUUID(), player.getGameProfile().name());
    }

}
