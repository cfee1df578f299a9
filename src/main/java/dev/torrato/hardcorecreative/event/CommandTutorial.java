/*
 * Builds a chat list of the mod's commands for one player, where each line appears only when the
 * player's rank allows the matching permission (or, for setmode, when the permission service
 * authorizes them), and each command can be clicked to fill the chat box. send looks up the rank
 * once, collects the permitted lines, sends them, then adds a hint when the player has no creative
 * access and a closing reminder. JoinMessages calls it with ranOnCommand false, so the list
 * follows the tutorial's own heading instead of adding one.
 */
package dev.torrato.hardcorecreative.event;

import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Lists the commands the player may actually use, each one clickable.
 */
public final class CommandTutorial {

    private CommandTutorial() {
    }

    /**
     * When ranOnCommand is true, a blank line and a gold heading come before the list; when false
     * they are left out, so the list can sit under another message's heading.
     */
    public static void send(ServerPlayer player, boolean ranOnCommand) {
        PermissionService service = PermissionService.get();
        Rank rank = RankService.rankOf(player);
        // Every test below goes through this one predicate, so all lines reflect the rank read
        // once at the start, even if it changes while the list is being built.
        Predicate<RankPermission> may = permission -> RankService.allows(rank, permission);
        // The name is only used in the closing hint, so the grant command it suggests already
        // names this player.
        String name = player.getGameProfile().name();

        if (ranOnCommand) {
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("=== Hardcore Creative: commands ===").withStyle(ChatFormatting.GOLD));
        }

        // Lines are collected first and sent together in the loop below. The status line has no
        // check, so it always comes first, even for a player with no permissions.
        List<Component> lines = new ArrayList<>();
        lines.add(line("/hccreative status", "what you have right now"));
        // setmode is the only entry gated by authorization rather than a rank permission, so an
        // authorized player of any rank sees it.
        if (service.isAuthorized(player)) {
            lines.add(line("/hccreative setmode creative", "and survival, adventure, spectator"));
        }
        if (may.test(RankPermission.EXTRA_SLOTS)) {
            lines.add(line("/hccreative extraslots open", "thirty slots on top of the usual ones"));
        }
        if (may.test(RankPermission.OPEN_PANEL)) {
            lines.add(line("/hccreative config", "the dashboard, as windows or as a chest"));
        }
        if (may.test(RankPermission.VIEW_LOG)) {
            lines.add(line("/hccreative log", "what has been done here, newest last"));
            lines.add(line("/hccreative log follow", "the same, live, with no mod installed"));
        }
        if (may.test(RankPermission.MANAGE_PLAYERS)) {
            // The trailing space matters: line() strips it for display but keeps it in the
            // suggested command, so a click leaves the cursor ready for a name.
            lines.add(line("/hccreative grant ", "authorize somebody for creative"));
            lines.add(line("/hccreative revoke ", "and take it back"));
            lines.add(line("/hccreative panel show ", "hand somebody the dashboard, mod or no mod"));
        }
        if (may.test(RankPermission.MANAGE_RANKS)) {
            lines.add(line("/hccreative rank ", "promote and demote, below your own rank"));
        }
        if (may.test(RankPermission.MANAGE_SETTINGS)) {
            lines.add(line("/hccreative config preset ", "solo, lan or server, in one go"));
            lines.add(line("/hccreative log policy ", "when the log file is written"));
            lines.add(line("/hccreative log keep ", "which kinds of entry are written at all"));
        }
        if (may.test(RankPermission.MANAGE_SERVER)) {
            lines.add(line("/hccreative owner set ", "hand the world over. There is no undo"));
            lines.add(line("/hccreative reload", "read the settings file again"));
        }

        for (Component entry : lines) player.sendSystemMessage(entry);

        // The hint needs both conditions to fail: either USE_CREATIVE on the rank or authorization
        // alone is enough to suppress it.
        if (!may.test(RankPermission.USE_CREATIVE) && !service.isAuthorized(player)) {
            player.sendSystemMessage(Component.literal(" You have no creative access here. Ask the owner to run /hccreative grant " + name + ".")
                    .withStyle(ChatFormatting.GRAY));
        }
        player.sendSystemMessage(Component.literal(
                        "Click any of them to put it in the chat box. /hccreative tutorial commands brings this back.")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** One clickable command followed by a short description; a trailing space means a name is still to come. */
    private static Component line(String command, String what) {
        // Stripping affects only the visible text. The click suggestion and the hover text both
        // use the unstripped command.
        String shown = command.strip();
        return Component.literal(" ")
                .append(Component.literal(shown).withStyle(style -> style
                        .withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent.SuggestCommand(command))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                                command.endsWith(" ")
                                        ? "Click to start typing it, then add the name."
                                        : "Click to put it in the chat box.")))))
                .append(Component.literal("  " + what).withStyle(ChatFormatting.DARK_GRAY));
    }
}
