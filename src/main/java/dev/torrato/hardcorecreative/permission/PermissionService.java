package dev.torrato.hardcorecreative.permission;

import com.mojang.authlib.GameProfile;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.data.AuthorizedPlayersSavedData;
import dev.torrato.hardcorecreative.data.PlayerCreativeState;
import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.util.ModeUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.GameType;

/**
 * This class decides who may use creative and keeps game modes in line with it: the access settings, the
 * per-person grants, the mod's two command permissions, and the rules run at login, logout, respawn and on
 * every tick.
 *
 * <p>Rank and ownership questions go to {@link RankService}. The grants live in
 * {@link AuthorizedPlayersSavedData}, and whether each player wants creative in {@link PlayerCreativeState}.
 */
public final class PermissionService {

    /**
     * A single instance for the whole process. closedFor lives only in memory, so after a restart
     * every player counts as not yet seen under a closed world.
     */
    private static final PermissionService INSTANCE = new PermissionService();

    /**
     * Online players for whom creative was already closed when the tick last looked at them. Only the step
     * from open to closed takes creative away, so a mode given on purpose while it is closed stays.
     */
    private final Set<UUID> closedFor = new HashSet<>();

    private PermissionService() {
    }

    public static PermissionService get() {
        return INSTANCE;
    }

    /**
     * Whether a command source holds a node. A player answers for themselves; a source with no entity
     * holds {@link PermissionNode#COMMAND_OTHERS}, the console for good and a command block only until the
     * command itself turns it away.
     */
    public boolean has(CommandSourceStack source, PermissionNode node) {
        // This includes anything running as a player, such as execute as, which answers with that
        // player's nodes.
        if (source.getEntity() instanceof ServerPlayer player) {
            return has(player, node);
        }
        // Nothing but a player has creative commands of its own, and an entity that is not a player
        // acts on nobody.
        return node == PermissionNode.COMMAND_OTHERS && source.getEntity() == null;
    }

    /** Whether a player holds a node: their own commands follow authorization, acting on others their rank. */
    public boolean has(ServerPlayer player, PermissionNode node) {
        return switch (node) {
            case COMMAND_SELF -> isAuthorized(player);
            // Acting on others follows the rank alone, even while creative is closed for this
            // world.
            case COMMAND_OTHERS -> RankService.can(player, RankPermission.MANAGE_PLAYERS);
        };
    }

    /** Whether this source is the server console, or its remote twin: no entity, and the owner level. */
    public boolean isConsoleSource(CommandSourceStack source) {
        // Both parts are needed: a command block also has no entity, but it never runs at the
        // owner level.
        return source.getEntity() == null && source.permissions().hasPermission(Permissions.COMMANDS_OWNER);
    }

    /**
     * Whether this source is a command block, a command block minecart or a function: no player behind it,
     * and short of the console's owner level.
     */
    public boolean isCommandBlockSource(CommandSourceStack source) {
        // The level, not the name, tells them apart: a command block can be renamed "Server", but it
        // never runs at the owner level.
        return !(source.getEntity() instanceof ServerPlayer)
                && !source.permissions().hasPermission(Permissions.COMMANDS_OWNER);
    }

    /** Whether this player owns the world right now, seating them first when they may claim it. */
    public boolean isWorldOwner(ServerPlayer player) {
        return RankService.resolveOwner(player);
    }

    /**
     * Whether this player may use creative. Creative has to be open on this world first; then the
     * singleplayer host counts when {@link Setting#AUTO_AUTHORIZE_HOST} is on, as do owners, ranks that
     * carry creative, and players authorized one by one.
     */
    public boolean isAuthorized(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // No server, or creative closed, denies everyone, owners and the host included.
        if (server == null || closure(server) != null) {
            return false;
        }
        // Asked live rather than granted at login, so turning the setting off takes the host's access
        // with it.
        if (ModConfig.autoAuthorizeSingleplayerOwner() && RankService.isSingleplayerHost(player)) {
            return true;
        }
        // A rank that carries creative is enough on its own. Otherwise a one-by-one grant, or the
        // open default, is needed.
        return RankService.can(player, RankPermission.USE_CREATIVE) || granted(server, player.getUUID());
    }

    /** The same question for any player, from persisted state when they are offline. */
    public boolean isAuthorized(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return false;
        }
        // When the player is online, the live check is used, since only it can recognise the
        // singleplayer host.
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        // Only an online player can be the host, so they are asked the full question.
        if (online != null) {
            return isAuthorized(online);
        }
        // An offline player gets the same checks without the host rule.
        return closure(server) == null
                && (RankService.can(server, uuid, RankPermission.USE_CREATIVE) || granted(server, uuid));
    }

    /**
     * Whether a player has the extra slots without an explicit unlock: through their rank, or through
     * their authorization when {@link Setting#AUTO_GRANT_EXTRA_SLOTS} is on.
     */
    public boolean hasExtraSlots(MinecraftServer server, UUID uuid) {
        // && binds tighter than ||, so the setting only widens access through authorization. A
        // rank's slots count whatever the setting.
        return RankService.can(server, uuid, RankPermission.EXTRA_SLOTS)
                || ModConfig.is(Setting.AUTO_GRANT_EXTRA_SLOTS) && isAuthorized(server, uuid);
    }

    /** Authorizes a player one by one. Logging it is the caller's part. */
    public void grant(MinecraftServer server, GameProfile profile) {
        AuthorizedPlayersSavedData.get(server).grant(profile.id(), profile.name());
        // Sent at once, so an online player's client offers F3+F4 without a relog.
        resendPermissions(server, profile.id());
    }

    /**
     * Takes a one-by-one authorization back. Whether the player also leaves creative is the caller's
     * part, per {@link Setting#FORCE_SURVIVAL_ON_REVOKE}.
     */
    public void revoke(MinecraftServer server, UUID uuid) {
        AuthorizedPlayersSavedData.get(server).revoke(uuid);
        resendPermissions(server, uuid);
    }

    /** Records that a player should be in creative; an offline one is put there when they next join. */
    public void enableCreative(MinecraftServer server, GameProfile profile) {
        PlayerCreativeState.get(server).setCreativeRequested(profile.id(), true);
    }

    /** Records that a player should not be in creative; an offline one leaves it when they next join. */
    public void disableCreative(MinecraftServer server, GameProfile profile) {
        PlayerCreativeState.get(server).setCreativeRequested(profile.id(), false);
    }

    /**
     * Switches a player's own game mode, from {@code setmode} or the game mode switcher, the way the panel
     * switches somebody else's: adventure and spectator only under {@link Setting#ALLOW_OTHER_MODES}, the
     * wanted creative flag stored, the change made with its cause, and every panel refreshed.
     *
     * @return the text key of the refusal, or {@code null} when the mode was switched
     */
    public String switchOwnMode(ServerPlayer player, GameType mode, String cause) {
        // The refusal comes before anything is recorded, so a refused switch leaves both the wish
        // and the mode unchanged.
        if ((mode == GameType.ADVENTURE || mode == GameType.SPECTATOR) && !ModConfig.is(Setting.ALLOW_OTHER_MODES)) {
            return "command.setmode.othermodes";
        }
        MinecraftServer server = player.level().getServer();
        if (mode == GameType.CREATIVE) {
            // The wish is stored before the mode changes, so a logout right afterwards records the
            // same thing.
            enableCreative(server, player.getGameProfile());
        } else {
            disableCreative(server, player.getGameProfile());
        }
        // Applied under its cause, so the switch is logged like any other and enforce does not
        // take it back.
        ModeUtils.applyFrom(cause, () -> ModeUtils.applyMode(player, mode));
        ModNetworking.refreshEveryone(server);
        return null;
    }

    /**
     * Re-evaluates every online player after a rank, owner or settings change: the tick rule runs at once,
     * and each client is sent the permission level the change may have moved.
     */
    public void reapplyAll(MinecraftServer server) {
        // A copy, since the tick rule may change a player while the list is walked.
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            // The tick rule runs before the level is sent, so the client gets the level that
            // applies after any change of mode.
            enforce(player);
            server.getPlayerList().sendPlayerPermissionLevel(player);
        }
    }

    /**
     * Settles a player who just joined: their starting rank, a grant on their first join when
     * {@link Setting#GRANT_ON_FIRST_JOIN} is on, the owners told when {@link Setting#NOTIFY_OWNER_ON_JOIN}
     * is on, and their game mode.
     */
    public void onPlayerLogin(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        UUID uuid = player.getUUID();
        String name = player.getGameProfile().name();

        PlayerRanksSavedData ranks = PlayerRanksSavedData.get(server);
        // This must be read before applyDefaultRank, which is what creates the entry.
        boolean seenBefore = ranks.hasEntry(uuid);
        RankService.applyDefaultRank(player);
        // applyDefaultRank writes an entry only for someone it has never seen, so a fresh entry marks a
        // first join. Owners get no entry, and need no grant.
        if (!seenBefore && ranks.hasEntry(uuid) && ModConfig.is(Setting.GRANT_ON_FIRST_JOIN)) {
            // Granted before applyLoginMode and before the level is sent, so both see the new
            // grant.
            grant(server, player.getGameProfile());
            ActionLog.access("server", name, "granted on first join");
        }
        // The panel reads offline names from the grants first, so a renamed player is renamed there too.
        AuthorizedPlayersSavedData.get(server).rememberName(uuid, name);
        // Logged after the name is remembered, so the panel already shows the current name.
        ActionLog.session(name, "joined");

        if (ModConfig.is(Setting.NOTIFY_OWNER_ON_JOIN)) {
            // Vanilla already says who joined; this adds what they joined as.
            Component line = Component.literal(Lang.english().format("players.joined", name,
                    RankService.rankOf(player).label())).withStyle(ChatFormatting.GRAY);
            // Only online owners are told. An owner who is offline gets nothing later.
            for (WorldOwnerSavedData.Owner owner : WorldOwnerSavedData.get(server).owners()) {
                ServerPlayer online = server.getPlayerList().getPlayer(owner.uuid());
                // An owner is not told about their own arrival.
                if (online != null && !owner.uuid().equals(uuid)) {
                    online.sendSystemMessage(line);
                }
            }
        }

        // The mode is settled after the rank and grant, and before the level is sent.
        applyLoginMode(server, player);
        // The rank and grant settled above decide what vanilla lets them do, so their level is sent again.
        server.getPlayerList().sendPlayerPermissionLevel(player);
    }

    /** Records what a leaving player was left in, for their next login and for the panel meanwhile. */
    public void onPlayerLogout(ServerPlayer player) {
        // Forgotten, so the tick rule looks at them afresh when they come back.
        closedFor.remove(player.getUUID());
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        // Whatever mode they leave in becomes their wish, however they got it. Creative comes back
        // at login only under the auto-restore setting.
        PlayerCreativeState.get(server).setCreativeRequested(player.getUUID(), ModeUtils.isCreative(player));
        ActionLog.session(player.getGameProfile().name(), "left");
    }

    /**
     * A respawn keeps creative for a player who had it and is still authorized. Vanilla usually carries the
     * mode over by itself; this covers a respawn that does not.
     */
    public void onPlayerClone(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        // Authorization is checked on the new player, so a respawn after creative has closed stays
        // out of creative.
        if (ModeUtils.isCreative(oldPlayer) && !ModeUtils.isCreative(newPlayer) && isAuthorized(newPlayer)) {
            ModeUtils.applyMode(newPlayer, GameType.CREATIVE);
        }
    }

    public void onPlayerTick(ServerPlayer player) {
        // Runs every tick for every player, but enforce stops early unless creative has just
        // closed or reopened.
        enforce(player);
    }

    /**
     * The login rules for the game mode. {@link Setting#SURVIVAL_ON_LOGIN} wins over everything else;
     * otherwise the recorded wish is followed, creative coming back only under
     * {@link Setting#AUTO_RESTORE_CREATIVE} and while creative is open here.
     */
    private void applyLoginMode(MinecraftServer server, ServerPlayer player) {
        // Read once, before any change is made on login.
        boolean creative = ModeUtils.isCreative(player);
        if (ModConfig.is(Setting.SURVIVAL_ON_LOGIN)) {
            // Only creative is taken: a spectator stays one, which in hardcore is how a dead player stays
            // dead.
            if (creative) {
                ModeUtils.applyFrom("on login", () -> ModeUtils.applySurvival(player));
            }
            return;
        }
        Optional<PlayerCreativeState.StateRecord> state = PlayerCreativeState.get(server).get(player.getUUID());
        // Never recorded: the mode vanilla saved with the player stands.
        if (state.isEmpty()) {
            return;
        }
        // A recorded wish for creative does nothing on its own if the player is already in
        // creative.
        boolean wanted = state.get().creativeRequested();
        // Creative comes back only when all four conditions hold. Otherwise the mode saved with
        // the player stands.
        if (wanted && !creative && ModConfig.autoRestoreCreativeOnLogin() && closure(server) == null) {
            ModeUtils.applyFrom("on login", () -> ModeUtils.applyMode(player, GameType.CREATIVE));
        } else if (!wanted && creative) {
            // Taken out of creative while they were away.
            ModeUtils.applyFrom("on login", () -> ModeUtils.applySurvival(player));
        }
    }

    /**
     * The tick rule: when creative closes on this world, a player in creative goes back to survival and is
     * told why. Owners keep their mode, since the vanilla permissions let them take it back anyway.
     */
    private void enforce(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        // The key doubles as the message shown to the player taken out of creative.
        String closed = closure(server);
        if (closed == null) {
            // Opened again: the client is sent the permission level that goes with it, as a grant does.
            if (closedFor.remove(player.getUUID())) {
                server.getPlayerList().sendPlayerPermissionLevel(player);
            }
            return;
        }
        // Only the first look under a closed world acts: a mode given after that, through
        // ModeUtils.applyFrom, was given on purpose and stays.
        if (!closedFor.add(player.getUUID())) {
            return;
        }
        // The level is sent before the mode check, so owners and players not in creative also get
        // the level that goes with a closed world.
        server.getPlayerList().sendPlayerPermissionLevel(player);
        // Owners are skipped but stay in closedFor, so they are not looked at again until creative
        // reopens.
        if (!ModeUtils.isCreative(player) || isWorldOwner(player)) {
            return;
        }
        ModeUtils.applyFrom("when access closed", () -> ModeUtils.applySurvival(player));
        // Sent in English, like the other refusals.
        player.sendSystemMessage(Component.literal(Lang.english().raw(closed)).withStyle(ChatFormatting.YELLOW));
    }

    /**
     * Why creative is closed on this world right now, as the text key that says so, or {@code null} while
     * it is open: {@link Setting#ALLOW_CREATIVE_ACCESS} off, a world that is not hardcore under
     * {@link Setting#HARDCORE_WORLDS_ONLY}, or no owner online under {@link Setting#REQUIRE_OWNER_ONLINE}.
     */
    private static String closure(MinecraftServer server) {
        // The order decides which reason is shown. A world with creative off that is also not
        // hardcore reports "mode.closed.off".
        if (!ModConfig.allowCreativeAccess()) {
            return "mode.closed.off";
        }
        if (ModConfig.is(Setting.HARDCORE_WORLDS_ONLY) && !server.isHardcore()) {
            return "mode.closed.hardcore";
        }
        if (ModConfig.is(Setting.REQUIRE_OWNER_ONLINE) && !RankService.isOwnerOnline(server)) {
            return "mode.closed.owner";
        }
        return null;
    }

    /**
     * A one-by-one grant, or anyone at all under {@link Setting#DEFAULT_NON_OP_ACCESS}; operators need no
     * such default, as vanilla already lets them switch modes.
     */
    private static boolean granted(MinecraftServer server, UUID uuid) {
        // With the default on, every player counts as granted, listed or not. The closure checks
        // still apply first.
        return ModConfig.is(Setting.DEFAULT_NON_OP_ACCESS) || AuthorizedPlayersSavedData.get(server).isAuthorized(uuid);
    }

    /** Sends an online player the permission level a grant or revoke has just moved. */
    private static void resendPermissions(MinecraftServer server, UUID uuid) {
        // An offline player is sent nothing now and gets their level when they next log in.
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            server.getPlayerList().sendPlayerPermissionLevel(online);
        }
    }
}
