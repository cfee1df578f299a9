package dev.torrato.hardcorecreative.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.log.LogOptions;
import dev.torrato.hardcorecreative.log.LogPolicy;
import dev.torrato.hardcorecreative.log.LogStore;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Every {@code /hccreative log ...} command.
 *
 * <p>Reading the log needs {@link RankPermission#VIEW_LOG}; changing what is written needs {@link RankPermission#MANAGE_SETTINGS}; clearing it needs
 * {@link RankPermission#MANAGE_SERVER}. Console passes every check, command blocks none.
 */
final class LogCommands {

    /** How many entries a bare {@code /hccreative log} shows. */
    private static final int DEFAULT_LINES = 15;

    /** The most entries that can be asked for at once, so a single command cannot flood somebody's chat. */
    private static final int MAX_LINES = 60;

    /**
     * Holds only static command builders and is never instantiated.
     */
    private LogCommands() {
    }

    /**
     * Every subcommand inherits VIEW_LOG through mayRead. policy and keep show their state to
     * anyone who can read the log, but changing it needs MANAGE_SETTINGS, checked on the argument
     * node. clear needs MANAGE_SERVER.
     */
    static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("log")
        .requires(LogCommands::mayRead)

        //  /hccreative log - the last few entries, newest at the bottom so they read in the order they happened.
        .executes(context -> show(context.getSource(), DEFAULT_LINES, ""))

        //  /hccreative log 40
        .then(Commands.argument("lines", IntegerArgumentType.integer(1, MAX_LINES))
        .executes(context -> show(context.getSource(), IntegerArgumentType.getInteger(context, "lines"), "")))

        //  /hccreative log find <text> - a greedy string, so names or phrases with spaces work without quotes.
        .then(Commands.literal("find")
        .then(Commands.argument("text", StringArgumentType.greedyString())
        .executes(context -> show(context.getSource(), MAX_LINES, StringArgumentType.getString(context, "text")))))

        //  /hccreative log follow - echo new entries until you unfollow.
        .then(Commands.literal("follow").executes(context -> follow(context.getSource(), true)))
        .then(Commands.literal("unfollow").executes(context -> follow(context.getSource(), false)))

        //  /hccreative log save - push anything waiting to the file now.
        .then(Commands.literal("save").executes(context -> save(context.getSource())))

        //  /hccreative log file - says where the file is.
        .then(Commands.literal("file").executes(context -> where(context.getSource())))

        //  /hccreative log policy [mode] [amount] - when the log file is written.
        .then(Commands.literal("policy")
            .executes(context -> showPolicy(context.getSource()))
            .then(Commands.argument("mode", StringArgumentType.word())
            .requires(source -> hasPermission(source, RankPermission.MANAGE_SETTINGS))
            .suggests(LogCommands::suggestPolicies)
            .executes(context -> setPolicy(context.getSource(), StringArgumentType.getString(context, "mode"), -1))
            .then(Commands.argument("amount", IntegerArgumentType.integer(1, 3_600))
            .executes(context -> setPolicy(context.getSource(), StringArgumentType.getString(context, "mode"), IntegerArgumentType.getInteger(context, "amount"))))))

        //  /hccreative log keep [kind] [on|off] - which kinds ever reach the file.
        .then(Commands.literal("keep")
            .executes(context -> showKept(context.getSource()))
            .then(Commands.argument("kind", StringArgumentType.word())
            .requires(source -> hasPermission(source, RankPermission.MANAGE_SETTINGS))
            .suggests(LogCommands::suggestKinds)
            .then(Commands.literal("on").executes(context -> setKept(context.getSource(), StringArgumentType.getString(context, "kind"), true)))
            .then(Commands.literal("off").executes(context -> setKept(context.getSource(), StringArgumentType.getString(context, "kind"), false)))))

        //  /hccreative log clear
        .then(Commands.literal("clear")
            .requires(source -> hasPermission(source, RankPermission.MANAGE_SERVER))
            .executes(context -> clear(context.getSource())));
    }

    /** Lists every kind of entry and whether it is written to the file. */
    private static int showKept(CommandSourceStack source) {
        LogOptions options = ModConfig.current().log();
        CommandSupport.sendSuccess(source, "Written to the file: " + options.keptCount() + " of " + LogEntry.Kind.values().length + " kinds.");
        for (LogEntry.Kind kind : LogEntry.Kind.values()) {
            // The style and the "(not written)" suffix both come from the same keeps() check, so a
            // kind that is off shows greyed out with the note.
            source.sendSuccess(() -> Component.literal(" - " + kind.verb())
                .withStyle(options.keeps(kind) ? kind.colour() : ChatFormatting.DARK_GRAY)
                .append(Component.literal(options.keeps(kind) ? "" : "  (not written)").withStyle(ChatFormatting.DARK_GRAY)), false);
        }
        CommandSupport.sendSuccess(source, "Everything stays readable in game either way.");
        // The result is the number of kinds written to the file, so it is 0 when every kind is
        // switched off.
        return options.keptCount();
    }

    /** Switches one kind of entry in or out of the log file. */
    private static int setKept(CommandSourceStack source, String name, boolean kept) throws CommandSyntaxException {
        LogEntry.Kind wanted = null;
        for (LogEntry.Kind kind : LogEntry.Kind.values()) {
            // The name is trimmed and matched ignoring case. If two kinds shared a verb, the later
            // one would win.
            if (kind.verb().equalsIgnoreCase(name.trim())) {
                wanted = kind;
            }
        }
        if (wanted == null) {
            throw CommandSupport.failure("There is no kind of log entry called " + name + ".").create();
        }
        LogOptions updated = ModConfig.current().log().withKept(wanted, kept);
        // Same pattern as setPolicy. The change is built from the current config, and clients are
        // refreshed only after it has been saved.
        if (!ModConfig.apply(ModConfig.current().withLog(updated))) {
            throw CommandSupport.failure("Could not write the settings file. The server log has the reason.").create();
        }
        ModNetworking.refreshEveryone(source.getServer());
        CommandSupport.sendSuccess(source, kept
            ? wanted.verb() + " entries are written to the log file again."
            : wanted.verb() + " entries stay in memory and are no longer written to the file.");
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestKinds(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Suggestions compare a lowercased prefix against each verb exactly as the verb is
        // spelled.
        String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (LogEntry.Kind kind : LogEntry.Kind.values()) {
            if (kind.verb().startsWith(prefix)) {
                builder.suggest(kind.verb());
            }
        }
        return builder.buildFuture();
    }

    /** Pushes everything waiting into the log file. */
    private static int save(CommandSourceStack source) throws CommandSyntaxException {
        if (!ModConfig.is(Setting.LOG_TO_DISK)) {
            throw CommandSupport.failure(Setting.LOG_TO_DISK.key() + " is off, so nothing is being kept on disk. Switch it on in the dashboard first.").create();
        }
        // Read before flushing, because the flush drains what is waiting. This count is what lets
        // the message tell "nothing was waiting" apart from a real write.
        int waiting = LogStore.pending();
        int written = LogStore.flush();
        // A negative result means the write failed, while zero is a valid result.
        if (written < 0) {
            throw CommandSupport.failure("Nothing was written; the server log has the reason.").create();
        }
        CommandSupport.sendSuccess(source, waiting == 0
            ? "Nothing was waiting. The log file is already up to date at " + LogStore.file() + "."
            : "Wrote " + written + (written == 1 ? " line to " : " lines to ") + LogStore.file() + ".");
        // Never below 1, so a successful save with nothing waiting still counts as a success for
        // whoever reads the command result.
        return Math.max(written, 1);
    }

    /** Says where the file is and whether anything is being written to it at all. */
    private static int where(CommandSourceStack source) {
        // Still answers with the folder, so the player knows where the file would appear once
        // logging to disk is on.
        if (!ModConfig.is(Setting.LOG_TO_DISK)) {
            CommandSupport.sendSuccess(source, Setting.LOG_TO_DISK.key() + " is off, so nothing is written to disk. The in-game log still works.");
            CommandSupport.sendSuccess(source, "It would go in " + LogStore.directory() + ".");
            return 1;
        }
        CommandSupport.sendSuccess(source, "Log file: " + LogStore.file());
        CommandSupport.sendSuccess(source, "Folder: " + LogStore.directory() + " - outside Minecraft, so it survives a reinstall.");
        CommandSupport.sendSuccess(source, LogStore.written() + " lines written this session, " + LogStore.pending() + " waiting.");
        return 1;
    }

    /** Prints the current policy and the commands that switch to every other one. */
    private static int showPolicy(CommandSourceStack source) {
        LogOptions options = ModConfig.current().log();
        CommandSupport.sendSuccess(source, "Log policy: " + options.policy().key() + " - written " + options.trigger() + ".");
        CommandSupport.sendSuccess(source, options.policy().description());
        CommandSupport.sendSuccess(source, "Keeping the last " + options.limit() + " entries in memory. " + LogStore.pending() + " waiting to be written.");
        // The skipped kinds are listed only when some are off; otherwise the player is pointed to
        // the keep command.
        CommandSupport.sendSuccess(source, options.keptCount() == LogEntry.Kind.values().length
            ? "Every kind of entry is written. /hccreative log keep changes that."
            : "Only " + options.keptCount() + " of " + LogEntry.Kind.values().length + " kinds are written; not " + options.skippedNames() + ".");
        // Lists only the policies other than the current one, as ready-to-type commands.
        for (LogPolicy policy : LogPolicy.values()) {
            if (policy != options.policy()) {
                CommandSupport.sendSuccess(source, "  /hccreative log policy " + policy.key() + " - " + policy.label());
            }
        }
        return 1;
    }

    /**
     * Switches when the file is written.
     *
     * @param amount events or seconds to use for the new policy, or {@code -1} to use the one saved.
     */
    private static int setPolicy(CommandSourceStack source, String name, int amount) throws CommandSyntaxException {
        LogPolicy policy = LogPolicy.byName(name);
        if (policy == null) {
            throw CommandSupport.failure("There is no log policy called " + name + ".").create();
        }
        LogOptions updated = ModConfig.current().log().withPolicy(policy);
        // The argument range starts at 1, so only the -1 sentinel skips this branch. The amount
        // means seconds for TIME and events for every other policy. Without an amount, the saved
        // value for the new policy is kept.
        if (amount >= 0) {
            updated = policy == LogPolicy.TIME ? updated.withFlushSeconds(amount) : updated.withFlushEvents(amount);
        }
        // The whole config is replaced in one step. If the save fails, this throws before clients
        // are refreshed, so nobody is shown a setting that was never stored.
        if (!ModConfig.apply(ModConfig.current().withLog(updated))) {
            throw CommandSupport.failure("Could not write the settings file. The server log has the reason.").create();
        }
        ModNetworking.refreshEveryone(source.getServer());
        CommandSupport.sendSuccess(source, "The log file is now written " + updated.trigger() + ".");
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestPolicies(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Compares a lowercased prefix against each policy key exactly as the key is spelled.
        String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (LogPolicy policy : LogPolicy.values()) {
            if (policy.key().startsWith(prefix)) {
                builder.suggest(policy.key());
            }
        }
        return builder.buildFuture();
    }

    /** Whether a command source may open the log at all: console, or a player whose rank has VIEW_LOG. */
    private static boolean mayRead(CommandSourceStack source) {
        return hasPermission(source, RankPermission.VIEW_LOG);
    }

    /** Whether the source is console or a player whose rank has the named permission. Command blocks never pass. */
    static boolean hasPermission(CommandSourceStack source, RankPermission permission) {
        PermissionService service = PermissionService.get();
        // This check runs before the console check, so a command block is refused before it can
        // reach the console branch.
        if (service.isCommandBlockSource(source)) {
            return false;
        }
        if (service.isConsoleSource(source)) {
            return true;
        }
        // Any other source fails here, including non-player entities and players whose rank lacks
        // the permission.
        return source.getEntity() instanceof ServerPlayer player && RankService.can(player, permission);
    }

    /**
     * Prints the newest entries, oldest first so the page reads in the order things happened and the last line is the most recent.
     *
     * @param lines how many matching entries to show.
     * @param filter what every entry must contain, ignoring case, or empty for none.
     */
    private static int show(CommandSourceStack source, int lines, String filter) {
        // Trimmed and lowercased once here. Each entry's description is lowercased too, so "Steve"
        // and "steve" find the same entries. A filter of only spaces counts as no filter.
        String needle = filter.trim().toLowerCase(Locale.ROOT);
        List<LogEntry> entries = ActionLog.entries();
        // Capacity is capped by the log size, so asking for 60 lines of a 5-entry log reserves
        // room for 5, not 60.
        List<LogEntry> matches = new ArrayList<>(Math.min(lines, entries.size()));
        // Walks from the newest entry backwards and stops once enough matches are found, so a
        // filtered search scans only as far back as needed. With 200 entries and lines 15, an
        // unfiltered call reads just the last 15.
        for (int index = entries.size() - 1; index >= 0 && matches.size() < lines; index--) {
            LogEntry entry = entries.get(index);
            if (needle.isEmpty() || entry.describe().toLowerCase(Locale.ROOT).contains(needle)) {
                matches.add(entry);
            }
        }
        if (matches.isEmpty()) {
            CommandSupport.sendSuccess(source, needle.isEmpty() ? "The action log is empty." : "No entry matches \"" + filter.trim() + "\".");
            // Returns 0 when nothing matches, and the matched count otherwise.
            return 0;
        }
        // One timestamp for the whole page, so every line's relative time is measured from the
        // same instant.
        long now = System.currentTimeMillis();
        // Copied into a local because the message lambda needs an effectively final value.
        int total = entries.size();
        source.sendSuccess(() -> Component.literal("Action log: " + matches.size() + " of " + total).withStyle(ChatFormatting.GOLD), false);
        //Matches were collected newest first; walking them backwards puts the newest entry last on screen.
        for (int index = matches.size() - 1; index >= 0; index--) {
            LogEntry entry = matches.get(index);
            source.sendSuccess(() -> entry.toChat(now), false);
        }
        return matches.size();
    }

    /** Adds or removes the requesting player from the follower set. Players only. */
    private static int follow(CommandSourceStack source, boolean following) throws CommandSyntaxException {
        // Throws for console and any other non-player source, because following is stored per
        // player UUID.
        ServerPlayer player = CommandSupport.requirePlayerSource(source);
        ActionLog.follow(player.getUUID(), following);
        // The follower set changed, so clients are refreshed to show the new state.
        ModNetworking.refreshEveryone(source.getServer());
        CommandSupport.sendSuccess(source, following
            ? "Following the action log. New entries appear here as they happen."
            : "No longer following the action log.");
        return 1;
    }

    /** Empties the log for everyone. Gated on MANAGE_SERVER, which console always passes. */
    private static int clear(CommandSourceStack source) {
        // Read before clearing, otherwise the message would always report 0.
        int size = ActionLog.size();
        ActionLog.clear();
        // Clients are refreshed after clearing, so they see the emptied log.
        ModNetworking.refreshEveryone(source.getServer());
        CommandSupport.sendSuccess(source, "Cleared " + size + " log entries.");
        return 1;
    }
}
