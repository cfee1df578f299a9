package dev.torrato.hardcorecreative.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.util.PlayerLookup;

import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * What every {@code /hccreative} handler shares: failures, replies, who is asking, and player
 * names typed as plain words.
 */
final class CommandSupport {

    /**
     * Static helpers only; never instantiated.
     */
    private CommandSupport() {
    }

    /** A failure carrying one sentence; the sender sees it as the command's error. */
    static SimpleCommandExceptionType failure(String message) {
        // Each call builds a new exception type; callers call create() on it to get the exception
        // they throw.
        return new SimpleCommandExceptionType(Component.literal(message));
    }

    /** One plain line of output, shown to the sender only. */
    static void sendSuccess(CommandSourceStack source, String message) {
        // false: nothing here is broadcast to the other operators.
        source.sendSuccess(() -> Component.literal(message), false);
    }

    /** Turns command blocks away. Players and the console pass. */
    static void rejectCommandBlock(CommandSourceStack source) throws CommandSyntaxException {
        if (PermissionService.get().isCommandBlockSource(source)) {
            throw failure(lang().raw("command.commandblock")).create();
        }
    }

    /**
     * A player named by name or UUID, online or not.
     *
     * @throws CommandSyntaxException when nobody by that name or UUID can be found
     */
    static PlayerLookup.ResolvedPlayer resolve(MinecraftServer server, String input)
            throws CommandSyntaxException {
        // The failure is built only when the lookup comes back empty, and it echoes the input
        // exactly as typed.
        return PlayerLookup.resolve(server, input)
                .orElseThrow(() -> failure(lang().format("command.unknownplayer", input)).create());
    }

    /** The name the action log records for the sender, as the command audit records it. */
    static String actorName(CommandSourceStack source) {
        // getEntity() is null for the console; its text name would be the server's name.
        return source.getEntity() == null ? "console" : source.getTextName();
    }

    /**
     * The player running the command.
     *
     * @throws CommandSyntaxException for the console, command blocks and other entities
     */
    static ServerPlayer requirePlayerSource(CommandSourceStack source) throws CommandSyntaxException {
        // The console has no entity and a command block is not a ServerPlayer, so both fall
        // through to the failure.
        if (source.getEntity() instanceof ServerPlayer player) {
            return player;
        }
        throw failure(lang().raw("command.playersonly")).create();
    }

    /** Suggests the names of the players online, in alphabetical order. */
    static CompletableFuture<Suggestions> suggestPlayers(CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        // Case-insensitive, so two online names differing only in case become one suggestion, and
        // "bob" sorts between "Alice" and "Carol".
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
            names.add(player.getGameProfile().name());
        }
        // The suggestions are filtered against what the sender has typed so far.
        return SharedSuggestionProvider.suggest(names, builder);
    }

    /** Replies stay English, as the settings file says of chat and commands. */
    private static Lang lang() {
        return Lang.english();
    }
}
