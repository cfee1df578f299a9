/*
 * Shows a six-row chest menu whose top 54 slots hold display icons that act as buttons, with a
 * header row, four rows of content and a footer row. A deliberate click inside the grid goes to
 * handle, which changes the view, page, selection or armed slot or applies an action. paint then
 * rebuilds every slot from the live server through ChestPanelPainter, and the full state is sent
 * back. The players and settingsRows lists are refilled on each paint and read by the next click,
 * so a click acts on the rows the viewer last saw. Dangerous actions can require a second click on
 * the same slot.
 */
package dev.torrato.hardcorecreative.menu;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.net.ManagedPlayer;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.net.PanelActions;
import dev.torrato.hardcorecreative.net.PanelSnapshot;
import dev.torrato.hardcorecreative.net.PlayerAction;
import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * The server-owned chest panel.
 *
 * <p>The menu state is deliberately small: which page is visible, which player was selected, and
 * which destructive slot is currently armed. Everything else is recomputed from the live server on
 * every repaint.
 */
public final class ChestPanelMenu extends ChestMenu {
    /**
     * Row 0 is the header (slots 0 to 8), rows 1 to 4 are content (9 + 36 = 45), and row 5 is the
     * footer starting at 45, so CONTENT_START + CONTENT_SIZE must equal FOOTER_START.
     */
    static final int TOP_SLOTS = 54;
    static final int CONTENT_START = 9;
    static final int CONTENT_SIZE = 36;
    static final int FOOTER_START = 45;

    /**
     * Tabs share the header row with the title at slot 4 and the close button at slot 8.
     */
    static final int TAB_PLAYERS = 0;
    static final int TAB_SETTINGS = 1;
    static final int TAB_LOG = 2;
    static final int TITLE_SLOT = 4;
    static final int CLOSE_SLOT = 8;

    static final int PREVIOUS_SLOT = 45;
    static final int FOLLOW_SLOT = 47;
    static final int PAGE_SLOT = 49;
    static final int NEXT_SLOT = 53;

    public static final Component TITLE = Component.literal("Hardcore Creative");

    private final ServerPlayer viewer;
    private final SimpleContainer grid;
    private final ChestPanelPainter painter;

    private View view = View.PLAYERS;
    /**
     * Zero-based page of the current view, CONTENT_SIZE rows per page.
     */
    private int page;
    private UUID selected;

    /** The slot currently armed for a second click, for destructive choices under confirmation. */
    private int armedSlot = -1;

    /**
     * Refilled by paint; click handlers index into these, so they must match what was last drawn.
     */
    private List<ManagedPlayer> players = List.of();
    private List<SettingsRow> settingsRows = List.of();

    private ChestPanelMenu(int containerId, Inventory inventory, ServerPlayer viewer, SimpleContainer grid) {
        super(MenuType.GENERIC_9x6, containerId, inventory, grid, 6);
        this.viewer = viewer;
        this.grid = grid;
        this.painter = new ChestPanelPainter(viewer, grid);
        // Painting here fills the grid before the menu is first sent to the client.
        paint();
    }

    /** Opens the panel for the given player. */
    public static void open(ServerPlayer player) {
        // Each opening builds a fresh container and menu, so view, page, selection and arming
        // start over.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, opener) -> new ChestPanelMenu(
                        containerId, inventory, (ServerPlayer) opener, new SimpleContainer(TOP_SLOTS)),
                TITLE));
    }

    /** Repaints the open panel so a join, a warning, or a settings change shows immediately. */
    public void refresh() {
        paint();
        // Sends only the slots that changed, unlike the full resend after a click.
        broadcastChanges();
    }

    // Interaction

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Negative ids and ids from 54 up, which are the player's own inventory below the grid,
        // take no action; the full resend undoes whatever the client predicted.
        if (slotId < 0 || slotId >= TOP_SLOTS || !isDeliberate(input)) {
            // Any other input, and clicks outside the grid, only resend the unchanged items.
            broadcastFullState();
            return;
        }

        // handle changes state, paint redraws from it, and only then is the result sent.
        handle(slotId);
        paint();
        broadcastFullState();
    }

    /** Only a pickup or quick-move press may act; everything else leaves the panel exactly as it was. */
    private static boolean isDeliberate(ContainerInput input) {
        return input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking must never move panel items into the player inventory.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Close the panel if the viewer loses permission to open it.
        return RankService.can(viewer, RankPermission.OPEN_PANEL);
    }

    /** Acts on a deliberate click. */
    private void handle(int slotId) {
        // Disarming first means any click, even on a tab, cancels a pending confirmation; the old
        // value is passed on so a second click on the same slot still goes through.
        int armed = armedSlot;
        armedSlot = -1;

        if (slotId == CLOSE_SLOT) {
            viewer.closeContainer();
            return;
        }

        // A tab the viewer may not use returns false and falls through; tab slots are below
        // CONTENT_START, so the click then does nothing.
        if (handleTab(slotId)) {
            return;
        }

        if (slotId >= FOOTER_START) {
            handleFooter(slotId);
            return;
        }

        if (slotId < CONTENT_START) {
            return;
        }

        switch (view) {
            // The page offset makes slot 9 on page 1 select player 0 + 36 = 36.
            case PLAYERS -> selectPlayer(slotId - CONTENT_START + page * CONTENT_SIZE);
            case DETAIL -> handleDetail(slotId, armed);
            case SETTINGS -> applySettingsRow(slotId, armed);
            case LOG -> {
            }
        }
    }

    private boolean handleTab(int slotId) {
        if (slotId == TAB_PLAYERS) {
            view = View.PLAYERS;
            page = 0;
            return true;
        }
        if (slotId == TAB_SETTINGS && RankService.can(viewer, RankPermission.MANAGE_SETTINGS)) {
            view = View.SETTINGS;
            page = 0;
            return true;
        }
        if (slotId == TAB_LOG && RankService.can(viewer, RankPermission.VIEW_LOG)) {
            view = View.LOG;
            // The log opens on its last page: 73 entries give 72 / 36 = 2, the third page; an
            // empty log gives -1 / 36 = 0.
            page = Math.max(0, (ActionLog.size() - 1) / CONTENT_SIZE);
            return true;
        }
        return false;
    }

    private void handleFooter(int slotId) {
        // The detail screen has no paging, only the back button.
        if (view == View.DETAIL) {
            if (slotId == PREVIOUS_SLOT) {
                view = View.PLAYERS;
            }
            return;
        }

        if (slotId == FOLLOW_SLOT && view == View.LOG
                && RankService.can(viewer, RankPermission.VIEW_LOG)) {
            boolean following = !ActionLog.isFollowing(viewer.getUUID());
            ActionLog.follow(viewer.getUUID(), following);
            viewer.sendSystemMessage(Component.literal(following
                    ? "Following the action log. Entries appear in chat as they happen."
                    : "No longer following the action log.").withStyle(ChatFormatting.GRAY));
            return;
        }

        if (slotId == PREVIOUS_SLOT && page > 0) {
            page--;
        } else if (slotId == NEXT_SLOT && (page + 1) * CONTENT_SIZE < rowCount()) {
            page++;
        }
    }

    private void selectPlayer(int index) {
        if (index >= 0 && index < players.size()) {
            selected = players.get(index).uuid();
            view = View.DETAIL;
        }
    }

    private void handleDetail(int slotId, int armed) {
        // The selected player may have gone since the last paint, so the view falls back to the
        // list.
        ManagedPlayer target = selectedPlayer();
        if (target == null) {
            view = View.PLAYERS;
            return;
        }

        PlayerAction action = ChestPanelPainter.actionAt(slotId, target);
        if (action == null) {
            return;
        }

        // The first click only arms the slot, which the next paint marks; a second click on the
        // same slot arrives with armed equal to slotId.
        if (needsConfirming(action) && armed != slotId) {
            armedSlot = slotId;
            return;
        }

        // Actions other than SET_RANK pass the target's current rank unchanged.
        Rank wanted = target.rank();
        if (action == PlayerAction.SET_RANK) {
            // Slot 30 promotes; the other rank slot demotes.
            wanted = (slotId == ChestPanelPainter.PROMOTE_SLOT) ? target.rank().promoted() : target.rank().demoted();
        }

        // apply returns refusal text or null; every viewer's panel is then refreshed, not just
        // this one.
        report(PanelActions.apply(viewer, target.uuid(), action, wanted));
        ModNetworking.refreshEveryone(viewer.level().getServer());
    }

    private void applySettingsRow(int slotId, int armed) {
        // Same page offset as the player list, applied to the settings rows.
        int index = slotId - CONTENT_START + page * CONTENT_SIZE;
        if (index < 0 || index >= settingsRows.size()) {
            return;
        }

        SettingsRow row = settingsRows.get(index);
        if (row.change() == null) {
            // Informational rows carry no change; clicking one does nothing on purpose.
            return;
        }

        // Critical rows use the same two-click arming as dangerous player actions.
        if (row.critical() && ModConfig.is(Setting.CONFIRM_DANGEROUS) && armed != slotId) {
            armedSlot = slotId;
            return;
        }

        // The row's change is applied to the current settings to produce the settings handed to
        // saveSettings.
        report(PanelActions.saveSettings(viewer, row.change().apply(ModConfig.current())));
        ModNetworking.refreshEveryone(viewer.level().getServer());
    }

    private boolean needsConfirming(PlayerAction action) {
        return action.dangerous() && ModConfig.is(Setting.CONFIRM_DANGEROUS);
    }

    private void report(String refusal) {
        if (refusal != null) {
            viewer.sendSystemMessage(Component.literal(refusal).withStyle(ChatFormatting.RED));
        }
    }

    // Painting

    private int rowCount() {
        return switch (view) {
            // DETAIL counts players, though its footer ignores paging.
            case PLAYERS, DETAIL -> players.size();
            case SETTINGS -> settingsRows.size();
            case LOG -> ActionLog.size();
        };
    }

    private ManagedPlayer selectedPlayer() {
        for (ManagedPlayer player : players) {
            if (player.uuid().equals(selected)) {
                return player;
            }
        }
        return null;
    }

    /** Rebuilds the whole grid from the live server. Called after every state change. */
    private void paint() {
        MinecraftServer server = viewer.level().getServer();
        // Without a server the grid keeps its previous items.
        if (server == null) {
            return;
        }

        ModSettings settings = ModConfig.current();
        players = PanelSnapshot.collectPlayers(server);
        settingsRows = SettingsRow.build(settings, RankService.rankOf(viewer), ServerKind.of(server));

        // Filler goes into every slot first so anything the painter leaves untouched never shows
        // an icon from the previous view; each slot gets its own copy.
        for (int slot = 0; slot < TOP_SLOTS; slot++) {
            grid.setItem(slot, PanelIcons.FILLER.copy());
        }

        painter.header(server, view, players.size());
        switch (view) {
            case PLAYERS -> painter.players(players, page);
            case SETTINGS -> painter.settings(settingsRows, page, armedSlot);
            case LOG -> painter.log(page);
            case DETAIL -> {
                ManagedPlayer target = selectedPlayer();
                if (target == null) {
                    // Painting falls back to the list when the selected player is gone, just as a
                    // click does.
                    view = View.PLAYERS;
                    painter.players(players, page);
                } else {
                    painter.detail(target, armedSlot);
                }
            }
        }
        // The footer reads rowCount after any fallback above, so it pages the view actually shown.
        painter.footer(view, page, rowCount());
    }

    /** Which screen the panel is showing. */
    enum View {
        PLAYERS,
        DETAIL,
        SETTINGS,
        LOG
    }
}
