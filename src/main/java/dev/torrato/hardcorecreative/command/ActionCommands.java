package dev.torrato.hardcorecreative.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.i18n.Language;
import dev.torrato.hardcorecreative.net.Gift;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.net.PanelActions;
import dev.torrato.hardcorecreative.net.PlayerAction;
import dev.torrato.hardcorecreative.permission.PermissionNode;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;
import dev.torrato.hardcorecreative.util.PlayerLookup;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code do} and {@code lang}, the panel's player actions and the language switch as commands.
 *
 * <p>Each action goes through {@link PanelActions}, the same as the panel. Every action that
 * targets one player also takes {@code everyone}. Command blocks are refused through
 * {@link CommandSupport#rejectCommandBlock}, and the whole {@code do} subtree requires
 * {@link PermissionNode#COMMAND_OTHERS}.
 */
final class ActionCommands {

    /**
     * The actions written as {@code do <word> <player|everyone>}, in the order {@code do} lists
     * them.
     *
     * <p>{@code give} is not here. It needs an item and a count, so it has its own leaf, and goes
     * through the same dispatch with {@link PlayerAction#GIVE_ITEM}.
     */
    private static final Named[] SIMPLE = {
        new Named("grant", PlayerAction.GRANT),
        new Named("revoke", PlayerAction.REVOKE),
        new Named("creative", PlayerAction.SET_CREATIVE),
        new Named("survival", PlayerAction.SET_SURVIVAL),
        new Named("adventure", PlayerAction.SET_ADVENTURE),
        new Named("spectator", PlayerAction.SET_SPECTATOR),
        new Named("kill", PlayerAction.KILL),
        new Named("revive", PlayerAction.REVIVE),
        new Named("heal", PlayerAction.REVIVE),
        new Named("slots", PlayerAction.GIVE_EXTRA_SLOTS),
        new Named("noslots", PlayerAction.TAKE_EXTRA_SLOTS),
        new Named("emptyslots", PlayerAction.CLEAR_EXTRA_SLOTS),
        new Named("emptybags", PlayerAction.CLEAR_INVENTORY),
        new Named("inventory", PlayerAction.EDIT_INVENTORY),
        new Named("panel", PlayerAction.OPEN_PANEL),
        new Named("forget", PlayerAction.FORGET),
        new Named("makeowner", PlayerAction.MAKE_OWNER),
        new Named("dropowner", PlayerAction.DROP_OWNER)
    };

    private ActionCommands() {
    }

    /** Builds {@code do <action> <player|everyone>}, plus {@code give}. */
    static LiteralArgumentBuilder<CommandSourceStack> build() {
        // Every subcommand hangs off this node, so the COMMAND_OTHERS check here gates all of
        // them, including give. Players without it do not see do at all.
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("do")
                        .requires(source -> PermissionService.get().has(source,
                                PermissionNode.COMMAND_OTHERS))
                        .executes(context -> list(context.getSource()));

        // Each entry becomes two branches, a named player and the literal everyone. Both heal and
        // revive map to REVIVE, so the same action answers to either word.
        for (Named named : SIMPLE) {
            root.then(Commands.literal(named.name())
                    .then(Commands.argument("player", StringArgumentType.word())
                            .suggests(CommandSupport::suggestPlayers)
                            .executes(context -> one(context, named.action())))
                    .then(Commands.literal("everyone")
                            .executes(context -> everyone(context.getSource(), named.action()))));
        }

        /*
         * Its own word rather than an entry in SIMPLE, because it takes an item and an optional
         * count.
         */
        root.then(Commands.literal("give")
                .then(Commands.argument("player", StringArgumentType.word())
                        .suggests(CommandSupport::suggestPlayers)
                        .then(item(false)))
                .then(Commands.literal("everyone")
                        .then(item(true))));
        return root;
    }

    /** Give's {@code <item> [count]}, after a named player or {@code everyone}. */
    private static RequiredArgumentBuilder<CommandSourceStack, Identifier> item(boolean everyone) {
        // An id as the game's own commands take it, so minecraft:diamond and mymod:thing can be typed.
        return Commands.argument("item", IdentifierArgument.id())
                .executes(context -> give(context, 1, everyone))
                .then(Commands.argument("count",
                                IntegerArgumentType.integer(1, Gift.MAX_COUNT))
                        .executes(context ->
                                give(context,
                                        IntegerArgumentType.getInteger(
                                                context, "count"), everyone)));
    }

    /** {@code do} on its own. */
    private static int list(CommandSourceStack source) {
        StringBuilder names = new StringBuilder();
        for (Named named : SIMPLE) {
            // The separator goes only between names, so the list never starts with a comma.
            if (!names.isEmpty()) {
                names.append(", ");
            }
            names.append(named.name());
        }
        CommandSupport.sendSuccess(source,
                "/hcc do <what> <player|everyone>");
        // give is added by hand because it is not in SIMPLE and the loop above never sees it.
        CommandSupport.sendSuccess(source, "  " + names + ", give");
        CommandSupport.sendSuccess(source,
                "Ranks are /hcc rank <player> <rank>. Enchanted gifts are "
                        + "the panel's item grid.");
        return 1;
    }

    /** One player, the target named as a string rather than a selector. */
    private static int one(CommandContext<CommandSourceStack> context, PlayerAction action)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // This check comes before the target is resolved, so a command block is refused even when
        // it names nobody valid.
        CommandSupport.rejectCommandBlock(source);

        PlayerLookup.ResolvedPlayer target =
                CommandSupport.resolve(source.getServer(),
                        StringArgumentType.getString(context, "player"));
        // The player argument is a plain word rather than a selector, so @a or @p reaches resolve
        // as literal text.
        return report(source, dispatch(source, target.profile().id(), action, Gift.NONE));
    }

    /** Everyone, reusing the panel's bulk path when a player sends it. */
    private static int everyone(CommandSourceStack source, PlayerAction action)
            throws CommandSyntaxException {
        return everyone(source, action, Gift.NONE);
    }

    private static int everyone(CommandSourceStack source, PlayerAction action, Gift gift)
            throws CommandSyntaxException {
        CommandSupport.rejectCommandBlock(source);

        // A player sender goes through the panel's bulk path, which does its own per-player checks
        // and reporting.
        if (source.getEntity() instanceof ServerPlayer actor) {
            return report(source,
                    PanelActions.applyToEveryone(actor, action, Rank.MEMBER, gift));
        }

        /*
         * Console: each online player in turn. The first refusal is kept to report if nobody was
         * acted on.
         */
        String refusal = null;
        int applied = 0;
        // The loop runs over a copy, so an action that changes who is online (kill, forget) cannot
        // disturb the iteration.
        for (ServerPlayer player : List.copyOf(source.getServer().getPlayerList().getPlayers())) {
            String reason = PanelActions.applyFromConsole(source.getServer(),
                    player.getUUID(), action, gift);
            if (reason == null) {
                applied++;
            } else if (refusal == null) {
                refusal = reason;
            }
        }
        // With applied at 0 and no refusal, the list was empty, hence the "Nobody is online"
        // fallback.
        if (applied == 0) {
            throw CommandSupport.failure(refusal != null ? refusal : "Nobody is online.").create();
        }
        CommandSupport.sendSuccess(source, "Applied to "
                + applied + (applied == 1 ? " player." : " players."));
        // Clients are refreshed once after the whole loop rather than once per player.
        ModNetworking.refreshEveryone(source.getServer());
        return 1;
    }

    /** {@code give <player|everyone> <item> [count]}. */
    private static int give(CommandContext<CommandSourceStack> context, int count, boolean everyone)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        CommandSupport.rejectCommandBlock(source);

        // The id argument gives a bare name the vanilla namespace. For example, diamond becomes
        // minecraft:diamond, while mymod:thing is kept as written.
        String id = IdentifierArgument.getId(context, "item").toString();
        // The count is 1 when omitted, and Brigadier has already limited it to 1 to 64.
        Gift gift = new Gift(id, count, List.of());
        if (everyone) {
            return everyone(source, PlayerAction.GIVE_ITEM, gift);
        }
        PlayerLookup.ResolvedPlayer target =
                CommandSupport.resolve(source.getServer(),
                        StringArgumentType.getString(context, "player"));
        return report(source, dispatch(source, target.profile().id(), PlayerAction.GIVE_ITEM, gift));
    }

    /**
     * @return null when it worked
     */
    private static String dispatch(CommandSourceStack source, UUID target, PlayerAction action,
            Gift gift) {
        // A player acts as themselves, with their own rank checks. Any other sender, including a
        // non-player entity, takes the console path.
        return source.getEntity() instanceof ServerPlayer actor
                ? PanelActions.apply(actor, target, action, Rank.MEMBER, gift)
                : PanelActions.applyFromConsole(source.getServer(), target, action, gift);
    }

    private static int report(CommandSourceStack source, String refusal)
            throws CommandSyntaxException {
        // A refusal becomes a command failure, so the sender sees it as an error and not as
        // output.
        if (refusal != null) {
            throw CommandSupport.failure(refusal).create();
        }
        // Clients are refreshed only after a success, never after a refusal.
        ModNetworking.refreshEveryone(source.getServer());
        return 1;
    }

    /**
     * Builds {@code lang} and its subcommands, one per language.
     *
     * <p>The subcommands are generated from {@link Language#all()}, as plain Brigadier literals so
     * they complete the same way everything else does.
     */
    static LiteralArgumentBuilder<CommandSourceStack> language() {
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.literal("lang")
                        .requires(source -> PermissionService.get().has(source,
                                PermissionNode.COMMAND_OTHERS))
                        .executes(context -> listLanguages(context.getSource()));
        for (Language language : Language.all()) {
            root.then(Commands.literal(language.key())
                    .executes(context -> setLanguage(context.getSource(), language)));
            /*
             * Also the part before the underscore as a short form, so {@code en} works for
             * {@code en_us}.
             */
            String shorthand = language.key().split("_")[0];
            // A key with no underscore would give a shorthand identical to the key, and
            // registering it again is skipped. For example, en_us adds en, but a key like auto
            // adds nothing.
            if (!shorthand.equals(language.key())) {
                root.then(Commands.literal(shorthand)
                        .executes(context -> setLanguage(context.getSource(), language)));
            }
        }
        return root;
    }

    private static int listLanguages(CommandSourceStack source) {
        Language current = ModConfig.current().language();
        CommandSupport.sendSuccess(source, "Language: " + current.key() + " (" + current.label() + ")");
        for (Language language : Language.all()) {
            CommandSupport.sendSuccess(source,
                    (language == current ? " * " : "   ") + language.key() + "  " + language.label());
        }
        return 1;
    }

    private static int setLanguage(CommandSourceStack source, Language wanted)
            throws CommandSyntaxException {
        CommandSupport.rejectCommandBlock(source);
        // Only players are held to the rank check. The console and other non-player sources may
        // always change the language.
        if (source.getEntity() instanceof ServerPlayer player
                && !RankService.can(player, RankPermission.MANAGE_SETTINGS)) {
            throw CommandSupport.failure("Changing the language is a settings change, "
                    + "and your rank does not carry that.").create();
        }
        // Clients are refreshed only once the settings file has been written. A failed write
        // leaves them untouched.
        if (!ModConfig.apply(ModConfig.current().withLanguage(wanted))) {
            throw CommandSupport.failure("Could not write the settings file. "
                    + "The server log has the reason.").create();
        }
        ModNetworking.refreshEveryone(source.getServer());
        CommandSupport.sendSuccess(source, "Language set to " + wanted.label()
                + (wanted == Language.AUTO
                ? ", so each client follows its own Minecraft language."
                : " (" + wanted.key() + ")."));
        return 1;
    }

    private record Named(String name, PlayerAction action) {
        /**
         * Names are lowercased with Locale.ROOT, so the command words do not change with the
         * server's default locale.
         */
        private Named {
            name = name.toLowerCase(Locale.ROOT);
        }
    }
}
