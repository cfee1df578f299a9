package dev.torrato.hardcorecreative.menu;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The target's own inventory, mapped into a 54-slot chest grid.
 *
 * <ul>
 *   <li><b>slots 0..17</b> — painted icons only, never written to the player.</li>
 *   <li><b>slots 18..44</b> — main inventory (inv index 9..35).</li>
 *   <li><b>slots 45..53</b> — hotbar (inv index 0..8).</li>
 * </ul>
 *
 * <p>Putting, taking or swapping any live slot writes straight through to the
 * target's {@link Inventory}.</p>
 */
final class LiveInventoryContainer implements Container {
    static final int CONTROLS = 9;
    static final int TRAY = 9;
    /** First slot backed by a real player inventory slot. */
    static final int LIVE_START = TRAY + CONTROLS;
    /**
     * 36 live slots: 27 main inventory slots followed by 9 hotbar slots.
     */
    static final int LIVE_SIZE = 54 - LIVE_START;
    static final int SIZE = 54;

    /** Offset within the live area where the hotbar row starts. */
    private static final int HOTBAR_AT = 27;
    private final ItemStack[] painted = new ItemStack[LIVE_START];
    private final Inventory target;

    LiveInventoryContainer(Inventory target) {
        this.target = target;
        Arrays.fill(painted, ItemStack.EMPTY);
    }

    /**
     * Maps a 54-grid slot to an {@link Inventory} index, or -1 outside the live area.
     *
     * <p>Grid 18..44 maps to 9..35 and grid 45..53 to the hotbar 0..8.</p>
     */
    private int mapped(int slot) {
        int local = slot - LIVE_START;
        if (local < 0 || local >= LIVE_SIZE) {
            return -1;
        }
        // Live offsets 0 to 26 become inventory 9 to 35 and offsets 27 to 35 become hotbar 0 to 8;
        // grid 45 maps to 0.
        return local < HOTBAR_AT ? local + 9 : local - HOTBAR_AT;
    }

    /** Sets the icon shown in a non-live slot, without touching the player's inventory. */
    void paint(int slot, ItemStack stack) {
        if (slot >= 0 && slot < LIVE_START) {
            painted[slot] = stack;
        }
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < SIZE; i++) {
            if (!getItem(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        int at = mapped(slot);
        if (at >= 0) {
            return target.getItem(at);
        }
        // Negative or oversized slots read as empty rather than throwing.
        return (slot >= 0 && slot < LIVE_START) ? painted[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int at = mapped(slot);
        return at < 0 ? ItemStack.EMPTY : target.removeItem(at, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int at = mapped(slot);
        return at < 0 ? ItemStack.EMPTY : target.removeItemNoUpdate(at);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The painted slots are read-only: a stray set into them is a no-op.
        int at = mapped(slot);
        if (at >= 0) {
            target.setItem(at, stack);
        }
    }

    @Override
    public int getMaxStackSize() {
        return target.getMaxStackSize();
    }

    @Override
    public void setChanged() {
        target.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Painted slots refuse items and cannot be taken from, so moves only ever touch the
        // target's inventory.
        return mapped(slot) >= 0;
    }

    @Override
    public boolean canTakeItem(Container target, int slot, ItemStack stack) {
        return mapped(slot) >= 0;
    }

    @Override
    public void clearContent() {
        // Only live slots are cleared, which empties the target's main inventory and hotbar; the
        // painted icons stay.
        for (int i = LIVE_START; i < SIZE; i++) {
            setItem(i, ItemStack.EMPTY);
        }
    }
}
