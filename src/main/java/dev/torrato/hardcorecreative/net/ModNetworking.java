/*
 * Runs the server side of the Hardcore Creative panel's networking. It registers the payload types
 * and receivers, and each receiver hands its work to the server thread. From there, requests go to
 * the panel, settings, player action, log and setup handlers, which check the sender's rank first.
 * It tracks who is viewing the live dashboard and which mod version each client reported, and uses
 * both to choose between the dashboard and the chest menu. Handlers that change state end in
 * refreshEveryone, which resends authority to every online player and refreshes any open chest
 * panel or dashboard. Logout and server stop clear the per-player state.
 */
package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.HardcoreCreativeMod;
import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.Uninstall;
import dev.torrato.hardcorecreative.WorldSetup;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.log.LogStore;
import dev.torrato.hardcorecreative.menu.ChestPanelMenu;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * All state here is static, so it is shared by every player and lasts until onServerStopped clears
 * it or onLogout removes one player's entries.
 */
public final class ModNetworking {
    /** Who has asked for the live dashboard, so it can be refreshed when state changes. */
    private static final Set<UUID> viewers = new HashSet<>();
    /** The mod version each player's client reported. */
    private static final Map<UUID, String> clientVersions = new HashMap<>();
    /**
     * Volatile, so a write in onLogin, setServer or onServerStopped is seen by any thread that
     * later reads it in pushLogEntry or server().
     */
    private static volatile MinecraftServer currentServer;

    private ModNetworking() {
    }

    /** Registers the payload types in both directions. */
    public static void registerPayloads() {
        // There are seven serverbound types for client requests and three clientbound ones for
        // dashboard sync, the log feed and authority. A type must be registered here, matching the
        // client, before its receiver in registerServerHandlers or any send of it can work.
        PayloadTypeRegistry.serverboundPlay().register(PanelRequestPayload.TYPE, PanelRequestPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SettingsUpdatePayload.TYPE, SettingsUpdatePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PlayerActionPayload.TYPE, PlayerActionPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(LogPayloads.Follow.TYPE, LogPayloads.Follow.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(LogPayloads.Write.TYPE, LogPayloads.Write.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ClientHelloPayload.TYPE, ClientHelloPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SetupPayload.TYPE, SetupPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PanelSyncPayload.TYPE, PanelSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(LogPayloads.Feed.TYPE, LogPayloads.Feed.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ClientAuthorityPayload.TYPE, ClientAuthorityPayload.STREAM_CODEC);
    }

    /** Registers the server-side receivers; each one runs its work on the server thread. */
    public static void registerServerHandlers() {
        // The receiver runs off the server thread, so execute defers the handler to it, where the
        // static maps and game state are read and changed.
        ServerPlayNetworking.registerGlobalReceiver(PanelRequestPayload.TYPE, (payload, context) ->
                context.server().execute(() -> onPanelRequest(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(SettingsUpdatePayload.TYPE, (payload, context) ->
                context.server().execute(() -> saveSettings(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(PlayerActionPayload.TYPE, (payload, context) ->
                context.server().execute(() -> applyAction(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(LogPayloads.Follow.TYPE, (payload, context) ->
                context.server().execute(() -> setFollowing(context.player(), payload.following())));
        ServerPlayNetworking.registerGlobalReceiver(LogPayloads.Write.TYPE, (payload, context) ->
                context.server().execute(() -> writeLog(context.player())));
        ServerPlayNetworking.registerGlobalReceiver(ClientHelloPayload.TYPE, (payload, context) ->
                context.server().execute(() -> onHello(context.player(), payload.version())));
        ServerPlayNetworking.registerGlobalReceiver(SetupPayload.TYPE, (payload, context) ->
                context.server().execute(() -> onSetup(context.player(), payload.chore())));
        // Gives ActionLog pushLogEntry as its live feed callback, which sends new entries to log
        // followers.
        ActionLog.setLiveFeed(ModNetworking::pushLogEntry);
    }

    /** Tells the client its rank and the permissions that rank grants. */
    public static void sendAuthority(ServerPlayer player) {
        // Clients that have not registered this payload type, such as vanilla clients, get
        // nothing.
        if (!ServerPlayNetworking.canSend(player, ClientAuthorityPayload.TYPE)) return;
        Rank rank = RankService.rankOf(player);
        // Builds the set of permissions the rank allows by testing every RankPermission value. The
        // set is packed into the payload's compact form below.
        EnumSet<RankPermission> granted = EnumSet.noneOf(RankPermission.class);
        for (RankPermission permission : RankPermission.values()) {
            if (RankService.allows(rank, permission)) granted.add(permission);
        }
        ServerPlayNetworking.send(player, new ClientAuthorityPayload(rank,
                PermissionService.get().isAuthorized(player),
                PanelSyncPayload.pack(granted),
                ModConfig.is(Setting.PANEL_KEYBIND_ALLOWED)));
    }

    private static void onPanelRequest(ServerPlayer player, PanelRequestPayload payload) {
        // Only a request from the keybind is blocked by this setting. Any other request goes
        // straight to openPanel.
        if (payload.fromKeybind() && !ModConfig.is(Setting.PANEL_KEYBIND_ALLOWED)) {
            player.sendSystemMessage(error("The panel key is switched off here. Use /hccreative panel."));
            return;
        }
        openPanel(player);
    }

    /**
     * Opens the panel for this player in whichever form their client can show. When a
     * player is denied, this says so in chat.
     */
    public static boolean openPanel(ServerPlayer player) {
        if (!PanelActions.canOpen(player)) {
            player.sendSystemMessage(error("Your rank does not let you open the Hardcore Creative panel."));
            return false;
        }
        // When this setting is on, every client gets the chest form, even one that could show the
        // dashboard.
        if (ModConfig.is(Setting.PANEL_ALWAYS_CHEST)) {
            return openChestPanel(player);
        }
        // The dashboard needs a client that can receive panel payloads and is not on a different build.
        boolean clientCanRenderDashboard = ServerPlayNetworking.canSend(player, PanelSyncPayload.TYPE)
                && buildOf(player) != ClientBuild.DIFFERENT;
        if (clientCanRenderDashboard) {
            // Adding the player to viewers lets refreshEveryone keep pushing snapshots to them.
            // The first snapshot is sent with open set to true.
            viewers.add(player.getUUID());
            sendSnapshot(player, true);
            ActionLog.panel(player.getGameProfile().name(), "", "opened");
            return true;
        }
        if (ModConfig.is(Setting.CHEST_PANEL_FOR_VANILLA)) {
            // A different build gets the chest form, and says why. Everything they are allowed
            // to change still works there.
            if (buildOf(player) == ClientBuild.DIFFERENT) {
                player.sendSystemMessage(warning("You are on Hardcore Creative " + versionOf(player)
                        + " and this server runs " + HardcoreCreativeMod.MOD_VERSION
                        + ", so you get the chest panel. Everything you are allowed to do still works."));
            }
            // This calls ChestPanelMenu directly, not openChestPanel, because the rank check above
            // has already passed.
            ChestPanelMenu.open(player);
            return true;
        }
        // The refusal names both versions when the client's build differs. Otherwise it says the
        // mod is missing.
        player.sendSystemMessage(error(buildOf(player) == ClientBuild.DIFFERENT
                ? "Your copy of Hardcore Creative is version " + versionOf(player)
                        + " and this server runs " + HardcoreCreativeMod.MOD_VERSION
                        + ". The chest panel is switched off here, so update to open the panel."
                : "Your client does not have Hardcore Creative installed, and the chest panel is switched off on this server."));
        return false;
    }

    /** Remembers what a player runs, and warns the staff of any difference. */
    private static void onHello(ServerPlayer player, String version) {
        // An empty version, or one already recorded for this player, stops here, so a repeated
        // hello does not warn staff again.
        if (version.isEmpty() || version.equals(clientVersions.get(player.getUUID()))) return;
        clientVersions.put(player.getUUID(), version);
        // A matching version only needs recording, with no warning.
        if (version.equals(HardcoreCreativeMod.MOD_VERSION)) return;
        // A different build viewing the dashboard is moved to the chest panel instead.
        if (viewers.remove(player.getUUID())) openChestPanel(player);

        String name = player.getGameProfile().name();
        Component notice = warning(name + " joined with Hardcore Creative " + version
                + ", and this server runs " + HardcoreCreativeMod.MOD_VERSION
                + ". They keep every permission their rank gives them; only the panel differs, "
                + "and they get the chest form of it.");
        // Every online player except the sender who can manage players gets the notice.
        for (ServerPlayer other : player.level().getServer().getPlayerList().getPlayers()) {
            // Tell everyone else who can manage players.
            if (other != player && RankService.can(other, RankPermission.MANAGE_PLAYERS)) {
                other.sendSystemMessage(notice);
            }
        }
        HardcoreCreativeMod.LOGGER.warn("{} is on Hardcore Creative {}; this server is {}.",
                name, version, HardcoreCreativeMod.MOD_VERSION);
        // Resends authority and panels to everyone now that this player's build is known.
        refreshEveryone(player.level().getServer());
    }

    /** How this client relates to ours, for deciding which panel it gets. */
    public static ClientBuild buildOf(ServerPlayer player) {
        // There are four outcomes. VANILLA means the client cannot receive panel payloads. UNKNOWN
        // means it can, but no hello has been recorded. SAME or DIFFERENT comes from comparing the
        // reported version with MOD_VERSION.
        if (!ServerPlayNetworking.canSend(player, PanelSyncPayload.TYPE)) return ClientBuild.VANILLA;
        String version = clientVersions.get(player.getUUID());
        if (version == null) return ClientBuild.UNKNOWN;
        return version.equals(HardcoreCreativeMod.MOD_VERSION) ? ClientBuild.SAME : ClientBuild.DIFFERENT;
    }

    public static String versionOf(ServerPlayer player) {
        // Gives an empty string when no hello has been recorded, so messages can still build
        // around it.
        return clientVersions.getOrDefault(player.getUUID(), "");
    }

    /** Opens the chest form of the panel, if the player's rank allows it. */
    public static boolean openChestPanel(ServerPlayer player) {
        // Only the rank is checked. Client build and CHEST_PANEL_FOR_VANILLA are ignored, so this
        // form can be forced on any client.
        if (!PanelActions.canOpen(player)) {
            player.sendSystemMessage(error("Your rank does not let you open the Hardcore Creative panel."));
            return false;
        }
        ChestPanelMenu.open(player);
        return true;
    }

    /**
     * Staff opens the panel for another player. Returns the reason it was refused, or null
     * when it was opened.
     */
    public static String openPanelFor(ServerPlayer actor, ServerPlayer target) {
        // Returns the first reason that applies: actor rank, then target rank, then the target's
        // client. A null return means the panel was opened.
        if (!RankService.can(actor, RankPermission.MANAGE_PLAYERS)) {
            return "Your rank does not let you open the panel for other players.";
        }
        if (!PanelActions.canOpen(target)) {
            return target.getGameProfile().name()
                    + " is not allowed to open the panel. Raise their rank first.";
        }
        // openPanel has already told the target why their client shows neither form.
        if (!openPanel(target)) {
            return "The panel could not be shown to " + target.getGameProfile().name()
                    + ": their client cannot show the dashboard, and the chest panel is switched off.";
        }
        target.sendSystemMessage(Component.literal(actor.getGameProfile().name()
                + " opened the Hardcore Creative dashboard for you.").withStyle(ChatFormatting.GRAY));
        ActionLog.panel(actor.getGameProfile().name(), target.getGameProfile().name(), "handed over");
        return null;
    }

    private static void setFollowing(ServerPlayer player, boolean following) {
        // Only following needs VIEW_LOG. Unfollowing is always allowed, so a player who lost the
        // right can still stop the feed.
        if (following && !RankService.can(player, RankPermission.VIEW_LOG)) {
            player.sendSystemMessage(error("Your rank does not let you read the action log."));
            return;
        }
        ActionLog.follow(player.getUUID(), following);
        // Sends a fresh snapshot with open set to false once the follow state has changed.
        sendSnapshot(player, false);
    }

    /** Handles what the setup menu asks for. */
    private static void onSetup(ServerPlayer player, SetupPayload.Chore chore) {
        // A null chore is ignored with no reply.
        if (chore == null) return;
        MinecraftServer server = player.level().getServer();

        // Finishing the setup needs the right to manage settings.
        if (chore == SetupPayload.Chore.CONFIGURED) {
            // Without MANAGE_SETTINGS the request is dropped silently, with no chat message.
            if (!RankService.can(player, RankPermission.MANAGE_SETTINGS)) return;
            WorldSetup.configured(server, ModConfig.current());
            ActionLog.panel(player.getGameProfile().name(), "", "finished the setup");
            refreshEveryone(server);
            return;
        }

        // Erasing cannot be undone, so it needs the right to manage the server.
        if (!RankService.can(player, RankPermission.MANAGE_SERVER)) {
            player.sendSystemMessage(error("Only this world's owner can erase the mod's records."));
            return;
        }
        // ERASE_WORLD erases the world's records. Any other chore reaching this line erases the
        // local files. The returned text is shown to the player as is.
        String outcome = chore == SetupPayload.Chore.ERASE_WORLD
                ? Uninstall.eraseWorld(server)
                : Uninstall.eraseLocal();
        ActionLog.panel(player.getGameProfile().name(), "",
                chore == SetupPayload.Chore.ERASE_WORLD
                        ? "erased this world's records" : "erased the mod's files");
        player.sendSystemMessage(warning(outcome));
        refreshEveryone(server);
    }

    /** Writes the pending log entries to the log file when asked for. */
    private static void writeLog(ServerPlayer player) {
        if (!RankService.can(player, RankPermission.VIEW_LOG)) {
            player.sendSystemMessage(error("Your rank does not let you read the action log."));
            return;
        }
        if (!ModConfig.is(Setting.LOG_TO_DISK)) {
            // Say why nothing is written instead of writing nothing silently.
            player.sendSystemMessage(warning("Keeping a log file is switched off, so there is nowhere to write. Switch it on in Settings."));
            return;
        }
        // The pending count is read before flush so the reply can tell an up-to-date file from a
        // real write. For example, 0 waiting gives "already up to date", 3 waiting with flush
        // returning 3 gives "Wrote 3 lines to …", and a single line uses "line". A negative result
        // reports failure.
        int waiting = LogStore.pending();
        int written = LogStore.flush();
        player.sendSystemMessage(written < 0
                ? error("Nothing was written; the server log has the reason.")
                : Component.literal(waiting == 0
                        ? "The log file is already up to date."
                        : "Wrote " + written + (written == 1 ? " line to " : " lines to ")
                                + LogStore.file()).withStyle(ChatFormatting.GREEN));
    }

    /** Sends one new entry to everyone following the log. */
    private static void pushLogEntry(LogEntry entry) {
        // The volatile field is copied once so the whole loop uses the same server. When it is
        // null, the entry is dropped.
        MinecraftServer server = currentServer;
        if (server == null) return;
        for (UUID uuid : ActionLog.followers()) {
            ServerPlayer follower = server.getPlayerList().getPlayer(uuid);
            // Offline followers are skipped. The rank is checked again for every entry, so a
            // follower who loses VIEW_LOG stops receiving entries.
            if (follower == null || !RankService.can(follower, RankPermission.VIEW_LOG)) continue;
            // Modded clients get the payload. Others get a chat line rendered against the current
            // time.
            if (ServerPlayNetworking.canSend(follower, LogPayloads.Feed.TYPE)) {
                ServerPlayNetworking.send(follower, new LogPayloads.Feed(entry));
            } else {
                follower.sendSystemMessage(entry.toChat(System.currentTimeMillis()));
            }
        }
    }

    private static void saveSettings(ServerPlayer player, SettingsUpdatePayload payload) {
        String refusal = PanelActions.saveSettings(player, payload.settings());
        // On refusal, only this player is told, and they get a fresh snapshot. A successful save
        // refreshes everyone.
        if (refusal != null) {
            player.sendSystemMessage(error(refusal));
            sendSnapshot(player, false);
            return;
        }
        player.sendSystemMessage(Component.literal("Hardcore Creative settings saved.").withStyle(ChatFormatting.GREEN));
        refreshEveryone(player.level().getServer());
    }

    /** Actions against the player list. */
    private static void applyAction(ServerPlayer player, PlayerActionPayload payload) {
        // A gift window is opened, and nothing is refreshed, because it changes no state the
        // dashboard shows.
        if (payload.action() == PlayerAction.GIVE_WINDOW) {
            String reason = PanelActions.openGiveWindow(player, payload.target(), payload.everyone(),
                    payload.gift().item(), payload.gift().count(), payload.also());
            if (reason != null) player.sendSystemMessage(error(reason));
            return; // opening a window changes no state the dashboard shows
        }

        String refusal;
        // everyone takes priority over batched, and batched over a single target.
        if (payload.everyone()) {
            refusal = PanelActions.applyToEveryone(player, payload.action(), payload.rank(), payload.gift());
        } else if (payload.batched()) {
            refusal = PanelActions.applyToMany(player, payload.targets(), payload.action(), payload.rank(), payload.gift());
        } else {
            refusal = PanelActions.apply(player, payload.target(), payload.action(), payload.rank(), payload.gift());
        }
        if (refusal != null) player.sendSystemMessage(error(refusal));
        // Everyone is refreshed even after a refusal, since a partial batch may still have changed
        // state.
        refreshEveryone(player.level().getServer());
    }

    /** Called wherever state changes, so open dashboards reflect it without reopening. */
    public static void refreshEveryone(MinecraftServer server) {
        // A null server is tolerated, so callers need not check.
        if (server == null) return;
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            // Authority goes to every online player first, so rank changes reach clients with no
            // panel open.
            sendAuthority(viewer);
            // An open chest panel takes precedence. A dashboard snapshot is sent only to
            // registered viewers who can still open the panel and receive the payload.
            if (viewer.containerMenu instanceof ChestPanelMenu chestPanel) {
                chestPanel.refresh();
            } else if (viewers.contains(viewer.getUUID()) && PanelActions.canOpen(viewer)
                    && ServerPlayNetworking.canSend(viewer, PanelSyncPayload.TYPE)) {
                sendSnapshot(viewer, false);
            }
        }
    }

    public static void onLogin(ServerPlayer player) {
        // Records the server so pushLogEntry can find log followers.
        currentServer = player.level().getServer();
        // The client learns its rank and permissions from this.
        sendAuthority(player);
    }

    public static void onLogout(ServerPlayer player) {
        // Dropping the stored version means a player who rejoins with a different build will warn
        // staff again.
        viewers.remove(player.getUUID());
        clientVersions.remove(player.getUUID());
        // A stale follower would otherwise receive payloads for a player who is gone.
        ActionLog.follow(player.getUUID(), false);
    }

    /** Forgets the viewers, versions and server reference once the server has stopped. */
    public static void onServerStopped() {
        // Clears shared state so nothing carries over into the next server started in the same
        // process.
        viewers.clear();
        clientVersions.clear();
        currentServer = null;
    }

    public static void setServer(MinecraftServer server) {
        // Lets callers set the server reference outside login, for pushLogEntry and server() to
        // use.
        currentServer = server;
    }

    public static MinecraftServer server() {
        // Returns null before any login or setServer call, and after the server stops.
        return currentServer;
    }

    /**
     * open is true only when openPanel first shows the dashboard. Refreshes pass false.
     */
    private static void sendSnapshot(ServerPlayer viewer, boolean open) {
        // Only send when the player is attached to a server.
        if (viewer.level().getServer() != null) {
            ServerPlayNetworking.send(viewer, PanelSnapshot.of(viewer, open));
        }
    }

    private static Component error(String message) {
        // Red text marks refusals and failures.
        return Component.literal(message).withStyle(ChatFormatting.RED);
    }

    private static Component warning(String message) {
        // Gold text marks warnings and results that need attention.
        return Component.literal(message).withStyle(ChatFormatting.GOLD);
    }
}
