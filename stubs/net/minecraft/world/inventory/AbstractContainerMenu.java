// Stand-in for Minecraft's AbstractContainerMenu (the host, not rebuilt here): slots, the carried
// stack and the plain pick-up and quick-move clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	public final List<Slot> slots = new ArrayList<>();
	public final int containerId;
	private final MenuType<?> menuType;
	private ItemStack carried = ItemStack.EMPTY;

	protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType() {
		return menuType;
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		return slot;
	}

	public ItemStack getCarried() {
		return carried;
	}

	public void setCarried(ItemStack stack) {
		carried = stack == null ? ItemStack.EMPTY : stack;
	}

	public abstract ItemStack quickMoveStack(Player player, int index);

	public abstract boolean stillValid(Player player);

	public void clicked(int slotId, int button, ContainerInput input, Player player) {
		// Unlike the game, a slot id of -999 (a click outside the window) is ignored here instead
		// of dropping the carried stack.
		if (slotId < 0 || slotId >= slots.size()) {
			return;
		}
		Slot slot = slots.get(slotId);
		if (input == ContainerInput.QUICK_MOVE) {
			// As in the game, a slot that may not be picked up from is not shift-clicked out either.
			if (!slot.mayPickup(player)) {
				return;
			}
			// Called once here; the game calls quickMoveStack again while it returns a stack and
			// the slot still holds the same item.
			quickMoveStack(player, slotId);
			return;
		}
		// SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL clicks do nothing here, though the game
		// acts on each of them.
		if (input != ContainerInput.PICKUP) {
			return;
		}
		ItemStack inSlot = slot.getItem();
		if (carried.isEmpty()) {
			if (!inSlot.isEmpty() && slot.mayPickup(player)) {
				int amount = button == 1 ? (inSlot.getCount() + 1) / 2 : inSlot.getCount();
				setCarried(slot.remove(amount));
				slot.onTake(player, carried);
			}
		} else if (slot.mayPlace(carried)) {
			if (inSlot.isEmpty()) {
				int amount = Math.min(button == 1 ? 1 : carried.getCount(), slot.getMaxStackSize(carried));
				slot.setByPlayer(carried.split(amount));
			} else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
				int room = slot.getMaxStackSize(carried) - inSlot.getCount();
				int moved = Math.min(room, button == 1 ? 1 : carried.getCount());
				if (moved > 0) {
					inSlot.grow(moved);
					carried.shrink(moved);
					slot.setChanged();
				}
			} else if (slot.mayPickup(player)) {
				ItemStack swapped = inSlot;
				slot.setByPlayer(carried);
				setCarried(swapped);
			}
		}
	}

	/** Moves as much of the stack as fits into slots start..end-1, merging first. */
	protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
			for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
				Slot slot = slots.get(reverse ? end - 1 - k : start + k);
				ItemStack inSlot = slot.getItem();
				if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
					int room = slot.getMaxStackSize(stack) - inSlot.getCount();
					if (room > 0) {
						int amount = Math.min(room, stack.getCount());
						inSlot.grow(amount);
						stack.shrink(amount);
						slot.setChanged();
						moved = true;
					}
				} else if (pass == 1 && inSlot.isEmpty() && slot.mayPlace(stack)) {
					slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
					moved = true;
				}
			}
		}
		return moved;
	}

	public void slotsChanged(Container container) {
		broadcastChanges();
	}

	/** Nothing travels to a client here; the host reads the slots directly. */
	public void broadcastChanges() {
	}

	public void broadcastFullState() {
	}

	public void removed(Player player) {
		if (!carried.isEmpty()) {
			player.getInventory().placeItemBackInInventory(carried);
			carried = ItemStack.EMPTY;
		}
	}
}
