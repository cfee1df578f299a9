package dev.torrato.hardcorecreative.inventory;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.menu.PanelIcons;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A player's extra slots, laid out as the 36 slots of a four-row chest.
 *
 * <ul>
 *   <li><b>slots 0..29</b> — the player's stored items, copied in when the menu opens.</li>
 *   <li><b>slots 30..35</b> — locked icons; 35 is the button that opens the panel, when
 *       {@link Setting#PANEL_IN_EXTRA_SLOTS} is on.</li>
 * </ul>
 *
 * <p>The store is not touched while the menu is open: {@link #saveToData()} writes slots 0..29 back
 * when it closes.</p>
 */
public final class ExtraInventoryContainer implements Container {
    /**
     * Four rows of nine: the first thirty are the player's stored slots and the last six are
     * locked icons, so SIZE - ExtraInventorySavedData.SLOTS is the six.
     */
    static final int SIZE = 36;
    static final int PANEL_SLOT = 35;

    private final ServerPlayer player;
    private final ItemStack[] stacks = new ItemStack[SIZE];

    public ExtraInventoryContainer(ServerPlayer player) {
        this.player = player;
        // items() always returns thirty copies, all empty for a player never stored, so get(i)
        // below cannot run past the end.
        List<ItemStack> stored = ExtraInventorySavedData.get(player.level().getServer()).items(player.getUUID());
        for (int i = 0; i < ExtraInventorySavedData.SLOTS; i++) {
            stacks[i] = stored.get(i);
        }
        for (int i = ExtraInventorySavedData.SLOTS; i < SIZE; i++) {
            // Each locked slot gets its own copy, so nothing done to one of them reaches the
            // shared filler icon.
            stacks[i] = PanelIcons.FILLER.copy();
        }
        if (ModConfig.is(Setting.PANEL_IN_EXTRA_SLOTS)) {
            // Painted in the menu's language, like the chest panel itself.
            Lang lang = Lang.of(ModConfig.current().language());
            stacks[PANEL_SLOT] = PanelIcons.of(Items.NETHER_STAR, ChatFormatting.GOLD,
                    lang.raw("chest.extra.panel"), lang.raw("chest.extra.panel.desc"));
        }
    }

    /** Writes slots 0..29 back to the player's stored items. */
    public void saveToData() {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        // The sub-list is a view of the live array, but setItems copies every stack, so changes
        // made after this call stay out of the store until the next save.
        ExtraInventorySavedData.get(server).setItems(player.getUUID(), player.getGameProfile().name(),
                Arrays.asList(stacks).subList(0, ExtraInventorySavedData.SLOTS));
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    /** Only the player's own slots count; the locked icons are always there. */
    @Override
    public boolean isEmpty() {
        for (int i = 0; i < ExtraInventorySavedData.SLOTS; i++) {
            if (!stacks[i].isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Negative or oversized slots read as empty rather than throwing.
        return slot >= 0 && slot < SIZE ? stacks[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // An empty stack or a non-positive amount yields EMPTY, so split never runs on nothing.
        if (!stored(slot) || amount <= 0 || stacks[slot].isEmpty()) {
            return ItemStack.EMPTY;
        }
        // split takes up to amount off the stack in place and returns what it took.
        return stacks[slot].split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (!stored(slot)) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stacks[slot];
        // The stack itself is handed over rather than a copy, and the slot becomes EMPTY.
        stacks[slot] = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The locked icons are read-only: a stray set into them is a no-op.
        if (stored(slot)) {
            stacks[slot] = stack;
        }
    }

    /** Nothing to do on each change: the slots are written back once, when the menu closes. */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        // The slots belong to the player rather than to a block, so there is no distance or block
        // to check.
        return true;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only slots 0..29 accept items; the locked icons refuse even a stack identical to
        // themselves.
        return stored(slot);
    }

    @Override
    public boolean canTakeItem(Container target, int slot, ItemStack stack) {
        // The icons can never be taken out, whatever the target container.
        return stored(slot);
    }

    @Override
    public void clearContent() {
        // Only the player's slots are cleared; the locked icons stay.
        for (int i = 0; i < ExtraInventorySavedData.SLOTS; i++) {
            stacks[i] = ItemStack.EMPTY;
        }
    }

    /** Whether a slot is one of the player's own, 0..29. */
    private static boolean stored(int slot) {
        return slot >= 0 && slot < ExtraInventorySavedData.SLOTS;
    }
}
