package dev.torrato.hardcorecreative.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.torrato.hardcorecreative.ConfigStore;
import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.event.CommandTutorial;
import dev.torrato.hardcorecreative.event.JoinMessages;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.inventory.ExtraInventoryContainer;
import dev.torrato.hardcorecreative.inventory.ExtraInventoryMenu;
import dev.torrato.hardcorecreative.inventory.ExtraInventorySavedData;
import dev.torrato.hardcorecreative.net.Gift;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.net.PanelActions;
import dev.torrato.hardcorecreative.net.PlayerAction;
import dev.torrato.hardcorecreative.permission.PermissionNode;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;
import dev.torrato.hardcorecreative.util.ModeUtils;
import dev.torrato.hardcorecreative.util.PlayerLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.GameType;

/**
 * {@code /hccreative}, also typed as {@code /hardcorecreative} or {@code /hcc}: the root every
 * command of the mod hangs off.
 *
 * <p>The subcommands here are the ones the mod's own messages tell players to type. Where the panel
 * already has the action, they go through {@link PanelActions} or {@link RankCommands}, so a command
 * is refused for exactly the reasons the panel would refuse it. {@code config}, {@code log},
 * {@code do} and {@code lang} are built by their own classes.
 */
public final class HardcoreCreativeCommand {

    /** The root and its aliases, the same three roots the command audit records. */
    private static final String[] ROOTS = { "hccreative", "hardcorecreative", "hcc" };

    /**
     * Static registration only; never instantiated.
     */
    private HardcoreCreativeCommand() {
    }

    /**
     * Registers the root and both aliases. Called from Fabric's {@code CommandRegistrationCallback}.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each alias gets the whole tree rather than a redirect to the root: a redirect has no
        // command of its own, so a bare /hcc would do nothing, and every alias completes the same.
        for (String name : ROOTS) {
            dispatcher.register(root(name));
        }
    }

    /**
     * A requires() predicate both hides its branch from a sender who fails it and makes that
     * branch impossible to run for them. Branches without one check permission in their handler,
     * or not at all.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(String name) {
        // "rank <player>" has no executes of its own, so it needs a rank after it. "tutorial
        // commands" runs the same list as the bare root. "owner remove" suggests through
        // RankCommands rather than from the players online.
        return Commands.literal(name)
                // On its own it lists the commands the sender may use.
                .executes(context -> listCommands(context.getSource()))
                .then(Commands.literal("status")
                        .executes(context -> status(context.getSource())))
                // Switching one's own mode is for authorized players, as F3+F4 is.
                .then(Commands.literal("setmode")
                        .requires(source -> PermissionService.get().has(source,
                                PermissionNode.COMMAND_SELF))
                        .then(Commands.argument("mode", StringArgumentType.word())
                                .suggests(HardcoreCreativeCommand::suggestModes)
                                .executes(context -> setMode(context.getSource(),
                                        StringArgumentType.getString(context, "mode")))))
                // Whether the sender has the slots depends on their own record, so it is checked
                // when the command runs rather than hidden.
                .then(Commands.literal("extraslots")
                        .then(Commands.literal("open")
                                .executes(context -> openExtraSlots(context.getSource()))))
                .then(Commands.literal("grant")
                        .requires(HardcoreCreativeCommand::mayActOnOthers)
                        .then(player().executes(context -> act(context, PlayerAction.GRANT))))
                .then(Commands.literal("revoke")
                        .requires(HardcoreCreativeCommand::mayActOnOthers)
                        .then(player().executes(context -> act(context, PlayerAction.REVOKE))))
                // The bare panel has no requirement, like config: openPanel answers a rank that
                // may not open it.
                .then(Commands.literal("panel")
                        .executes(context -> openPanel(context.getSource()))
                        .then(Commands.literal("show")
                                .requires(HardcoreCreativeCommand::mayActOnOthers)
                                .then(player().executes(context -> act(context,
                                        PlayerAction.OPEN_PANEL)))))
                .then(Commands.literal("rank")
                        .requires(source -> LogCommands.hasPermission(source, RankPermission.MANAGE_RANKS))
                        .executes(context -> RankCommands.list(context.getSource()))
                        .then(player()
                                .then(Commands.argument("rank", StringArgumentType.word())
                                        .suggests(RankCommands::suggestRanks)
                                        .executes(context -> RankCommands.set(context.getSource(),
                                                StringArgumentType.getString(context, "player"),
                                                StringArgumentType.getString(context, "rank"))))))
                // Anyone may see who owns the world; moving ownership is for whoever may transfer
                // it.
                .then(Commands.literal("owner")
                        .executes(context -> RankCommands.showOwner(context.getSource()))
                        .then(Commands.literal("set")
                                .requires(RankCommands::canTransferOwnership)
                                .then(player().executes(context -> RankCommands.transferOwnership(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "player")))))
                        .then(Commands.literal("add")
                                .requires(RankCommands::canTransferOwnership)
                                .then(player().executes(context -> RankCommands.addOwner(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "player")))))
                        .then(Commands.literal("remove")
                                .requires(RankCommands::canTransferOwnership)
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .suggests(RankCommands::suggestOwners)
                                        .executes(context -> RankCommands.removeOwner(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "player")))))
                        .then(Commands.literal("mode")
                                .requires(RankCommands::canTransferOwnership)
                                .then(Commands.argument("mode", StringArgumentType.word())
                                        .suggests(RankCommands::suggestOwnerModes)
                                        .executes(context -> RankCommands.setOwnerMode(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "mode"))))))
                .then(ConfigCommands.build())
                .then(LogCommands.build())
                .then(ActionCommands.build())
                .then(ActionCommands.language())
                .then(Commands.literal("reload")
                        .requires(source -> LogCommands.hasPermission(source, RankPermission.MANAGE_SERVER))
                        .executes(context -> reload(context.getSource())))
                .then(Commands.literal("tutorial")
                        .executes(context -> tutorial(context.getSource()))
                        .then(Commands.literal("commands")
                                .executes(context -> listCommands(context.getSource()))));
    }

    /** A player named as a plain word, suggested from the players online. */
    private static RequiredArgumentBuilder<CommandSourceStack, String> player() {
        // Every handler reads this back as "player". word() accepts letters, digits and _ - . +,
        // so both names and hyphenated UUIDs fit.
        return Commands.argument("player", StringArgumentType.word())
                .suggests(CommandSupport::suggestPlayers);
    }

    /**
     * Opens the panel for the player who typed it: the dashboard on a client with the mod, the
     * chest panel on one without.
     *
     * @return 1 when it opened, 0 when the player was told why not
     */
    static int openPanel(CommandSourceStack source) throws CommandSyntaxException {
        // Throws for the console and command blocks before anything opens.
        ServerPlayer player = CommandSupport.requirePlayerSource(source);
        // ModNetworking picks the form and says in chat why a panel did not open.
        return ModNetworking.openPanel(player) ? 1 : 0;
    }

    /** The commands this player may use, or the list of subcommands for the console. */
    private static int listCommands(CommandSourceStack source) {
        // A player gets the list for their own rank; the console has no rank, so it gets the fixed
        // usage text.
        if (source.getEntity() instanceof ServerPlayer player) {
            CommandTutorial.send(player, true);
            return 1;
        }
        CommandSupport.sendSuccess(source, lang().raw("command.usage"));
        return 1;
    }

    /** The whole tutorial again, including the part that is normally shown only once. */
    private static int tutorial(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = CommandSupport.requirePlayerSource(source);
        JoinMessages.sendTutorial(player, PermissionService.get(), RankService.rankOf(player), true);
        return 1;
    }

    /** What the player has right now: rank, game mode, creative access and extra slots. */
    private static int status(CommandSourceStack source) throws CommandSyntaxException {
        // Only a player has a status; the console is refused here.
        ServerPlayer player = CommandSupport.requirePlayerSource(source);
        MinecraftServer server = source.getServer();
        PermissionService service = PermissionService.get();
        Lang lang = lang();

        CommandSupport.sendSuccess(source, lang.format("command.status.title",
                player.getGameProfile().name()));
        CommandSupport.sendSuccess(source, lang.format("command.status.rank",
                lang.raw(RankService.rankOf(player).textKey())));
        // The key is "mode." plus the vanilla id, so the language needs mode.survival,
        // mode.creative, mode.adventure and mode.spectator.
        CommandSupport.sendSuccess(source, lang.format("command.status.mode",
                lang.raw("mode." + ModeUtils.modeName(player))));
        CommandSupport.sendSuccess(source, lang.raw(service.isAuthorized(player)
                ? "command.status.authorized" : "command.status.unauthorized"));
        // This is the same test extraslots open uses, so status and open always agree.
        CommandSupport.sendSuccess(source, lang.raw(hasExtraSlots(server, player)
                ? "command.status.slots" : "command.status.noslots"));
        return 1;
    }

    /**
     * Switches the sender's own game mode, the way the panel switches somebody else's: the wanted
     * creative flag is stored, and the change is made with its cause so it is logged and
     * announced.
     */
    private static int setMode(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = CommandSupport.requirePlayerSource(source);
        Lang lang = lang();
        // Null for any name that is not one of the four vanilla ids.
        GameType mode = modeNamed(name);
        if (mode == null) {
            throw CommandSupport.failure(lang.raw("command.setmode.unknown")).create();
        }
        // Creative and survival are always allowed; adventure and spectator follow the setting,
        // as they do on the panel.
        String refused = PermissionService.get().switchOwnMode(player, mode, "by " + player.getGameProfile().name());
        // A refusal comes back as a language key and is looked up before it is shown; null means
        // the mode was switched.
        if (refused != null) {
            throw CommandSupport.failure(lang.raw(refused)).create();
        }
        CommandSupport.sendSuccess(source, lang.format("command.setmode.done",
                lang.raw("mode." + mode.getName())));
        return 1;
    }

    /** The four game modes by the names vanilla gives them, ignoring case. */
    private static GameType modeNamed(String name) {
        // Locale.ROOT keeps this independent of the server's locale: under Turkish rules,
        // "CREATIVE" would lowercase to "creatıve" and match nothing.
        String wanted = name.toLowerCase(Locale.ROOT);
        for (GameType mode : GameType.values()) {
            // Compared with the lowercase id, never with the translated display name.
            if (mode.getName().equals(wanted)) {
                return mode;
            }
        }
        return null;
    }

    private static CompletableFuture<Suggestions> suggestModes(CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        // All four modes are offered even when the settings refuse some; the refusal then comes
        // from switchOwnMode.
        List<String> names = new ArrayList<>();
        for (GameType mode : GameType.values()) {
            names.add(mode.getName());
        }
        return SharedSuggestionProvider.suggest(names, builder);
    }

    /** Opens the thirty stored slots for a player who has them, and refuses one who has not. */
    private static int openExtraSlots(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = CommandSupport.requirePlayerSource(source);
        // Refused before any menu is built, so nothing opens for a player without the slots.
        if (!hasExtraSlots(source.getServer(), player)) {
            throw CommandSupport.failure(lang().raw("command.slots.none")).create();
        }
        // Each opening wraps this player's own stored slots in a fresh container.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, opener) -> new ExtraInventoryMenu(containerId, inventory,
                        new ExtraInventoryContainer(player)),
                ExtraInventoryMenu.TITLE));
        return 1;
    }

    /** Slots through the rank or the automatic grant, or unlocked for this player on the panel. */
    private static boolean hasExtraSlots(MinecraftServer server, ServerPlayer player) {
        // Either source is enough: the rank or automatic grant, or a per-player unlock in the
        // saved data.
        return PermissionService.get().hasExtraSlots(server, player.getUUID())
                || ExtraInventorySavedData.get(server).isUnlocked(player.getUUID());
    }

    /**
     * {@code grant}, {@code revoke} and {@code panel show}: the same path as {@code do}, so the
     * panel's rank checks apply.
     */
    private static int act(CommandContext<CommandSourceStack> context, PlayerAction action)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // Checked first, so a command block is turned away before any lookup or change.
        CommandSupport.rejectCommandBlock(source);
        // Offline players are found too; an unknown name or UUID fails here with nothing changed.
        PlayerLookup.ResolvedPlayer target = CommandSupport.resolve(source.getServer(),
                StringArgumentType.getString(context, "player"));

        // A player acts as themselves; the console takes the panel's console path.
        String refusal = source.getEntity() instanceof ServerPlayer actor
                ? PanelActions.apply(actor, target.profile().id(), action, Rank.MEMBER, Gift.NONE)
                : PanelActions.applyFromConsole(source.getServer(), target.profile().id(), action,
                        Gift.NONE);
        // PanelActions returns a finished sentence, not a key, so it is thrown as it is, unlike
        // the refusal in setMode.
        if (refusal != null) {
            throw CommandSupport.failure(refusal).create();
        }
        // Panels are refreshed only after a success; a refused action sends nothing.
        ModNetworking.refreshEveryone(source.getServer());
        // Only grant, revoke and panel show reach this method, so default stands for OPEN_PANEL.
        String key = switch (action) {
            case GRANT -> "command.grant.done";
            case REVOKE -> "command.revoke.done";
            default -> "command.panel.shown";
        };
        CommandSupport.sendSuccess(source, lang().format(key, target.profile().name()));
        return 1;
    }

    /** Reads the settings file again and applies it to everyone online. */
    private static int reload(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        // The file must be read before players are re-evaluated; in the other order, the old
        // settings would be applied again.
        ModConfig.reload(server);
        // As after any settings change: players are re-evaluated, then every panel is refreshed.
        PermissionService.get().reapplyAll(server);
        ModNetworking.refreshEveryone(server);
        // The reply names the file that was read.
        CommandSupport.sendSuccess(source, lang().format("command.reload.done", ConfigStore.file()));
        return 1;
    }

    /** Acting on other players: the {@code do} requirement. */
    private static boolean mayActOnOthers(CommandSourceStack source) {
        // One node covers grant, revoke and panel show alike.
        return PermissionService.get().has(source, PermissionNode.COMMAND_OTHERS);
    }

    /** Replies stay English, as the settings file says of chat and commands. */
    private static Lang lang() {
        return Lang.english();
    }
}
