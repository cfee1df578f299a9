/*
 * Fills a chest-style menu grid with item icons for each view: a shared header, then the player
 * list, one player's detail buttons, the settings rows or the action log, and a paging footer.
 * Detail buttons are painted through put, which swaps in a TNT confirmation icon when their slot
 * is the armed confirming slot. actionAt maps the same slot constants back to actions, so the
 * painted layout and the click meaning stay in step. Permissions come from RankService for the
 * viewer, and all text comes from a Lang looked up from the current config on each paint. Nothing
 * here clears the grid, so slots a view leaves out keep whatever they already held.
 */
package dev.torrato.hardcorecreative.menu;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.net.ManagedPlayer;
import dev.torrato.hardcorecreative.net.PlayerAction;
import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Paints every view's decoration into a {@link ChestPanelMenu}'s grid.
 *
 * <p>{@link #footer} owns the bottom row of the list views: previous, page,
 * follow-log and next. {@link #actionAt} turns a slot into the
 * {@link PlayerAction} its {@link #detail} button performs, so the painter and
 * the click handler agree about which slot means what.
 */
final class ChestPanelPainter {
    /** The head of the player the detail view is about. */
    static final int HEAD_SLOT = 13;

    /**
     * Button slots of the detail view, shared with actionAt: changing a value moves both the icon
     * and what a click there does.
     */
    static final int REVIVE_SLOT = 18;
    static final int GRANT_SLOT = 19;
    static final int REVOKE_SLOT = 20;
    static final int CREATIVE_SLOT = 21;
    static final int SURVIVAL_SLOT = 22;
    static final int ADVENTURE_SLOT = 23;
    static final int SPECTATOR_SLOT = 24;
    static final int SLOTS_SLOT = 25;
    static final int KILL_SLOT = 26;
    static final int DEMOTE_SLOT = 28;
    static final int RANK_SLOT = 29;
    static final int PROMOTE_SLOT = 30;
    static final int CLEAR_SLOTS_SLOT = 32;
    static final int FORGET_SLOT = 33;
    static final int OWNER_SLOT = 34;
    static final int CLEAR_INVENTORY_SLOT = 35;

    /**
     * The player looking at the panel; every permission and rank check is made against this
     * player, not the target.
     */
    private final ServerPlayer viewer;
    /**
     * The grid this painter writes into; it only ever calls setItem on it.
     */
    private final SimpleContainer grid;

    ChestPanelPainter(ServerPlayer viewer, SimpleContainer grid) {
        this.viewer = viewer;
        this.grid = grid;
    }

    /**
     * Read from the current config on every call, so a language change shows on the next paint
     * without rebuilding the painter.
     */
    private static Lang lang() {
        return Lang.of(ModConfig.current().language());
    }

    /** The action the detail view's button in {@code slot} performs. */
    static PlayerAction actionAt(int slot, ManagedPlayer target) {
        // The mapping uses only the slot and the target's state, not the viewer's permissions.
        // SLOTS_SLOT and OWNER_SLOT follow the target's current state, just as their painted
        // labels do. Demote and promote both give SET_RANK, so this result alone does not tell
        // them apart. Any slot without a case, including HEAD_SLOT and RANK_SLOT, gives null.
        return switch (slot) {
            case REVIVE_SLOT -> PlayerAction.REVIVE;
            case GRANT_SLOT -> PlayerAction.GRANT;
            case REVOKE_SLOT -> PlayerAction.REVOKE;
            case CREATIVE_SLOT -> PlayerAction.SET_CREATIVE;
            case SURVIVAL_SLOT -> PlayerAction.SET_SURVIVAL;
            case ADVENTURE_SLOT -> PlayerAction.SET_ADVENTURE;
            case SPECTATOR_SLOT -> PlayerAction.SET_SPECTATOR;
            case SLOTS_SLOT -> target.extraSlots() ? PlayerAction.TAKE_EXTRA_SLOTS : PlayerAction.GIVE_EXTRA_SLOTS;
            case KILL_SLOT -> PlayerAction.KILL;
            case DEMOTE_SLOT, PROMOTE_SLOT -> PlayerAction.SET_RANK;
            case CLEAR_SLOTS_SLOT -> PlayerAction.CLEAR_EXTRA_SLOTS;
            case FORGET_SLOT -> PlayerAction.FORGET;
            case OWNER_SLOT -> target.owner() ? PlayerAction.DROP_OWNER : PlayerAction.MAKE_OWNER;
            case CLEAR_INVENTORY_SLOT -> PlayerAction.CLEAR_INVENTORY;
            default -> null;
        };
    }

    // --- fixed decoration, every view ---

    void header(MinecraftServer server, ChestPanelMenu.View view, int playerCount) {
        // Paints the tabs, title and close button shared by every view; playerCount only feeds the
        // players tab's lore.
        Rank viewerRank = RankService.rankOf(viewer);
        ServerKind kind = ServerKind.of(server);
        Lang lang = lang();

        // The tabs only exist for players who may open them; and they show
        // where you are.
        grid.setItem(ChestPanelMenu.TAB_PLAYERS, PanelIcons.of(
                Items.PLAYER_HEAD, view != ChestPanelMenu.View.SETTINGS && view != ChestPanelMenu.View.LOG
                        ? ChatFormatting.WHITE : ChatFormatting.GRAY,
                lang.raw("window.players"), lang.raw("chest.players.desc"),
                lang.format("chest.players.count", playerCount)));
        // The settings and log tabs are left unpainted for viewers without the matching
        // permission. The players tab is always painted and counts as current in both the list and
        // the detail view.
        if (RankService.can(viewer, RankPermission.MANAGE_SETTINGS)) {
            grid.setItem(ChestPanelMenu.TAB_SETTINGS, PanelIcons.of(Items.COMPARATOR,
                    view == ChestPanelMenu.View.SETTINGS ? ChatFormatting.WHITE : ChatFormatting.GRAY,
                    lang.raw("settings.title"), lang.raw("chest.settings.desc")));
        }
        if (RankService.can(viewer, RankPermission.VIEW_LOG)) {
            grid.setItem(ChestPanelMenu.TAB_LOG, PanelIcons.of(Items.WRITABLE_BOOK,
                    view == ChestPanelMenu.View.LOG ? ChatFormatting.WHITE : ChatFormatting.GRAY,
                    lang.raw("log.title"), lang.raw("chest.log.desc"),
                    lang.format("chest.log.count", ActionLog.size())));
        }

        // The second lore line appends the port unless singleplayer, so a server on port 25565
        // shows its kind text followed by " :25565". The empty string is a blank spacer line
        // before the viewer's own rank.
        grid.setItem(ChestPanelMenu.TITLE_SLOT, PanelIcons.of(Items.NETHER_STAR, ChatFormatting.GOLD, "Hardcore Creative",
                lang.format("world.owner", ownerName(server)),
                lang.raw(kind.textKey()) + (kind == ServerKind.SINGLEPLAYER ? "" : " :" + server.getPort()), "",
                lang.format("chest.youare", lang.raw(viewerRank.textKey()))));

        grid.setItem(ChestPanelMenu.CLOSE_SLOT, PanelIcons.of(Items.BARRIER, ChatFormatting.RED, lang.raw("chest.close")));
    }

    // --- the player list ---

    void players(List<ManagedPlayer> list, int page) {
        Lang lang = lang();
        // Slot 22 is the middle of the second list row, used for the empty hint.
        if (list.isEmpty()) {
            grid.setItem(22, PanelIcons.of(Items.PAPER, ChatFormatting.GRAY,
                    lang.raw("players.empty"), lang.raw("players.empty.hint")));
            return;
        }

        // A page past the end makes first at least list.size(), so the loop paints nothing, and
        // not even the empty hint. last is capped at the list size, so the final page may be
        // partly filled.
        int first = page * ChestPanelMenu.CONTENT_SIZE;
        int last = Math.min(list.size(), first + ChestPanelMenu.CONTENT_SIZE);
        for (int i = first; i < last; i++) {
            ManagedPlayer target = list.get(i);
            // i - first turns the list index into a position counted from CONTENT_START, so each
            // page starts at the same slot.
            grid.setItem(ChestPanelMenu.CONTENT_START + (i - first),
                    PanelIcons.head(target.uuid(), target.name(), target.rank(),
                            lang.raw(target.rank().textKey()),
                            target.online() ? lang.format("chest.online", target.gameMode()) : lang.raw("card.offline"),
                            lang.raw(target.authorized() ? "chest.hasaccess" : "chest.noaccess"),
                            lang.raw(target.extraSlots() ? "chest.hasslots" : "chest.noslots"),
                            "",
                            lang.raw("chest.clicktomanage")));
        }
    }

    // --- one player ---

    void detail(ManagedPlayer target, int confirmingSlot) {
        // Three independent permission gates: MANAGE_PLAYERS for access, slots, heal and kill;
        // MANAGE_RANKS for the rank and danger rows; MANAGE_SERVER for the owner button.
        boolean canAccess = RankService.can(viewer, RankPermission.MANAGE_PLAYERS);
        boolean canRanks = RankService.can(viewer, RankPermission.MANAGE_RANKS);
        boolean canServer = RankService.can(viewer, RankPermission.MANAGE_SERVER);

        Rank viewerRank = RankService.rankOf(viewer);
        // A strict comparison: a viewer whose rank level equals the target's does not outrank
        // them.
        boolean outranks = viewerRank.level() > target.rank().level();
        // Everyone outranked. Plus the owners between themselves.
        boolean actable = outranks
                || (viewerRank == Rank.OWNER && target.owner() && !target.uuid().equals(viewer.getUUID()));
        // Game mode buttons need everything that access buttons need, plus mayChangeGameMode for
        // the viewer's rank.
        boolean changeable = canAccess && actable && RankService.mayChangeGameMode(viewerRank);

        Lang lang = lang();
        grid.setItem(HEAD_SLOT,
                PanelIcons.head(target.uuid(), target.name(), target.rank(),
                        lang.raw(target.rank().textKey()),
                        target.online() ? lang.format("chest.online", target.gameMode()) : lang.raw("card.offline"),
                        lang.raw(target.authorized() ? "chest.hasaccess" : "chest.noaccess"),
                        lang.raw(target.extraSlots() ? "chest.hasslots" : "chest.noslots")));

        // The else branch writes slot 22, which is SURVIVAL_SLOT. changeable implies canAccess and
        // actable, so no mode button competes for it then. When the viewer outranks the target,
        // the only reason left is the missing permission, shown as card.why.rank; otherwise the
        // note says the viewer is outranked.
        if (canAccess && actable) {
            put(GRANT_SLOT, confirmingSlot, Items.NETHER_STAR, ChatFormatting.GREEN,
                    lang.raw("card.grant"), lang.format("chest.grant.desc", target.name()));
            put(REVOKE_SLOT, confirmingSlot, Items.BARRIER, ChatFormatting.RED,
                    lang.raw("card.revoke"), lang.raw("chest.revoke.desc"));
            put(SLOTS_SLOT, confirmingSlot, Items.ENDER_CHEST, ChatFormatting.LIGHT_PURPLE,
                    lang.raw(target.extraSlots() ? "card.takeslots" : "card.giveslots"),
                    lang.raw("chest.slots.desc"));
            // Heal and kill only appear for online targets; actionAt still maps their slots either
            // way.
            if (target.online()) {
                put(REVIVE_SLOT, confirmingSlot, Items.GOLDEN_APPLE, ChatFormatting.GREEN,
                        lang.raw("card.heal"), lang.raw("chest.heal.desc"));
                put(KILL_SLOT, confirmingSlot, Items.SKELETON_SKULL, ChatFormatting.RED,
                        lang.raw("card.kill"), lang.format("chest.kill.desc", target.name()));
            }
        } else {
            // Explains why there are no buttons.
            grid.setItem(22, PanelIcons.of(Items.PAPER, ChatFormatting.GRAY,
                    lang.raw("settings.readonly"),
                    lang.raw(outranks ? "card.why.rank" : "card.why.outranked")));
        }

        if (changeable) {
            put(CREATIVE_SLOT, confirmingSlot, Items.FEATHER, ChatFormatting.AQUA,
                    lang.raw("mode.creative"), lang.raw("chest.mode.desc"));
            put(SURVIVAL_SLOT, confirmingSlot, Items.GRASS_BLOCK, ChatFormatting.YELLOW,
                    lang.raw("mode.survival"), lang.raw("chest.mode.desc"));
            // Adventure and spectator buttons also need the ALLOW_OTHER_MODES setting; creative
            // and survival only need changeable.
            if (ModConfig.is(Setting.ALLOW_OTHER_MODES)) {
                put(ADVENTURE_SLOT, confirmingSlot, Items.MAP, ChatFormatting.GOLD,
                        lang.raw("mode.adventure"), lang.raw("chest.mode.desc"));
                put(SPECTATOR_SLOT, confirmingSlot, Items.ENDER_EYE, ChatFormatting.DARK_AQUA,
                        lang.raw("mode.spectator"), lang.raw("chest.mode.desc"));
            }
        }

        // The rank row uses strict outranks, so the owner-to-owner exception in actable does not
        // give rank buttons. The danger row uses actable, so it does.
        rankRow(target, canRanks && outranks, confirmingSlot);
        dangerRow(target, canRanks && actable, canServer && actable, confirmingSlot);

        // The back arrow takes PREVIOUS_SLOT; footer returns early for DETAIL, so it never
        // overwrites this arrow with the paging one.
        grid.setItem(ChestPanelMenu.PREVIOUS_SLOT, PanelIcons.of(Items.ARROW, ChatFormatting.WHITE,
                lang.raw("chest.back"), lang.raw("chest.back.list")));
    }

    /**
     * The rank row: a demote button, the current rank and a promote button.
     * Demote and promote are left out for owners and when not allowed; the
     * rank badge is always shown.
     */
    private void rankRow(ManagedPlayer target, boolean allowed, int confirmingSlot) {
        Lang lang = lang();
        // Owners never get demote or promote buttons, so demoted() and promoted() are only called
        // on non-owner ranks. Each label names the rank the button leads to.
        if (allowed && target.rank() != Rank.OWNER) {
            put(DEMOTE_SLOT, confirmingSlot, PanelIcons.dye(DyeColor.RED), ChatFormatting.RED,
                    lang.format("card.demote", lang.raw(target.rank().demoted().textKey())), "");
            put(PROMOTE_SLOT, confirmingSlot, PanelIcons.dye(DyeColor.LIME), ChatFormatting.GREEN,
                    lang.format("card.promote", lang.raw(target.rank().promoted().textKey())), "");
        }
        // Painted whatever allowed is. An owner's badge explains ownership transfer instead of the
        // usual rank text.
        grid.setItem(RANK_SLOT,
                PanelIcons.rankBadge(target.rank(), lang.raw(target.rank().textKey()),
                        lang.raw(target.rank() == Rank.OWNER
                                ? "card.why.ownertransfer" : "chest.rank.desc")));
    }

    /**
     * Paints the destructive buttons, each gated by permission and by the target's state.
     */
    private void dangerRow(ManagedPlayer target, boolean ranksAllowed, boolean serverAllowed, int confirmingSlot) {
        Lang lang = lang();
        // Clearing extra slots is offered only while the target has them.
        if (ranksAllowed && target.extraSlots()) {
            put(CLEAR_SLOTS_SLOT, confirmingSlot, Items.LAVA_BUCKET, ChatFormatting.RED,
                    lang.raw("card.emptyslots"), lang.raw("chest.emptyslots.desc"));
        }
        // Inventory clearing needs the target online, while forgetting needs them offline and not
        // an owner, so the two never appear together.
        if (ranksAllowed && target.online()) {
            put(CLEAR_INVENTORY_SLOT, confirmingSlot, Items.HOPPER, ChatFormatting.RED,
                    lang.raw("card.emptybags"),
                    lang.format("chest.emptybags.desc", target.name()));
        }
        if (ranksAllowed && !target.online() && target.rank() != Rank.OWNER) {
            put(FORGET_SLOT, confirmingSlot, Items.BONE_MEAL, ChatFormatting.RED,
                    lang.raw("card.forget"), lang.format("chest.forget.desc", target.name()));
        }
        if (serverAllowed) {
            // The owner button's label follows the target's rank: dropping ownership for an owner,
            // granting it otherwise.
            if (target.rank() == Rank.OWNER) {
                put(OWNER_SLOT, confirmingSlot, Items.IRON_INGOT, ChatFormatting.GOLD,
                        lang.raw("card.dropowner"), lang.format("chest.dropowner.desc", target.name()));
            } else {
                put(OWNER_SLOT, confirmingSlot, Items.GOLD_INGOT, ChatFormatting.GOLD,
                        lang.raw("card.makeowner"), lang.format("chest.makeowner.desc", target.name()));
            }
        }
    }

    /** Puts {@code item} in {@code slot}, or the confirmation tnt if it is armed. */
    private void put(int slot, int confirmingSlot, Item item,
                     ChatFormatting colour, String title, String... lore) {
        // When armed, the button's title is wrapped in the confirm text and its own lore is
        // dropped for the undo and cancel lines. A second click on the same slot then lands on the
        // TNT.
        if (slot == confirmingSlot) {
            Lang lang = lang();
            grid.setItem(slot, PanelIcons.of(Items.TNT, ChatFormatting.RED,
                    lang.format("chest.confirm", title),
                    lang.raw("chest.confirm.undo"),
                    lang.raw("chest.confirm.cancel")));
            return;
        }
        grid.setItem(slot, PanelIcons.of(item, colour, title, lore));
    }

    // --- settings ---

    void settings(List<SettingsRow> rows, int page, int confirmingSlot) {
        // Same paging arithmetic as the player list, but over settings rows, and with no empty
        // hint when there are none.
        int first = page * ChestPanelMenu.CONTENT_SIZE;
        int last = Math.min(rows.size(), first + ChestPanelMenu.CONTENT_SIZE);
        for (int i = first; i < last; i++) {
            int slot = ChestPanelMenu.CONTENT_START + (i - first);
            // A settings row that is awaiting confirmation shows a generic TNT instead of the
            // row's own icon.
            if (slot == confirmingSlot) {
                Lang lang = lang();
                grid.setItem(slot, PanelIcons.of(Items.TNT, ChatFormatting.RED,
                        lang.raw("card.confirm"), lang.raw("weight.important"),
                        lang.raw("chest.confirm.cancel")));
                continue;
            }
            grid.setItem(slot, rows.get(i).icon());
        }
    }

    // --- the action log ---

    void log(int page) {
        Lang lang = lang();
        List<LogEntry> entries = ActionLog.entries();
        if (entries.isEmpty()) {
            grid.setItem(22, PanelIcons.of(Items.PAPER, ChatFormatting.GRAY,
                    lang.raw("log.empty"), lang.raw("log.empty.hint")));
            return;
        }
        // Taken once before the loop, so every entry on the page measures its age against the same
        // instant.
        long now = System.currentTimeMillis();
        int first = page * ChestPanelMenu.CONTENT_SIZE;
        int last = Math.min(entries.size(), first + ChestPanelMenu.CONTENT_SIZE);
        for (int i = first; i < last; i++) {
            LogEntry entry = entries.get(i);
            grid.setItem(ChestPanelMenu.CONTENT_START + (i - first),
                    PanelIcons.of(Items.PAPER, entry.kind().colour(),
                            lang.format("chest.ago", entry.age(now)), entry.describe()));
        }
    }

    /** Paging controls for the list views, plus the follow toggle on the log. */
    void footer(ChestPanelMenu.View view, int page, int rows) {
        if (view == ChestPanelMenu.View.DETAIL) {
            return;
        }
        Lang lang = lang();

        // Ceiling division with a floor of one: zero rows give one page, CONTENT_SIZE rows give
        // one, and one row more gives two.
        int pages = Math.max(1, (rows + ChestPanelMenu.CONTENT_SIZE - 1) / ChestPanelMenu.CONTENT_SIZE);
        // The previous arrow appears on every page after the first.
        if (page > 0) {
            grid.setItem(ChestPanelMenu.PREVIOUS_SLOT, PanelIcons.of(Items.ARROW, ChatFormatting.WHITE, lang.raw("chest.previous")));
        }
        // The page indicator is only painted when there is more than one page.
        if (pages > 1) {
            grid.setItem(ChestPanelMenu.PAGE_SLOT, PanelIcons.of(Items.PAPER, ChatFormatting.WHITE,
                    lang.format("chest.page", page + 1, pages)));
        }
        // The next arrow appears only if rows remain past this page. With exactly CONTENT_SIZE
        // rows on page 0, 1 × CONTENT_SIZE is not less than rows, so no arrow is painted.
        if ((page + 1) * ChestPanelMenu.CONTENT_SIZE < rows) {
            grid.setItem(ChestPanelMenu.NEXT_SLOT, PanelIcons.of(Items.ARROW, ChatFormatting.WHITE, lang.raw("chest.next")));
        }
        // Follow-log toggle, only on the log view.
        if (view == ChestPanelMenu.View.LOG && RankService.can(viewer, RankPermission.VIEW_LOG)) {
            boolean on = ActionLog.isFollowing(viewer.getUUID());
            grid.setItem(ChestPanelMenu.FOLLOW_SLOT, PanelIcons.of(on ? Items.REDSTONE_TORCH : Items.LEVER,
                    on ? ChatFormatting.GREEN : ChatFormatting.GRAY,
                    lang.raw("log.follow") + ": " + lang.raw(on ? "chest.on" : "chest.off"),
                    lang.raw("log.follow.desc"), "",
                    lang.raw(on ? "chest.clickoff" : "chest.clickon")));
        }
    }

    /**
     * Falls back to the localized "nobody" text when the saved owner names are blank, whether
     * empty or whitespace only.
     */
    private static String ownerName(MinecraftServer server) {
        String names = WorldOwnerSavedData.get(server).ownerNames();
        return names.isBlank() ? lang().raw("world.nobody") : names;
    }
}
