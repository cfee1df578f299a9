// Stand-in for Minecraft's ItemEntity (the host, not rebuilt here): an item dropped in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class ItemEntity extends Entity {
	private final UUID uuid = UUID.randomUUID();
	private final ItemStack item;
	private boolean instantPickUp;
	private UUID target;

	public ItemEntity(ItemStack item) {
		this.item = item;
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	public ItemStack getItem() {
		return item;
	}

	public void setNoPickUpDelay() {
		instantPickUp = true;
	}

	public void setTarget(UUID target) {
		this.target = target;
	}

	public UUID target() {
		return target;
	}
}
