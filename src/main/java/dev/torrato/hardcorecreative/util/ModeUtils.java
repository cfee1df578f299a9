package dev.torrato.hardcorecreative.util;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.log.ActionLog;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Game mode changes made by the mod.
 *
 * <p>A change made inside {@link #applyFrom} carries its cause ("by Steve", "on login"): it is
 * logged, announced as the settings ask, and, being made on purpose, is not one the tick rule in
 * PermissionService undoes. A change made outside one is simply made.
 */
public final class ModeUtils {

    /**
     * The cause of the change being made right now, or null outside applyFrom. Only the server
     * thread changes game modes, so one field is enough.
     */
    private static String cause;

    private ModeUtils() {
    }

    /**
     * Runs {@code change} with {@code cause} attached to every game mode it changes, for example
     * {@code applyFrom("by Steve", () -> applyMode(target, GameType.CREATIVE))}.
     */
    public static void applyFrom(String cause, Runnable change) {
        // Kept so the finally block can put back the cause of an enclosing applyFrom, or null at
        // the top level.
        String outer = ModeUtils.cause;
        ModeUtils.cause = cause;
        try {
            change.run();
        } finally {
            // Restored rather than cleared, so a nested call hands the outer change its cause back.
            ModeUtils.cause = outer;
        }
    }

    /** Puts a player in a game mode; with a cause, the change is logged and announced. */
    public static void applyMode(ServerPlayer player, GameType mode) {
        // Read before the change, because afterwards only the new mode is visible and entering
        // could not be told from leaving.
        boolean wasCreative = isCreative(player);
        // setGameMode answers false when the player already has the mode, so a repeat is neither
        // logged nor announced.
        if (!player.setGameMode(mode) || cause == null) {
            // Outside applyFrom the mode still changes; only the log line and the announcement are
            // skipped.
            return;
        }
        String name = player.getGameProfile().name();
        // Reads as "mode Alex: creative by Steve" in the log.
        ActionLog.mode("", name, mode.getName() + " " + cause);
        // Only stepping into or out of creative is announced; survival to adventure is not.
        if (wasCreative != isCreative(player)) {
            announce(player, name, !wasCreative);
        }
    }

    public static void applySurvival(ServerPlayer player) {
        applyMode(player, GameType.SURVIVAL);
    }

    public static boolean isCreative(ServerPlayer player) {
        return player.isCreative();
    }

    /** The player's game mode as a lower-case name, for example "survival". */
    public static String modeName(ServerPlayer player) {
        return player.gameMode.getGameModeForPlayer().getName();
    }

    /**
     * Tells the whole server when {@link Setting#BROADCAST_CREATIVE_SWITCH} is on; otherwise, for a
     * step into creative, tells the owners when {@link Setting#NOTIFY_OWNER_ON_CREATIVE} is on.
     */
    private static void announce(ServerPlayer player, String name, boolean entered) {
        MinecraftServer server = player.level().getServer();
        // With no server to reach, nobody is told, though the mode has already changed and been
        // logged.
        if (server == null) {
            return;
        }
        // Chat stays English, as the config file says of the mod's chat lines.
        Component line = Component.literal(Lang.english().format(entered ? "mode.entered" : "mode.left", name, cause))
                .withStyle(ChatFormatting.GRAY);
        if (ModConfig.is(Setting.BROADCAST_CREATIVE_SWITCH)) {
            // The owners were told along with everybody, so they are not told twice.
            server.getPlayerList().broadcastSystemMessage(line, false);
            return;
        }
        // Leaving creative reaches the owners only through the broadcast above, never on its own.
        if (!entered || !ModConfig.is(Setting.NOTIFY_OWNER_ON_CREATIVE)) {
            return;
        }
        // Offline owners are passed over, since the player list answers null for them.
        for (WorldOwnerSavedData.Owner owner : WorldOwnerSavedData.get(server).owners()) {
            ServerPlayer online = server.getPlayerList().getPlayer(owner.uuid());
            // An owner who enters creative is not told about themselves.
            if (online != null && !online.getUUID().equals(player.getUUID())) {
                online.sendSystemMessage(line);
            }
        }
    }
}
