package dev.torrato.hardcorecreative.event;

import dev.torrato.hardcorecreative.ServerContext;
import dev.torrato.hardcorecreative.WorldSetup;
import dev.torrato.hardcorecreative.data.WorldData;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.RankService;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers the mod's server lifecycle, connection, respawn and tick listeners in one place.
 */
public final class PlayerEventHandler {

    /** Set when a player leaves, so every view is refreshed at the end of the tick. */
    private static boolean refreshAfterLeave;

    private PlayerEventHandler() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Records are restored first, so the steps after it work on the world's restored data.
            WorldData.adopt(server);
            ModNetworking.setServer(server);
            WorldSetup.adopt(server);
            RankService.reconcileConfiguredOwner(server);
            ServerContext.onServerStarted(server);
        });

        // The last flush happens while the server is stopping, before it has fully stopped.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Flushes while the world is still loaded; after stopping, reset() clears the state
            // this needs.
            WorldData.flush(server);
            ServerContext.onServerStopping(server);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            JoinMessages.onServerStopped();
            ModNetworking.onServerStopped();
            ServerContext.onServerStopped();
            ActionLog.reset();
            // Cleared last, after every listener that might still flush.
            WorldData.reset();
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            PermissionService.get().onPlayerLogin(handler.player);
            ModNetworking.onLogin(handler.player);
            JoinMessages.onLogin(handler.player);
            // Every player's view is refreshed after the newcomer's own state is set up.
            ModNetworking.refreshEveryone(server);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            PermissionService.get().onPlayerLogout(handler.player);
            JoinMessages.onLogout(handler.player);
            ModNetworking.onLogout(handler.player);
            // The leaving player is still in the player list here, so the refresh waits for the
            // end of the tick, when they are gone.
            refreshAfterLeave = true;
        });

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
                PermissionService.get().onPlayerClone(oldPlayer, newPlayer));

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                PermissionService.get().onPlayerTick(player);
            }
            JoinMessages.onTick(server);
            ServerContext.tick(server);
            if (refreshAfterLeave) {
                refreshAfterLeave = false;
                ModNetworking.refreshEveryone(server);
            }

            // Last, so whatever changed this tick is included in the flush.
            WorldData.tick(server);
        });
    }
}
