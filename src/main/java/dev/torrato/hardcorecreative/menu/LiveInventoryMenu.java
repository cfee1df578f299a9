/*
 * Shows another player's inventory live inside a six-row chest window and lets the viewer edit it.
 * open builds the menu around a LiveInventoryContainer wrapping the target's inventory. clicked
 * takes clicks on the two control rows and sends them to handle: paging, amount cycling, a
 * two-click empty, leaving, or taking palette copies from the tray. After each such click the
 * control rows are repainted and resynced. Other slots use normal chest behaviour, and
 * quickMoveStack shift-moves items between the target's slots and the viewer's own inventory.
 * stillValid keeps the window open only while the target stays online and the viewer still has
 * enough rank.
 */
package dev.torrato.hardcorecreative.menu;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.net.PlayerAction;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A chest view onto another player's live inventory.
 *
 * <p>The top two rows are controls and a tray of palette items the viewer can
 * take copies of; the rows below them show the target's inventory, and the
 * viewer's own inventory follows at {@link #OWN_START}.
 */
public final class LiveInventoryMenu extends ChestMenu {

    /**
     * Positions in the first control row. Slots 2 and 6 have no role, so they keep the filler
     * icon, and a click on them reaches take, which ignores it.
     */
    private static final int BACK_SLOT = 0;
    private static final int WHO_SLOT = 1;
    private static final int PREVIOUS_SLOT = 3;
    private static final int PAGE_SLOT = 4;
    private static final int NEXT_SLOT = 5;
    private static final int COUNT_SLOT = 7;
    private static final int EMPTY_SLOT = 8;

    /** Size of the tray row: slots 9–17 show palette items. */
    private static final int TRAY_SLOTS = 9;
    /**
     * The amounts the count button steps through, in order, before wrapping back to the first.
     */
    private static final int[] AMOUNTS = {1, 8, 16, 32, 64};

    /** First slot index of the viewer's own inventory in the window. */
    private static final int OWN_START = 9 * 6;

    private final ServerPlayer viewer;
    private final ServerPlayer target;
    /**
     * The same container handed to the superclass, so anything painted into its control slots is
     * what the client sees there.
     */
    private final LiveInventoryContainer grid;
    private final Lang lang;

    /**
     * Zero-based palette page shown in the tray. Clicks on the previous and next buttons move it,
     * clamped to the range 0 to lastPage().
     */
    private int page;
    private int count = 1;
    /**
     * True between the first and second click on the empty button; any other click clears it.
     */
    private boolean armed;
    private boolean closed;

    private LiveInventoryMenu(int containerId, Inventory viewerInventory, ServerPlayer viewer, ServerPlayer target,
            LiveInventoryContainer grid) {
        // GENERIC_9x6 with six rows gives the container 54 slots, which is why the viewer's own
        // inventory begins at OWN_START = 9 * 6.
        super(MenuType.GENERIC_9x6, containerId, viewerInventory, grid, 6);
        this.viewer = viewer;
        this.target = target;
        this.grid = grid;
        this.lang = Lang.of(ModConfig.current().language());
        // Paints the control rows before the first sync, so the client never sees them empty.
        paint();
    }

    public static void open(ServerPlayer viewer, ServerPlayer target) {
        // The provider builds a fresh container wrapping the target's inventory for each opening,
        // and casts the opener to ServerPlayer, so open must run on the server.
        viewer.openMenu(new SimpleMenuProvider(
                (containerId, inventory, opener) -> new LiveInventoryMenu(containerId, inventory,
                        (ServerPlayer) opener, target, new LiveInventoryContainer(target.getInventory())),
                Component.literal("Hardcore Creative · ").append(target.getName())));
        // Writes the opening to the action log as soon as the menu is requested.
        ActionLog.panel(viewer.getGameProfile().name(), target.getGameProfile().name(), "inventory opened");
    }

    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Slots below LIVE_START are the control and tray rows. Negative ids, such as clicks
        // outside the window, go to the default handling below.
        if (slotId >= 0 && slotId < LiveInventoryContainer.LIVE_START) {
            if (!deliberate(input)) {
                // The client has already shown its own guess at the result of a drag, swap or
                // other click, so a full resync puts the icons back.
                broadcastFullState();
                return;
            }
            handle(slotId);
            if (closed) {
                return;
            }
            // The icons must be repainted before the resync, or the client would keep showing the
            // old page, count or confirm state.
            paint();
            broadcastFullState();
            return;
        }
        // A click anywhere in the normal slots cancels a pending empty confirmation.
        armed = false;
        super.clicked(slotId, button, input, player);
    }

    /**
     * Only plain clicks and shift-clicks act on the two control rows; any other
     * kind of click there is ignored and the client is resynced.
     */
    private static boolean deliberate(ContainerInput input) {
        return input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE;
    }

    private void handle(int slotId) {
        // handle clears armed first, so only a click on the empty button that comes straight after
        // another click on it empties the inventory. For example, empty, then next, then empty
        // only arms again.
        boolean wasArmed = armed;
        armed = false;
        switch (slotId) {
            case BACK_SLOT -> leave();
            case PREVIOUS_SLOT -> page = Math.max(0, page - 1);
            case NEXT_SLOT -> page = Math.min(lastPage(), page + 1);
            case COUNT_SLOT -> cycleCount();
            case EMPTY_SLOT -> {
                if (wasArmed) {
                    // This empties the target's real inventory at once, because the container is a
                    // live view.
                    target.getInventory().clearContent();
                    ActionLog.items(viewer.getGameProfile().name(), target.getGameProfile().name(),
                            "inventory emptied");
                } else {
                    armed = true;
                }
            }
            // Every other control-area click is treated as a tray click, and take discards slots
            // outside the tray.
            default -> take(slotId);
        }
    }

    /**
     * Puts a copy of the chosen tray item on the cursor, first returning whatever
     * was carried before to the viewer's inventory.
     */
    private void take(int slotId) {
        // Maps a window slot to a tray position. For example, slot 12 gives index 3, while the
        // first-row slots give negative indices and are rejected.
        int index = slotId - TRAY_SLOTS;
        if (index < 0 || index >= TRAY_SLOTS) {
            return;
        }
        List<ItemStack> shown = tray();
        if (index >= shown.size()) {
            return;
        }
        ItemStack carried = shown.get(index).copy();
        // The upper bound is never below 1, so Math.clamp never gets a minimum above its maximum.
        // For example, a count of 64 on an item that stacks to 16 gives 16.
        carried.setCount(Math.clamp(count, 1, Math.max(1, carried.getMaxStackSize())));
        if (!getCarried().isEmpty()) {
            // Whatever the cursor held is returned to the viewer's inventory before it is
            // replaced, so it is not lost.
            viewer.getInventory().placeItemBackInInventory(getCarried());
        }
        setCarried(carried);
    }

    private void cycleCount() {
        // Jumps to the first amount above the current one. For example, 8 becomes 16, and 64 has
        // none above it, so it wraps to 1.
        for (int amount : AMOUNTS) {
            if (count < amount) {
                count = amount;
                return;
            }
        }
        count = AMOUNTS[0];
    }

    private void leave() {
        // Marks the menu closed so the click handler stops before repainting.
        closed = true;
        viewer.closeContainer();
        ModNetworking.openPanel(viewer);
    }

    /**
     * Shift-click moves between the target's slots and the viewer's own
     * inventory; the two control rows are never a source.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Indices below LIVE_START fall through to EMPTY. With nothing moved, the vanilla
        // shift-click loop stops.
        Slot slot = slots.get(index);
        if (index >= LiveInventoryContainer.LIVE_START && slot.hasItem()) {
            ItemStack held = slot.getItem();
            ItemStack before = held.copy();
            // Target slots fill the viewer's inventory starting from its end. Own slots fill the
            // target's slots from LIVE_START forward, stopping before OWN_START.
            boolean moved = index < OWN_START ? moveItemStackTo(held, OWN_START, slots.size(), true)
                    : moveItemStackTo(held, LiveInventoryContainer.LIVE_START, OWN_START, false);
            if (!moved) {
                return ItemStack.EMPTY;
            }
            if (held.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // Returns the stack as it was before the move. A non-empty result tells the caller
            // that something moved and it may try again.
            return before;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Vanilla checks this every tick and closes the menu when it turns false. The identity
        // check against the player list also fails after the target reconnects as a new player
        // object.
        MinecraftServer server = viewer.level().getServer();
        return server != null
                && server.getPlayerList().getPlayer(target.getUUID()) == target
                && !target.hasDisconnected()
                && RankService.can(viewer, PlayerAction.EDIT_INVENTORY.required())
                && outranksTarget(server);
    }

    private boolean outranksTarget(MinecraftServer server) {
        UUID targetId = target.getUUID();
        // Viewers may always edit their own inventory. Otherwise their rank level must be strictly
        // higher than the target's, so equal ranks are refused.
        return viewer.getUUID().equals(targetId)
                || RankService.rankOf(viewer).level() > RankService.rankOf(server, targetId).level();
    }

    private List<ItemStack> tray() {
        return ItemPalette.page(viewer.level().getServer(), page, TRAY_SLOTS);
    }

    private int lastPage() {
        // The page count minus one, used as the highest page index for both paging and the page
        // label.
        return ItemPalette.pages(viewer.level().getServer(), TRAY_SLOTS) - 1;
    }

    private void paint() {
        // Resets every control slot to filler first, so buttons and tray cells that are not drawn
        // below show as blank.
        for (int slot = 0; slot < LiveInventoryContainer.LIVE_START; slot++) {
            grid.paint(slot, PanelIcons.FILLER.copy());
        }
        grid.paint(BACK_SLOT, PanelIcons.of(Items.ARROW, ChatFormatting.WHITE,
                lang.raw("chest.back"), lang.raw("chest.inv.back.desc")));
        grid.paint(WHO_SLOT, PanelIcons.head(target.getUUID(), target.getGameProfile().name(),
                RankService.rankOf(viewer.level().getServer(), target.getUUID()),
                lang.raw("chest.inv.who.desc")));

        // The previous and next buttons are drawn only when there is a page to move to. Otherwise
        // the cell stays filler, but a click there still clamps the page.
        int last = lastPage();
        if (page > 0) {
            grid.paint(PREVIOUS_SLOT, PanelIcons.of(Items.ARROW, ChatFormatting.WHITE, lang.raw("chest.previous")));
        }
        if (page < last) {
            grid.paint(NEXT_SLOT, PanelIcons.of(Items.SPECTRAL_ARROW, ChatFormatting.WHITE, lang.raw("chest.next")));
        }
        // Shown one-based. For example, page 0 of 3 pages passes 1 and 3 to the format.
        grid.paint(PAGE_SLOT, PanelIcons.of(Items.PAPER, ChatFormatting.GRAY, lang.format("chest.page", page + 1, last + 1)));
        grid.paint(COUNT_SLOT, PanelIcons.of(Items.PAPER, ChatFormatting.GRAY,
                lang.format("chest.give.count", count), lang.raw("chest.inv.count.desc")));

        // While armed, the red dye becomes a barrier so the viewer can see the next click will
        // empty the inventory.
        grid.paint(EMPTY_SLOT, armed
                ? PanelIcons.of(Items.BARRIER, ChatFormatting.RED, lang.raw("chest.inv.empty.sure"),
                        lang.raw("chest.inv.empty.sure.desc"))
                : PanelIcons.of(PanelIcons.dye(DyeColor.RED), ChatFormatting.RED, lang.raw("chest.inv.empty"),
                        lang.raw("chest.inv.empty.desc")));

        List<ItemStack> shown = tray();
        for (int at = 0; at < TRAY_SLOTS && at < shown.size(); at++) {
            ItemStack stack = shown.get(at).copy();
            // Uses the same clamp as take, so the amount shown on each tray icon matches what a
            // click gives.
            stack.setCount(Math.clamp(count, 1, Math.max(1, stack.getMaxStackSize())));
            grid.paint(TRAY_SLOTS + at, PanelIcons.dress(stack, ChatFormatting.WHITE,
                    stack.getHoverName().getString(), lang.format("chest.inv.take", stack.getCount())));
        }
    }

    @Override
    public void removed(Player player) {
        // Anything still on the cursor goes back into the viewer's inventory.
        ItemStack carried = getCarried();
        // The cursor is cleared before the stack is returned, so the superclass's own handling of
        // the carried item finds it empty and does not return it a second time.
        if (!carried.isEmpty() && player instanceof ServerPlayer serverPlayer) {
            setCarried(ItemStack.EMPTY);
            serverPlayer.getInventory().placeItemBackInInventory(carried);
        }
        super.removed(player);
    }
}
