package dev.torrato.hardcorecreative.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * One of the six slots after the thirty extra ones: it shows its icon, takes nothing in and gives
 * nothing out.
 */
public final class LockedExtraInventorySlot extends Slot {

    public LockedExtraInventorySlot(Container container, int index, int x, int y) {
        super(container, index, x, y);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        // Every stack is refused, so nothing can be dropped or shift-clicked into an icon slot.
        return false;
    }

    /**
     * Refusing the pick-up also stops shift-clicks, swaps, throws and double-click gathering, which
     * all ask this first.
     */
    @Override
    public boolean mayPickup(Player player) {
        return false;
    }
}
