/*
 * Handlers behind the rank and ownership subcommands, each taking the command source and reporting
 * back in chat. The handlers that change state first call CommandSupport.rejectCommandBlock. They
 * then resolve the named player and update the saved rank or owner data or the config, and push
 * ModNetworking.refreshEveryone so clients see the change. A player changing a rank goes through
 * RankService, whose refusal text becomes the command error; any other source writes straight into
 * PlayerRanksSavedData and logs the action here. Every int handler returns 1 on success and
 * reports failure by throwing CommandSyntaxException, while the suggestion providers build sorted,
 * case-insensitive name sets for tab completion.
 */
package dev.torrato.hardcorecreative.command;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.permission.OwnerMode;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankService;
import dev.torrato.hardcorecreative.util.PlayerLookup;

import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;

final class RankCommands {
	/**
	 * Thrown both for names Rank.byName cannot parse and for the owner rank, which this command
	 * refuses so that ownership only changes through the owner subcommands.
	 */
	private static final SimpleCommandExceptionType UNKNOWN_RANK = CommandSupport.failure(
			"Unknown rank. Use member, vip, moderator or admin; ownership moves with /hccreative owner set.");

	private static final SimpleCommandExceptionType UNKNOWN_MODE = CommandSupport.failure(
			"Unknown owner mode. Use auto, first_join, operator or pinned.");

	private RankCommands() {
	}

	static int list(CommandSourceStack source) {
		List<PlayerRanksSavedData.RankedPlayer> ranked = PlayerRanksSavedData.get(source.getServer()).ranked();
		WorldOwnerSavedData ownerData = WorldOwnerSavedData.get(source.getServer());

		// More than one recorded owner switches the label to the plural, and a blank name list is
		// shown as "nobody yet".
		CommandSupport.sendSuccess(source, (ownerData.ownerCount() > 1 ? "Owners: " : "Owner: ")
				+ (ownerData.ownerNames().isBlank() ? "nobody yet" : ownerData.ownerNames()));

		// The owner line has already been sent, so an empty rank list still produces two messages
		// before returning.
		if (ranked.isEmpty()) {
			CommandSupport.sendSuccess(source, "Nobody else holds a rank yet.");
			return 1;
		}

		for (PlayerRanksSavedData.RankedPlayer entry : ranked) {
			CommandSupport.sendSuccess(source, " - " + entry.name() + ": " + entry.rank().label());
		}

		return 1;
	}

	static int set(CommandSourceStack source, String playerName, String rankName) throws CommandSyntaxException {
		CommandSupport.rejectCommandBlock(source);
		PlayerLookup.ResolvedPlayer target = CommandSupport.resolve(source.getServer(), playerName);

		Rank wanted = Rank.byName(rankName);

		// Refusing OWNER here means a rank change can never create an owner, even from the console
		// path below, which does no other checks.
		if (wanted == null || wanted == Rank.OWNER) {
			throw UNKNOWN_RANK.create();
		}

		// A player actor is checked by RankService.setRank, which returns null on success or the
		// text to show as the error; the command fails with that text and nothing is refreshed.
		if (source.getEntity() instanceof ServerPlayer actor) {
			String refusal = RankService.setRank(actor, target.profile().id(), target.profile().name(), wanted);

			if (refusal != null) {
				throw CommandSupport.failure(refusal).create();
			}
		} else {
			// Any source whose entity is not a ServerPlayer skips RankService's checks, writes the
			// rank directly and logs under CommandSupport.actorName, since nothing else records
			// it.
			PlayerRanksSavedData.get(source.getServer()).setRank(target.profile().id(), target.profile().name(),
					wanted);
			ActionLog.rank(CommandSupport.actorName(source), target.profile().name(), wanted.label());
		}

		// Runs after either branch so every client learns the new rank.
		ModNetworking.refreshEveryone(source.getServer());
		CommandSupport.sendSuccess(source, "Set " + target.profile().name() + " to " + wanted.label() + ".");
		return 1;
	}

	/** Who may move ownership: the console, or a player whose rank allows it; never a command block. */
	static boolean canTransferOwnership(CommandSourceStack source) {
		PermissionService service = PermissionService.get();

		// The command block test comes first, so a command block is refused even if it would also
		// pass as a console source.
		if (service.isCommandBlockSource(source)) {
			return false;
		}

		if (service.isConsoleSource(source)) {
			return true;
		}

		// A non-player entity source fails the pattern match and is refused.
		return source.getEntity() instanceof ServerPlayer player && RankService.mayTransferOwnership(
				RankService.rankOf(player));
	}

	static int setOwnerMode(CommandSourceStack source, String modeName) throws CommandSyntaxException {
		CommandSupport.rejectCommandBlock(source);

		OwnerMode wanted = OwnerMode.byName(modeName);

		if (wanted == null) {
			throw UNKNOWN_MODE.create();
		}

		// The new mode is applied as a fresh settings value built from the current one; a false
		// result is reported as a failed disk write and nothing is refreshed.
		if (!ModConfig.apply(ModConfig.current().withOwnerMode(wanted))) {
			throw CommandSupport.failure("The settings could not be written to disk.").create();
		}

		ModNetworking.refreshEveryone(source.getServer());
		CommandSupport.sendSuccess(source,
				"Owner detection is now " + wanted.label() + ": " + wanted.description());
		return 1;
	}

	static CompletableFuture<Suggestions> suggestOwnerModes(CommandContext<CommandSourceStack> context,
			SuggestionsBuilder builder) {
		// Case-insensitive ordering sorts the suggestions and folds names that differ only in case
		// into one entry.
		TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

		for (OwnerMode mode : OwnerMode.values()) {
			names.add(mode.name());
		}

		return SharedSuggestionProvider.suggest(names, builder);
	}

	static int showOwner(CommandSourceStack source) {
		WorldOwnerSavedData ownerData = WorldOwnerSavedData.get(source.getServer());
		ModSettings values = ModConfig.current();
		List<WorldOwnerSavedData.Owner> owners = ownerData.owners();

		if (owners.isEmpty()) {
			CommandSupport.sendSuccess(source, "Recorded owner: nobody yet");
		} else {
			CommandSupport.sendSuccess(source,
					owners.size() == 1 ? "Recorded owner:" : "Recorded owners (" + owners.size() + "):");

			for (WorldOwnerSavedData.Owner owner : owners) {
				CommandSupport.sendSuccess(source, " - " + owner.display() + " (" + owner.uuid() + ")");
			}
		}

		// A pinned config owner takes precedence in the message and is shown by UUID when one is
		// set, otherwise by name; without a pin the current detection mode and its description are
		// shown.
		CommandSupport.sendSuccess(source, values.hasConfiguredServerOwner()
				? "Pinned in the config to "
						+ (values.serverOwnerUuid().isBlank() ? values.serverOwnerName() : values.serverOwnerUuid())
				: "Not pinned. Owner detection is " + values.ownerMode().label() + ": "
						+ values.ownerMode().description());
		return 1;
	}

	static int addOwner(CommandSourceStack source, String playerName) throws CommandSyntaxException {
		CommandSupport.rejectCommandBlock(source);
		PlayerLookup.ResolvedPlayer target = CommandSupport.resolve(source.getServer(), playerName);

		// A false result from RankService.addOwner is reported as the target already owning the
		// world.
		if (!RankService.addOwner(source.getServer(), target.profile().id(), target.profile().name())) {
			throw CommandSupport.failure(target.profile().name() + " already owns this world.").create();
		}

		// The target is granted before everyone's permissions are reapplied, so the reapply sees
		// the new owner.
		PermissionService.get().grant(source.getServer(), target.profile());
		PermissionService.get().reapplyAll(source.getServer());
		ModNetworking.refreshEveryone(source.getServer());

		ActionLog.owner(CommandSupport.actorName(source), target.profile().name(), "made an owner");

		CommandSupport.sendSuccess(source, target.profile().name()
				+ " now owns this world too. Owners are peers: neither of them can change the other's rank.");
		return 1;
	}

	static int removeOwner(CommandSourceStack source, String playerName) throws CommandSyntaxException {
		CommandSupport.rejectCommandBlock(source);
		PlayerLookup.ResolvedPlayer target = CommandSupport.resolve(source.getServer(), playerName);
		WorldOwnerSavedData ownerData = WorldOwnerSavedData.get(source.getServer());

		// Checked first so a non-owner gets its own message; a false result from removeOwner below
		// is then reported as the last remaining owner.
		if (!ownerData.isOwner(target.profile().id())) {
			throw CommandSupport.failure(target.profile().name() + " does not own this world.").create();
		}

		if (!RankService.removeOwner(source.getServer(), target.profile().id())) {
			throw CommandSupport.failure(target.profile().name()
					+ " is the only owner this world has. Use /hccreative owner set or owner add first.").create();
		}

		PermissionService.get().reapplyAll(source.getServer());
		ModNetworking.refreshEveryone(source.getServer());

		ActionLog.owner(CommandSupport.actorName(source), target.profile().name(), "no longer an owner");

		CommandSupport.sendSuccess(source,
				target.profile().name() + " no longer owns this world, and is left as Admin.");

		// A removal can be undone at the next login when the config names this player as owner, so
		// the caller is warned.
		if (RankService.matchesConfiguredOwner(target.profile().id(), target.profile().name())) {
			CommandSupport.sendSuccess(source, "Note: the config file names them as this server's owner and wins at"
					+ " the next login. Clear serverOwnerName/serverOwnerUuid to make this stick.");
		}

		return 1;
	}

	static int transferOwnership(CommandSourceStack source, String playerName) throws CommandSyntaxException {
		CommandSupport.rejectCommandBlock(source);
		PlayerLookup.ResolvedPlayer target = CommandSupport.resolve(source.getServer(), playerName);

		// The transfer result is not checked, so this handler always reports success once the
		// player resolves.
		RankService.transferOwnership(source.getServer(), target.profile().id(), target.profile().name());
		PermissionService.get().grant(source.getServer(), target.profile());
		PermissionService.get().reapplyAll(source.getServer());
		ModNetworking.refreshEveryone(source.getServer());

		CommandSupport.sendSuccess(source, target.profile().name()
				+ " now owns this world. The previous owner was left as Admin.");

		// Warns whenever any config owner is set, whether or not it names the new owner.
		if (ModConfig.current().hasConfiguredServerOwner()) {
			CommandSupport.sendSuccess(source, "Note: serverOwnerName/serverOwnerUuid is set in the config and wins"
					+ " at the next login. Clear it, or point it at the new owner, to make this stick.");
		}

		return 1;
	}

	static CompletableFuture<Suggestions> suggestOwners(CommandContext<CommandSourceStack> context,
			SuggestionsBuilder builder) {
		TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

		for (WorldOwnerSavedData.Owner owner : WorldOwnerSavedData.get(context.getSource().getServer()).owners()) {
			// Owners with no recorded name are left out, since only names are offered as
			// suggestions.
			if (!owner.name().isBlank()) {
				names.add(owner.name());
			}
		}

		return SharedSuggestionProvider.suggest(names, builder);
	}

	static CompletableFuture<Suggestions> suggestRanks(CommandContext<CommandSourceStack> context,
			SuggestionsBuilder builder) {
		TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

		// Only Rank.ASSIGNABLE is offered, so the suggestions follow that list rather than every
		// rank.
		for (Rank rank : Rank.ASSIGNABLE) {
			names.add(rank.name());
		}

		return SharedSuggestionProvider.suggest(names, builder);
	}
}
