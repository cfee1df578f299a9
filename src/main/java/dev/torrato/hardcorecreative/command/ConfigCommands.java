package dev.torrato.hardcorecreative.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.torrato.hardcorecreative.ConfigPreset;
import dev.torrato.hardcorecreative.ConfigStore;
import dev.torrato.hardcorecreative.DataHome;
import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.ServerContext;
import dev.torrato.hardcorecreative.ServerProfiles;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.data.WorldData;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /hccreative config}, commands for the settings file.
 *
 * <ul>
 *   <li>{@code where}, which prints where the settings and related files live;</li>
 *   <li>{@code preset <name>}, which applies one of the built-in presets;</li>
 *   <li>{@code backup} and {@code restore}, which keep and bring back whole files;</li>
 *   <li>{@code undo}, which puts back the previous version of the file;</li>
 *   <li>{@code profile}, which lists, saves and loads the per-world-kind profiles.</li>
 * </ul>
 */
final class ConfigCommands {

    private ConfigCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> build() {
        // The bare config node has no requirement of its own. Each subcommand carries
        // mayManageServer instead, so anyone can open the panel this way.
        return Commands.literal("config")
                // On its own it opens the panel.
                .executes(context -> HardcoreCreativeCommand.openPanel(context.getSource()))
                .then(Commands.literal("where")
                        .requires(ConfigCommands::mayManageServer)
                        .executes(context -> where(context.getSource())))
                .then(Commands.literal("backup")
                        .requires(ConfigCommands::mayManageServer)
                        .executes(context -> backup(context.getSource(), "backup"))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> backup(context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("restore")
                        .requires(ConfigCommands::mayManageServer)
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(profileSuggestions())
                                .executes(context -> restore(context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("undo")
                        .requires(ConfigCommands::mayManageServer)
                        .executes(context -> undo(context.getSource())))
                .then(Commands.literal("preset")
                        .requires(ConfigCommands::mayManageServer)
                        .executes(context -> listPresets(context.getSource()))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(ConfigCommands::suggestPresets)
                                .executes(context -> preset(context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("profile")
                        .requires(ConfigCommands::mayManageServer)
                        .executes(context -> listProfiles(context.getSource()))
                        .then(Commands.literal("save")
                                .executes(context -> saveProfile(context.getSource())))
                        .then(Commands.literal("load")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(ConfigCommands::suggestPresets)
                                        .executes(context -> loadProfile(context.getSource(),
                                                StringArgumentType.getString(context,
                                                        "name"))))));
    }

    /**
     * The profiles, and which one this world is using.
     *
     * <p>Also says whether automatic profile switching is on, and where each saved profile is.
     */
    private static int listProfiles(CommandSourceStack source) {
        // live is null when no world is running, and the message then stops after the world's
        // label.
        ConfigPreset live = ServerProfiles.contextOf(ServerContext.current());
        CommandSupport.sendSuccess(source, "This world is " + ServerContext.current().label()
                + (live == null ? "." : ", so it uses the " + live.label() + " profile."));
        CommandSupport.sendSuccess(source, ModConfig.is(Setting.AUTO_SWITCH_PROFILE)
                ? "Profiles are swapped automatically as the world changes kind."
                : Setting.AUTO_SWITCH_PROFILE.key() + " is off, so nothing is swapped or saved.");
        for (ConfigPreset context : ConfigPreset.values()) {
            CommandSupport.sendSuccess(source, "  " + context.key() + " - "
                    + (ServerProfiles.exists(context)
                    ? ServerProfiles.file(context).toString()
                    : "not saved yet; the " + context.label()
                    + " preset is used instead."));
        }
        return 1;
    }

    /** Saves the live settings as the profile for this world's kind. */
    private static int saveProfile(CommandSourceStack source) throws CommandSyntaxException {
        // The save target follows the running world's kind, so save cannot write any other kind's
        // profile.
        ConfigPreset context = ServerProfiles.contextOf(ServerContext.current());
        if (context == null) {
            throw CommandSupport.failure("There is no world running, so there is no profile "
                    + "to save to.").create();
        }
        if (!ServerProfiles.save(context, ModConfig.current())) {
            throw CommandSupport.failure("Could not write the profile. The server log has "
                    + "the reason.").create();
        }
        CommandSupport.sendSuccess(source, "Saved these settings as the "
                + context.label() + " profile, at " + ServerProfiles.file(context) + ".");
        return 1;
    }

    /**
     * {@code profile load <name>} takes any saved profile, not only the one this world runs.
     *
     * <p>A saved profile is a whole settings file, so it is swapped in like one.
     */
    private static int loadProfile(CommandSourceStack source, String name)
            throws CommandSyntaxException {
        ConfigPreset context = ConfigPreset.byName(name);
        if (context == null) {
            throw CommandSupport.failure("There is no profile called " + name + ".").create();
        }
        // An unknown name and an unsaved profile are refused separately. The second points at the
        // preset the profile would start from.
        if (!ServerProfiles.exists(context)) {
            throw CommandSupport.failure("The " + context.label() + " profile has not been saved "
                            + "yet. /hccreative config preset " + context.key()
                            + " applies the preset it starts from.")
                    .create();
        }
        // A loaded profile replaces the whole live file, not just the settings that differ.
        return applyFile(source, ServerProfiles.file(context),
                "Settings loaded from the " + context.label() + " profile.");
    }

    /** Players need {@link RankPermission#MANAGE_SERVER}; any other sender may. */
    private static boolean mayManageServer(CommandSourceStack source) {
        // This is used as a requires predicate, so a player without MANAGE_SERVER does not even
        // see these subcommands.
        if (source.getEntity() instanceof ServerPlayer player) {
            return RankService.can(player, RankPermission.MANAGE_SERVER);
        }
        // The server console is above the rank system.
        return true;
    }

    /** Where the settings and related files live. It prints paths only, not contents. */
    private static int where(CommandSourceStack source) {
        CommandSupport.sendSuccess(source, "Settings in use: " + ConfigStore.file());
        CommandSupport.sendSuccess(source, "Previous version: "
                + describe(ConfigStore.sidecar()));

        Path home = DataHome.root();
        // A null root means there is no shared folder on this system. That case is kept apart from
        // a folder that exists but is switched off by SHARE_CONFIG.
        if (home == null) {
            CommandSupport.sendSuccess(source, "Shared folder: nowhere to keep one on this "
                    + "system, so everything stays inside this installation.");
        } else if (ModConfig.is(Setting.SHARE_CONFIG)) {
            CommandSupport.sendSuccess(source, "Shared folder: " + home
                    + ". This is what survives a new Minecraft version.");
        } else {
            CommandSupport.sendSuccess(source, "Shared folder: " + home + ", but "
                    + Setting.SHARE_CONFIG.key()
                    + " is off, so this installation keeps its own copy.");
        }

        // A null result means this world's records exist only inside the world folder.
        Path records = WorldData.externalFile();
        CommandSupport.sendSuccess(source, "This world's records: "
                + (records == null ? "in the world folder only." : describe(records)));

        CommandSupport.sendSuccess(source, "Travelling copy: "
                + describe(WorldData.travellingFile(source.getServer())));

        List<String> saved = ConfigStore.profiles();
        CommandSupport.sendSuccess(source, saved.isEmpty()
                ? "Saved copies: none yet. /hccreative config backup <name> makes one."
                : "Saved copies: " + String.join(", ", saved));
        return 1;
    }

    /** Every preset, with its label and description. */
    private static int listPresets(CommandSourceStack source) {
        CommandSupport.sendSuccess(source,
                "Presets. /hccreative config preset <name> applies one, keeping the owner "
                        + "fields as they are:");
        for (ConfigPreset preset : ConfigPreset.values()) {
            CommandSupport.sendSuccess(source, "  " + preset.key() + " - " + preset.label()
                    + ". " + preset.description());
        }
        return 1;
    }

    /** Applies one preset to the live config and writes that to the file. */
    private static int preset(CommandSourceStack source, String name)
            throws CommandSyntaxException {
        ConfigPreset preset = ConfigPreset.byName(name);
        if (preset == null) {
            throw CommandSupport.failure("There is no preset called " + name
                    + ". Try /hccreative config preset for the list.").create();
        }
        if (!ModConfig.apply(preset.applyTo(ModConfig.current()))) {
            throw CommandSupport.failure("Could not write the settings file. "
                    + "The server log has the reason.").create();
        }
        // Clients are refreshed only after the preset was written.
        ModNetworking.refreshEveryone(source.getServer());
        CommandSupport.sendSuccess(source, "Settings set to the "
                + preset.label() + " preset. /hccreative config undo puts back what they were.");
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestPresets(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Only the typed text is lowercased. Keys are compared exactly as they are, so suggestions
        // match only lowercase keys.
        String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ConfigPreset preset : ConfigPreset.values()) {
            if (preset.key().startsWith(prefix)) {
                builder.suggest(preset.key());
            }
        }
        return builder.buildFuture();
    }

    /** A path, marked when it is not there yet so nobody hunts a file that was never written. */
    private static String describe(Path path) {
        // Only a regular file counts as present. A directory at that path is also reported as not
        // there yet.
        return Files.isRegularFile(path) ? path.toString() : path + " (not there yet)";
    }

    /** Keeps a copy of the current settings file under a chosen name. */
    private static int backup(CommandSourceStack source, String name)
            throws CommandSyntaxException {
        // The name is cleaned before use, and the success message quotes the cleaned name, so the
        // suggested restore command names the file that was actually written.
        String cleaned = ConfigStore.sanitise(name);
        // copyTo returns null on success and otherwise a message that is passed straight to the
        // sender.
        String failure = ConfigStore.copyTo(ConfigStore.file(), ConfigStore.profile(cleaned));
        if (failure != null) {
            throw CommandSupport.failure(failure).create();
        }
        CommandSupport.sendSuccess(source, "Settings saved as "
                + cleaned + ". /hccreative config restore " + cleaned + " puts them back.");
        return 1;
    }

    /** Swaps a named backup in for the live settings. */
    private static int restore(CommandSourceStack source, String name)
            throws CommandSyntaxException {
        Path profile = ConfigStore.profile(name);
        // The existence check comes first, so a missing backup gets its own message instead of
        // whatever replaceWith would report.
        if (!Files.isRegularFile(profile)) {
            throw CommandSupport.failure("There is no saved copy called "
                    + ConfigStore.sanitise(name) + ".").create();
        }
        return applyFile(source, profile, "Settings restored from " + ConfigStore.sanitise(name) + ".");
    }

    /** Puts back the previous version of the settings file, kept in the sidecar. */
    private static int undo(CommandSourceStack source) throws CommandSyntaxException {
        Path sidecar = ConfigStore.sidecar();
        // With no sidecar there is no earlier version to return to, so the command is refused.
        if (!Files.isRegularFile(sidecar)) {
            throw CommandSupport.failure("Nothing has been written yet, so there is nothing "
                    + "to undo.").create();
        }
        return applyFile(source, sidecar, "Settings put back to what they were before the last change.");
    }

    /**
     * Swaps a file in for the live settings and reports the outcome.
     *
     * @return the command result, throwing the refusal rather than reporting it as a success
     */
    private static int applyFile(CommandSourceStack source, Path file, String success)
            throws CommandSyntaxException {
        // A null result means the file was swapped in. Any text is the refusal, and it is thrown
        // with the live settings left to replaceWith.
        String failure = ModConfig.replaceWith(file);
        if (failure != null) {
            throw CommandSupport.failure(failure).create();
        }
        // The refresh and the success message happen only after a successful swap.
        ModNetworking.refreshEveryone(source.getServer());
        CommandSupport.sendSuccess(source, success);
        return 1;
    }

    /** Suggests the backups that exist rather than making anybody remember the names. */
    private static SuggestionProvider<CommandSourceStack> profileSuggestions() {
        return ConfigCommands::suggestProfiles;
    }

    private static CompletableFuture<Suggestions> suggestProfiles(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // The prefix is lowercased but the stored names are not, so a name saved with capitals is
        // never suggested.
        String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String name : ConfigStore.profiles()) {
            if (name.startsWith(prefix)) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }
}
