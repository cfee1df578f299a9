// Stand-in for Minecraft's player Inventory (the host, not rebuilt here): 36 main slots (0-8 the
// hotbar), 4 armour slots and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class Inventory extends SimpleContainer {
	public final Player player;

	public Inventory(Player player) {
		super(41);
		this.player = player;
	}

	/** Merges into matching stacks, then fills empty main slots; what fits is taken out of the stack. */
	public boolean add(ItemStack stack) {
		if (stack.isEmpty()) {
			return false;
		}
		int before = stack.getCount();
		for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
			for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
				ItemStack inSlot = getItem(slot);
				if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
					int moved = Math.min(stack.getCount(), inSlot.getMaxStackSize() - inSlot.getCount());
					if (moved > 0) {
						inSlot.grow(moved);
						stack.shrink(moved);
					}
				} else if (pass == 1 && inSlot.isEmpty()) {
					setItem(slot, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
				}
			}
		}
		return stack.getCount() < before;
	}

	/** Adds the stack, and drops what does not fit. */
	public void placeItemBackInInventory(ItemStack stack) {
		add(stack);
		if (!stack.isEmpty()) {
			player.drop(stack, false);
		}
	}
}
