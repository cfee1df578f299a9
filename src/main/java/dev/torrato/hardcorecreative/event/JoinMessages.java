/*
 * Greets a joining player: it shows the tutorial, gives a clickable panel link to ranks allowed to
 * open the panel, and, when the setting is on, queues an automatic panel open for the owner. The
 * pendingOpen map is shared by onLogin, onTick, onLogout and onServerStopped. The delayed open
 * only happens if onTick is called once per server tick. sendTutorial can also be called on
 * request with summoned true, which skips both the setting and the once-per-world record.
 */
package dev.torrato.hardcorecreative.event;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.data.TutorialSavedData;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * What a player is told when they join, and the tutorial shown once per world or on request.
 */
public final class JoinMessages {

    /** Ticks to wait after the owner joins before the panel is opened for them. */
    private static final int OPEN_DELAY_TICKS = 40;

    /**
     * Maps player UUID to ticks left. Because put replaces an existing entry, logging in again
     * restarts a pending countdown at the full delay.
     */
    private static final Map<UUID, Integer> pendingOpen = new HashMap<>();

    private JoinMessages() {
    }

    public static void onLogin(ServerPlayer player) {
        PermissionService service = PermissionService.get();
        Rank rank = RankService.rankOf(player);
        // Called with summoned false, so this goes through the setting check and the seen record.
        sendTutorial(player, service, rank, false);

        if (RankService.allows(rank, RankPermission.OPEN_PANEL)) {
            player.sendSystemMessage(Component.literal("Hardcore Creative: ").withStyle(ChatFormatting.GRAY)
                    .append(panelLink()));
        }

        // Nothing opens here; the open is only queued, and onTick performs it once the delay has
        // run out.
        if (rank == Rank.OWNER && ModConfig.is(Setting.AUTO_OPEN_PANEL_FOR_OWNER)) {
            pendingOpen.put(player.getUUID(), OPEN_DELAY_TICKS);
        }
    }

    /** Drops the player's pending panel open when they leave. */
    public static void onLogout(ServerPlayer player) {
        pendingOpen.remove(player.getUUID());
    }

    /** Counts down pending panel opens, once per server tick. */
    public static void onTick(MinecraftServer server) {
        if (pendingOpen.isEmpty()) {
            return;
        }
        // Each call subtracts one and removes an entry once it reaches zero. Starting at 40, the
        // value is 1 after 39 ticks, and on the 40th tick remaining becomes 0, so the panel opens
        // and the entry is dropped.
        pendingOpen.entrySet().removeIf(entry -> {
            int remaining = entry.getValue() - 1;
            if (remaining > 0) {
                entry.setValue(remaining);
                return false;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // When the player can no longer be found, the entry is still removed, so it is never
            // retried.
            if (player != null) {
                ModNetworking.openPanel(player);
            }
            return true;
        });
    }

    /** Anything queued for a server that has stopped is discarded. */
    public static void onServerStopped() {
        pendingOpen.clear();
    }

    public static void sendTutorial(ServerPlayer player, PermissionService service, Rank rank, boolean summoned) {
        MinecraftServer server = player.level().getServer();
        // Without a server, nothing is shown and the player is not marked as having seen the
        // tutorial.
        if (server == null) {
            return;
        }
        // Unless asked for, the tutorial needs the setting on and is shown only the first time.
        if (!summoned && !ModConfig.is(Setting.SHOW_TUTORIAL)) {
            return;
        }
        // The setting is checked before markSeen, so a player who joins while the tutorial is
        // switched off is not recorded as seen and still gets it once it is switched on.
        if (!summoned && !TutorialSavedData.get(server).markSeen(player.getUUID())) {
            return;
        }

        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("=== Hardcore Creative ===").withStyle(ChatFormatting.GOLD));
        player.sendSystemMessage(Component.literal("Creative mode in a hardcore world, handed out on purpose.")
                .withStyle(ChatFormatting.YELLOW));
        player.sendSystemMessage(line("Your rank here: " + rank.label() + "."));

        // Only the first matching branch runs. Owner is tested before MANAGE_PLAYERS, so the owner
        // always gets the owner text, whatever permissions that rank holds.
        if (rank == Rank.OWNER) {
            player.sendSystemMessage(line("You are the recorded owner of this world. Nothing can lock you out."));
            player.sendSystemMessage(line("Everything below is also in the dashboard, and easier there."));
        } else if (RankService.allows(rank, RankPermission.MANAGE_PLAYERS)) {
            player.sendSystemMessage(line("You can manage players below your own rank."));
            player.sendSystemMessage(line("Everything you may do is in the dashboard."));
        } else if (service.isAuthorized(player)) {
            player.sendSystemMessage(line("You are authorized for creative access in this world."));
            player.sendSystemMessage(line("F3+F4 is Minecraft's own mode wheel, and it is yours."));
        } else {
            player.sendSystemMessage(line("You are not authorized for creative access in this world."));
        }

        if (RankService.allows(rank, RankPermission.OPEN_PANEL)) {
            player.sendSystemMessage(Component.literal(" - Open the dashboard: ").withStyle(ChatFormatting.GRAY)
                    .append(panelLink()));
            player.sendSystemMessage(line("With the mod it is a set of windows you can move and resize,"));
            player.sendSystemMessage(line("   and K opens it. Change that in Options, Controls."));
            player.sendSystemMessage(line("Without it, the same dashboard arrives as a chest. Nothing to install."));
        }

        player.sendSystemMessage(Component.literal(""));
        // Passing false skips the command list's own blank line and heading, since this tutorial
        // already printed its own.
        CommandTutorial.send(player, false);
        player.sendSystemMessage(Component.literal("Shown once per world. /hccreative tutorial replays it.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    private static Component panelLink() {
        // RunCommand runs /hccreative config as soon as it is clicked, unlike the command list's
        // entries, which only place text in the chat box.
        return Component.literal("[ Open the panel ]").withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withClickEvent(new ClickEvent.RunCommand("/hccreative config"))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Manage players, ranks and settings."))));
    }

    private static Component line(String message) {
        return Component.literal(" - " + message).withStyle(ChatFormatting.GRAY);
    }
}
