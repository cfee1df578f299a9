package dev.torrato.hardcorecreative.net;

import com.mojang.authlib.GameProfile;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.data.AuthorizedPlayersSavedData;
import dev.torrato.hardcorecreative.data.PlayerCreativeState;
import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.inventory.ExtraInventorySavedData;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.menu.GiveMenu;
import dev.torrato.hardcorecreative.menu.LiveInventoryMenu;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;
import dev.torrato.hardcorecreative.util.LogUtils;
import dev.torrato.hardcorecreative.util.ModeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameType;

/**
 * The server-side authority behind the control panel and the {@code /hccreative} commands.
 *
 * <p>Every call re-reads the actor's live rank and refuses anything that rank may not do, asking
 * {@link RankService} whether the rank holds the permission the action needs.
 *
 * <p>Invariants enforced here:
 * <ul>
 *   <li>an actor may only act on players they outrank, or on themselves; between two owners,
 *       everything except setting a rank, forgetting and revoking is allowed;</li>
 *   <li>ownership moves only through a rank that may transfer it, and an owner named in the config
 *       file cannot be dropped from here;</li>
 *   <li>revoking creative from somebody whose rank includes it is refused, because the rank would
 *       still provide it.</li>
 * </ul>
 *
 * <p>Messages for the actor are returned as strings; {@code null} means the action went through.
 */
public final class PanelActions {
    private PanelActions() {}

    /** May this player open the panel at all. */
    public static boolean canOpen(ServerPlayer viewer) {
        return RankService.can(viewer, RankPermission.OPEN_PANEL);
    }

    // -----------------------------------------------------------------------------------------
    // Authority
    // -----------------------------------------------------------------------------------------

    /**
     * Does {@code actor} outrank {@code target}, so that {@code action} may touch them.
     *
     * <p>The owner is the lone exception, and only between peers: an owner acting on another owner
     * may do anything except set their rank, forget them or revoke their access.
     */
    public static boolean mayAct(Rank actor, Rank target, PlayerAction action) {
        if (actor.level() > target.level()) return true;
        // Two owners fall through to the peer rule only when neither outranks the other; any
        // higher level on the actor's side has already returned true.
        return actor == Rank.OWNER && target == Rank.OWNER && betweenPeers(action);
    }

    /** Which actions an owner may direct at another owner. */
    private static boolean betweenPeers(PlayerAction action) {
        return switch (action) {
            case SET_RANK, FORGET, REVOKE -> false;
            default -> true;
        };
    }

    // -----------------------------------------------------------------------------------------
    // Actions
    // -----------------------------------------------------------------------------------------

    public static String apply(ServerPlayer actor, UUID target, PlayerAction action, Rank wanted) {
        return apply(actor, target, action, wanted, Gift.NONE);
    }

    /**
     * Performs {@code action} on {@code target} as {@code actor}.
     *
     * @return {@code null} on success, otherwise a short sentence saying what was refused
     */
    public static String apply(ServerPlayer actor, UUID target, PlayerAction action, Rank wanted,
            Gift gift) {
        MinecraftServer server = actor.level().getServer();
        if (server == null || action == null || target == null) return "That action went nowhere.";

        String actorName = actor.getGameProfile().name();
        Rank actorRank = RankService.rankOf(actor);

        // Check the actor's own rank before looking at the target.
        if (!RankService.allows(actorRank, action.required()))
            return refuse(actorName, action.name(),
                    "rank " + actorRank.label() + " is not enough");

        Rank targetRank = RankService.rankOf(server, target);
        // Acting on oneself skips the rank comparison, so an owner can still act on their own
        // entry even though SET_RANK, FORGET and REVOKE are refused between owners.
        if (!actor.getUUID().equals(target) && !mayAct(actorRank, targetRank, action))
            return refuse(actorName, PanelSnapshot.nameOf(server, target),
                    targetRank == Rank.OWNER && actorRank == Rank.OWNER
                            ? "owners do not change each other's rank" : "target outranks actor");

        // Checked after the outranking test, so a rank that may act on the target can still be
        // stopped from switching game modes.
        if (action.isGameMode() && !RankService.mayChangeGameMode(actorRank))
            return refuse(actorName, action.name(), "moderators may not change game modes here");

        String targetName = PanelSnapshot.nameOf(server, target);
        // SET_RANK goes to RankService with the wanted rank and never reaches applyResolved;
        // wanted is ignored by every other action.
        if (action == PlayerAction.SET_RANK)
            return RankService.setRank(actor, target, targetName, wanted);
        return applyResolved(actor, actorName, server, target, targetName, targetRank, action,
                gift);
    }

    /**
     * Performs an action that has to be applied to every player rather than one.
     *
     * <p>The roster is the server's, read the moment the request arrives. Players the actor does not
     * outrank are skipped and counted.
     */
    public static String applyToEveryone(ServerPlayer actor, PlayerAction action, Rank wanted,
            Gift gift) {
        MinecraftServer server = actor.level().getServer();
        if (server == null || action == null) return "That action went nowhere.";
        if (!action.everyone()) return "That one is done to one player at a time.";

        String actorName = actor.getGameProfile().name();
        Rank actorRank = RankService.rankOf(actor);
        if (!RankService.allows(actorRank, action.required()))
            return refuse(actorName, action.name(), "rank " + actorRank.label() + " is not enough");

        // Collect first, then act.
        List<UUID> targets = new ArrayList<>();
        int outranked = 0;
        // Targets are gathered before anything is applied, so changes made during the loop cannot
        // alter which players are visited.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The actor is always included, even when nobody else qualifies.
            if (player.getUUID().equals(actor.getUUID())
                    || mayAct(actorRank, RankService.rankOf(server, player.getUUID()), action))
                targets.add(player.getUUID());
            else
                outranked++;
        }

        int applied = 0;
        String refusal = null;
        for (UUID target : targets) {
            // Each target goes back through apply, so the rank, outranking and game-mode checks
            // are repeated per player with fresh ranks.
            String answer = apply(actor, target, action, wanted, gift);
            if (answer == null)
                applied++;
            else if (refusal == null)
                refusal = answer;
        }

        // With nothing applied, the first refusal wins; the outranked count only explains an empty
        // result when no refusal came back.
        if (applied == 0)
            return refusal != null ? refusal
                    : outranked > 0 ? "Everybody online is at or above your own rank."
                            : "Nobody is online.";

        // Partial success is reported here as a chat line, because a null return means success and
        // carries no text.
        actor.sendSystemMessage(Component
                .literal("Applied to " + applied + (applied == 1 ? " player" : " players")
                        + (outranked == 0 ? "."
                                : ", and skipped " + outranked + " at or above your rank."))
                .withStyle(ChatFormatting.GRAY));
        return null;
    }

    /** Console equivalent of {@link #apply}, for actions that need no screen and no rank check. */
    public static String applyFromConsole(MinecraftServer server, UUID target, PlayerAction action,
            Gift gift) {
        if (server == null || action == null || target == null) return "That action went nowhere.";
        // The console has no ServerPlayer and no rank, so anything needing a screen, a rank or an
        // ownership check is redirected to a command instead of run.
        return switch (action) {
            case SET_RANK -> "Use /hccreative rank <player> <rank>.";
            case OPEN_PANEL, EDIT_INVENTORY, GIVE_WINDOW ->
                "That one opens a window for whoever asked, and the console has no screen.";
            case MAKE_OWNER -> "Use /hccreative owner add <player>, which is the console's way of doing this.";
            case DROP_OWNER -> "Use /hccreative owner remove <player>.";
            // applyResolved gets a null actor here; every case reached from this branch must work
            // without one.
            default -> applyResolved(null, "console", server, target,
                    PanelSnapshot.nameOf(server, target),
                    RankService.rankOf(server, target), action, gift);
        };
    }

    /**
     * Applies {@code action} to each of several chosen players.
     *
     * <p>Each target still goes through {@link #apply}, so targets the actor may not touch are
     * refused individually. The request is not atomic: one refusal does not stop the rest.
     */
    public static String applyToMany(ServerPlayer actor, List<UUID> targets, PlayerAction action,
            Rank wanted, Gift gift) {
        MinecraftServer server = actor.level().getServer();
        if (server == null || action == null || targets == null || targets.isEmpty())
            return "That action went nowhere.";
        // Ownership changes and windows are done one player at a time.
        if (action == PlayerAction.MAKE_OWNER || action == PlayerAction.DROP_OWNER
                || action == PlayerAction.GIVE_WINDOW || action == PlayerAction.EDIT_INVENTORY)
            return "That one is done to one player at a time.";

        String actorName = actor.getGameProfile().name();
        Rank actorRank = RankService.rankOf(actor);
        if (!RankService.allows(actorRank, action.required()))
            return refuse(actorName, action.name(), "rank " + actorRank.label() + " is not enough");

        int applied = 0;
        int skipped = 0;
        String refusal = null;
        // Iterates over a copy so the caller's list can change without breaking the loop.
        for (UUID target : List.copyOf(targets)) {
            String answer = apply(actor, target, action, wanted, gift);
            if (answer == null)
                applied++;
            else {
                skipped++;
                if (refusal == null)
                    refusal = answer;
            }
        }
        // Returns null when refusal is also null, which cannot happen here because the list is
        // non-empty and every non-null answer is kept.
        if (applied == 0)
            return refusal;
        actor.sendSystemMessage(Component
                .literal("Applied to " + applied + (applied == 1 ? " player" : " players")
                        + (skipped == 0 ? "." : ", and " + skipped + " were refused."))
                .withStyle(ChatFormatting.GRAY));
        return null;
    }

    /**
     * Opens the give window for the actor, aimed at {@code target} or at everybody, with the chosen
     * item in it.
     */
    public static String openGiveWindow(ServerPlayer actor, UUID target, boolean everyone,
            String itemId, int count, List<UUID> also) {
        MinecraftServer server = actor.level().getServer();
        if (server == null || itemId == null || itemId.isEmpty())
            return "That action went nowhere.";

        String actorName = actor.getGameProfile().name();
        Rank actorRank = RankService.rankOf(actor);
        // Opening the window is gated like GIVE_ITEM, so a rank that cannot give cannot open it
        // either.
        if (!RankService.allows(actorRank, PlayerAction.GIVE_ITEM.required()))
            return refuse(actorName, PlayerAction.GIVE_ITEM.name(),
                    "rank " + actorRank.label() + " is not enough");

        // With everyone set, no target is checked here; the outranking check for each recipient is
        // not made in this method.
        if (!everyone) {
            if (target == null) return "Pick somebody first, or aim it at everybody.";
            if (!actor.getUUID().equals(target)
                    && !mayAct(actorRank, RankService.rankOf(server, target), PlayerAction.GIVE_ITEM))
                return refuse(actorName, PanelSnapshot.nameOf(server, target), "target outranks actor");
        }

        Identifier parsed = Identifier.tryParse(itemId);
        Item item = parsed == null ? null
                : BuiltInRegistries.ITEM.getValue(parsed);
        // An unknown id and air are both treated as no item, so an empty stack is never put in the
        // window.
        if (item == null || item == Items.AIR)
            return "This server has no item called " + itemId + ".";

        GiveMenu.open(actor, target, everyone, itemId,
                item.getDefaultInstance(), count, also);
        return null;
    }

    private static String applyResolved(ServerPlayer actor, String actorName,
            MinecraftServer server, UUID target, String targetName, Rank targetRank,
            PlayerAction action, Gift gift) {
        // The profile is built from the UUID and the resolved display name, so offline targets can
        // still be granted or switched.
        GameProfile profile = new GameProfile(target, targetName);
        PermissionService service = PermissionService.get();
        ServerPlayer online = server.getPlayerList().getPlayer(target);

        switch (action) {
            case GRANT -> {
                service.grant(server, profile);
                ActionLog.access(actorName, targetName, "granted");
            }
            case REVOKE -> {
                // A rank that includes creative keeps providing it, so point at the rank instead.
                if (RankService.allows(targetRank, RankPermission.USE_CREATIVE))
                    return targetName + " keeps creative through the " + targetRank.label()
                            + " rank. Lower the rank instead.";
                service.revoke(server, target);
                ActionLog.access(actorName, targetName, "revoked");
                // An online player is switched back now; an offline one leaves creative when they
                // next join.
                if (online != null && ModConfig.forceSurvivalOnRevoke())
                    ModeUtils.applySurvival(online);
                else if (ModConfig.forceSurvivalOnRevoke())
                    service.disableCreative(server, profile);
            }
            case FORGET -> {
                return forget(server, target, targetName, actorName, online);
            }
            case OPEN_PANEL -> {
                if (online == null)
                    return targetName + " is offline, so there is no screen to open.";
                return ModNetworking.openPanelFor(actor, online);
            }
            case EDIT_INVENTORY -> {
                if (online == null)
                    return targetName + " is offline, so their inventory is not loaded.";
                LiveInventoryMenu.open(actor, online);
            }
            case MAKE_OWNER -> {
                return makeOwner(actor, actorName, server, target, targetName);
            }
            case DROP_OWNER -> {
                return dropOwner(actor, actorName, server, target, targetName);
            }
            case SET_CREATIVE, SET_SURVIVAL, SET_ADVENTURE, SET_SPECTATOR ->
                    {
                return setMode(service, server, profile, online, targetName, actorName, action);
            }
            case GIVE_EXTRA_SLOTS -> {
                ExtraInventorySavedData.get(server).unlock(target, targetName);
                ActionLog.slots(actorName, targetName, "unlocked");
            }
            case TAKE_EXTRA_SLOTS -> {
                ExtraInventorySavedData.get(server).lock(target, targetName);
                ActionLog.slots(actorName, targetName, "locked");
                // Somebody holding the rank that provides them keeps the slots, so their window
                // stays open.
                if (RankService.allows(targetRank, RankPermission.EXTRA_SLOTS))
                    return targetName + " still has the extra slots through the " + targetRank.label() + " rank.";
                if (online != null) online.closeContainer();
            }
            case CLEAR_EXTRA_SLOTS -> {
                // Close first, so no open container is holding the items being cleared.
                if (online != null) online.closeContainer();
                ExtraInventorySavedData.get(server).clearItems(target, targetName);
                ActionLog.slots(actorName, targetName, "emptied");
            }
            case KILL -> {
                if (online == null)
                    return targetName + " is offline, so there is nobody there to kill.";
                // Kill goes through the player's own level so death handling runs as for any other
                // death.
                online.kill(online.level());
                ActionLog.state(actorName, targetName, "killed");
            }
            case REVIVE -> {
                return revive(server, online, targetName, actorName);
            }
            case GIVE_ITEM -> {
                return give(server, online, targetName, actorName, gift);
            }
            case CLEAR_INVENTORY -> {
                if (online == null)
                    return targetName + " is offline, so their inventory is not loaded.";
                online.getInventory().clearContent();
                sync(online);
                ActionLog.state(actorName, targetName, "inventory emptied");
            }
            default -> {
                return "That action went nowhere.";
            }
        }

        // Only the cases that break out of the switch reach this line; every case returning early
        // skips the debug log.
        LogUtils.debug("{} applied {} to {}", actorName, action, targetName);
        return null;
    }

    /**
     * Sets a player's game mode, and returns the reason nothing happened, or {@code null} when it
     * did. An offline player gets the mode when they next join.
     */
    private static String setMode(PermissionService service, MinecraftServer server, GameProfile profile,
            ServerPlayer online, String targetName, String actorName, PlayerAction action) {
        GameType mode = switch (action) {
            case SET_CREATIVE -> GameType.CREATIVE;
            case SET_ADVENTURE -> GameType.ADVENTURE;
            case SET_SPECTATOR -> GameType.SPECTATOR;
            default -> GameType.SURVIVAL;
        };

        // Creative and survival are always allowed; only adventure and spectator depend on the
        // setting.
        boolean extra = mode == GameType.ADVENTURE || mode == GameType.SPECTATOR;
        if (extra && !ModConfig.is(Setting.ALLOW_OTHER_MODES))
            return "Adventure and spectator are switched off on this server.";

        // The stored creative flag is updated before the online check, so an offline player picks
        // the mode up on their next join.
        if (mode == GameType.CREATIVE) service.enableCreative(server, profile);
        else service.disableCreative(server, profile);

        if (online == null) {
            ActionLog.mode(actorName, targetName, mode.getName() + " on next join");
            // A non-null return here still means the change was stored; callers counting successes
            // will count this as a refusal.
            return targetName + " is offline; this takes effect when they next join.";
        }
        ModeUtils.applyFrom("by " + actorName, () -> ModeUtils.applyMode(online, mode));
        return null;
    }

    /**
     * Brings a player back up, and returns the reason nothing was done.
     *
     * <p>Resets health, hunger, air, fire and effects, not just health.
     */
    private static String revive(MinecraftServer server, ServerPlayer online, String targetName,
            String actorName) {
        if (online == null)
            return targetName + " is offline, so there is nobody there to revive.";

        boolean died = online.isDeadOrDying();
        // A dead player has to be respawned before they can be healed.
        ServerPlayer alive = died
                ? server.getPlayerList().respawn(online, false, Entity.RemovalReason.KILLED)
                : online;

        alive.setHealth(alive.getMaxHealth());
        // Food level 20 is the full hunger bar; saturation is set to 5.
        alive.getFoodData().setFoodLevel(20);
        alive.getFoodData().setSaturation(5);
        alive.removeAllEffects();
        alive.clearFire();
        alive.setAirSupply(alive.getMaxAirSupply());
        // Fire is cleared twice, through clearFire and through the tick count, so no burning state
        // survives.
        alive.setRemainingFireTicks(0);

        ActionLog.state(actorName, targetName, died ? "revived" : "healed");
        return null;
    }

    /**
     * Puts an item in another player's inventory, and returns the reason it could not.
     *
     * <p>Anything that will not fit drops at their feet instead of vanishing.
     */
    private static String give(MinecraftServer server, ServerPlayer online, String targetName,
            String actorName, Gift gift) {
        if (online == null)
            return targetName + " is offline, so there is nowhere to put it.";
        if (gift == null || gift.isEmpty())
            return "No item was chosen.";

        Identifier itemId = Identifier.tryParse(gift.item());
        Item item = itemId == null ? null : BuiltInRegistries.ITEM.getValue(itemId);
        if (item == null || item == Items.AIR)
            return "This server has no item called " + gift.item() + ".";

        ItemStack stack = item.getDefaultInstance();
        // Count is kept between 1 and the stack's limit, for example a request for 100 ender
        // pearls becomes 16.
        int count = Math.clamp(gift.count(), 1, stack.getMaxStackSize());
        stack.setCount(count);

        StringBuilder described = new StringBuilder(itemId.getPath());
        if (count > 1) described.append(" x").append(count);

        // Enchantments are part of the stack and have to be on it before it lands anywhere.
        for (Gift.Enchant wanted : gift.enchants()) {
            Identifier enchantmentId = Identifier.tryParse(wanted.id());
            Optional<Holder.Reference<Enchantment>> found =
                    enchantmentId == null ? Optional.empty()
                            : server.registryAccess()
                                    .lookupOrThrow(Registries.ENCHANTMENT)
                                    .get(enchantmentId);
            // Any unknown or unfitting enchantment cancels the whole gift before anything is
            // handed over.
            if (found.isEmpty())
                return "This server has no enchantment called " + wanted.id() + ".";
            var enchantment = found.get();
            if (!enchantment.value().canEnchant(stack))
                return itemId.getPath() + " cannot carry " + enchantmentId.getPath() + ".";
            // Level is clamped the same way, for example Sharpness 10 becomes 5.
            int level = Math.clamp(wanted.level(), 1, enchantment.value().getMaxLevel());
            stack.enchant(enchantment, level);
            described.append(' ').append(enchantmentId.getPath()).append(' ').append(level);
        }

        // add can take part of the stack and leave the rest in it, so a non-empty leftover is
        // dropped too.
        if (!online.getInventory().add(stack) || !stack.isEmpty()) {
            ItemEntity dropped = online.drop(stack, false);
            if (dropped != null) {
                // The dropped rest can be picked up at once and is aimed at the target.
                dropped.setNoPickUpDelay();
                dropped.setTarget(online.getUUID());
            }
        }
        sync(online);

        ActionLog.items(actorName, targetName, described.toString());
        return null;
    }

    /** Pushes server-side inventory edits to the player's client. */
    private static void sync(ServerPlayer player) {
        player.inventoryMenu.slotsChanged(player.getInventory());
        player.containerMenu.broadcastChanges();
    }

    /** Strips every permission and record held for an offline player and logs that it happened. */
    private static String forget(MinecraftServer server, UUID target, String targetName,
            String actorName, ServerPlayer online) {
        // Forgetting an online player is refused, since their records are still in use while they
        // play.
        if (online != null)
            return targetName + " is online. Forgetting somebody only makes sense once they have left.";
        // Every store holding the player is cleared, so none of their records are left behind.
        PermissionService.get().revoke(server, target);
        AuthorizedPlayersSavedData.get(server).revoke(target);
        PlayerCreativeState.get(server).remove(target);
        PlayerRanksSavedData.get(server).forget(target);
        ExtraInventorySavedData.get(server).forget(target);
        ActionLog.access(actorName, targetName, "forgotten");
        return null;
    }

    // -----------------------------------------------------------------------------------------
    // Ownership
    // -----------------------------------------------------------------------------------------

    /**
     * Makes {@code target} an owner, or returns why that was not allowed.
     *
     * <p>The gate lives in {@link RankService#mayTransferOwnership(Rank)}.
     */
    private static String makeOwner(ServerPlayer actor, String actorName, MinecraftServer server,
            UUID target, String targetName) {
        // The actor's rank is read again here, apart from the check made in apply.
        if (!RankService.mayTransferOwnership(RankService.rankOf(actor)))
            return ModConfig.is(Setting.LOCK_OWNER_SEAT)
                    ? "Ownership is locked. The only way to move it is the config file on the server."
                    : "Only the owner can add another owner.";

        if (!RankService.addOwner(server, target, targetName))
            return targetName + " already owns this world.";

        ActionLog.owner(actorName, targetName, "made an owner");
        server.getPlayerList().broadcastSystemMessage(Component
                .literal(targetName + " now owns this world too.").withStyle(ChatFormatting.GOLD),
                false);
        return null;
    }

    /** Takes {@code target}'s ownership off, or returns why that was not allowed. */
    private static String dropOwner(ServerPlayer actor, String actorName, MinecraftServer server,
            UUID target, String targetName) {
        if (!RankService.mayTransferOwnership(RankService.rankOf(actor)))
            return ModConfig.is(Setting.LOCK_OWNER_SEAT)
                    ? "Ownership is locked. The only way to move it is the config file on the server."
                    : "Only an owner can take ownership back off somebody.";

        // A configured owner would get ownership back on next login, so dropping them here would
        // not last.
        if (RankService.matchesConfiguredOwner(target, targetName))
            return "The config file names " + targetName + " as this server's owner, so they would "
                    + "own it again at the next login. Change serverOwnerUuid instead.";

        // removeOwner refusing a current owner means they are the last one; the world is never
        // left without an owner.
        if (!RankService.removeOwner(server, target))
            return WorldOwnerSavedData.get(server).isOwner(target)
                    ? targetName + " is the only owner this world has. Give it to somebody else first."
                    : targetName + " does not own this world.";

        ActionLog.owner(actorName, targetName, "no longer an owner");
        server.getPlayerList().broadcastSystemMessage(Component
                .literal(targetName + " no longer owns this world.")
                .withStyle(ChatFormatting.GOLD), false);
        return null;
    }

    // -----------------------------------------------------------------------------------------
    // Settings
    // -----------------------------------------------------------------------------------------

    /**
     * Applies {@code requested} to the live and saved configuration, keeping only the switches this
     * rank may flip.
     *
     * <p>A switch this rank may not edit keeps its current value rather than the requested one.
     */
    public static String saveSettings(ServerPlayer actor, ModSettings requested) {
        Rank rank = RankService.rankOf(actor);
        if (!RankService.allows(rank, RankPermission.MANAGE_SETTINGS))
            return refuse(actor.getGameProfile().name(), "settings", "rank " + rank.label() + " is not enough");

        ModSettings current = ModConfig.current();
        ModSettings merged = requested;
        int blocked = 0;

        // Only settings the request changes are checked; an unchanged setting is never counted as
        // blocked.
        for (Setting setting : current.changedFrom(requested)) {
            if (!RankService.mayEdit(rank, setting)) {
                merged = merged.with(setting, current.is(setting));
                blocked++;
            }
        }

        // Server-level fields stay as they are unless the rank may manage the server.
        if (!RankService.allows(rank, RankPermission.MANAGE_SERVER)) {
            merged = merged
                    .withPanelMinimumRank(current.panelMinimumRank())
                    .withOwnerMode(current.ownerMode())
                    .withServerOwnerName(current.serverOwnerName())
                    .withServerOwnerUuid(current.serverOwnerUuid());
        }

        Set<Setting> changed = current.changedFrom(merged);
        // Whether changes get logged follows the setting as it was before this save, so turning
        // logging off is still recorded.
        boolean recording = current.is(Setting.LOG_SETTINGS_CHANGES);

        // If writing fails nothing is applied, and neither the log entries nor the reapply below
        // run.
        if (!ModConfig.apply(merged))
            return "The settings could not be written to disk, so nothing was applied. Check the server log.";

        if (recording)
            for (Setting setting : changed)
                ActionLog.record(LogEntry.Kind.SETTING, actor.getGameProfile().name(), setting.label(),
                        current.is(setting) ? "off" : "on");

        MinecraftServer server = actor.level().getServer();
        if (server != null)
            PermissionService.get().reapplyAll(server);

        if (blocked > 0)
            actor.sendSystemMessage(Component
                    .literal(blocked + (blocked == 1 ? " setting is" : " settings are")
                            + " owner-only and was left alone. Everything else was saved.")
                    .withStyle(ChatFormatting.YELLOW));

        return null;
    }

    /** Records a refusal and gives the actor one generic sentence. */
    private static String refuse(String actorName, String subject, String reason) {
        LogUtils.debug("Refused {} for {}: {}", subject, actorName, reason);
        ActionLog.refused(actorName, subject, reason);
        // The actor only sees a generic sentence; the real reason goes to the log.
        return "Your rank does not allow that.";
    }

    // -----------------------------------------------------------------------------------------
    // Snapshots
    // -----------------------------------------------------------------------------------------

    /** Builds the panel state a viewer is sent. */
    public static PanelSyncPayload snapshot(
            ServerPlayer viewer, boolean open) {
        return PanelSnapshot.of(viewer, open);
    }

    /** Every player the panel may manage. */
    public static List<ManagedPlayer> collectPlayers(MinecraftServer server) {
        return PanelSnapshot.collectPlayers(server);
    }

    /** A display name for a UUID. */
    public static String nameOf(MinecraftServer server, UUID uuid) {
        return PanelSnapshot.nameOf(server, uuid);
    }
}
