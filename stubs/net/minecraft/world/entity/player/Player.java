// Stand-in for Minecraft's Player (the host, not rebuilt here): profile, inventory, open menu, health,
// hunger, effects and fire; no game simulation.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
	private final GameProfile profile;
	private final Inventory inventory;
	private final FoodData foodData = new FoodData();
	public final InventoryMenu inventoryMenu;
	public AbstractContainerMenu containerMenu;
	protected Level level = new Level();
	/** Active effect names: plain state, no effect does anything here. */
	public final List<String> effects = new ArrayList<>();
	private float health = 20.0F;
	private int fireTicks;
	private int airSupply = 300;
	private final List<Component> messages = new ArrayList<>();

	public Player(GameProfile profile) {
		this.profile = profile;
		this.inventory = new Inventory(this);
		this.inventoryMenu = new InventoryMenu(inventory);
		this.containerMenu = inventoryMenu;
	}

	public Level level() {
		return level;
	}

	public GameProfile getGameProfile() {
		return profile;
	}

	@Override
	public UUID getUUID() {
		return profile.id();
	}

	public Component getName() {
		return Component.literal(profile.name());
	}

	public Inventory getInventory() {
		return inventory;
	}

	public FoodData getFoodData() {
		return foodData;
	}

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		// The game clamps the same way, but its maximum comes from the max-health attribute rather
		// than a fixed 20.
		this.health = Math.clamp(health, 0.0F, getMaxHealth());
	}

	public float getMaxHealth() {
		return 20.0F;
	}

	public boolean isDeadOrDying() {
		return health <= 0.0F;
	}

	public boolean isAlive() {
		return !isDeadOrDying();
	}

	public boolean removeAllEffects() {
		boolean had = !effects.isEmpty();
		effects.clear();
		return had;
	}

	public void clearFire() {
		fireTicks = 0;
	}

	public void setRemainingFireTicks(int ticks) {
		fireTicks = ticks;
	}

	public int getMaxAirSupply() {
		return 300;
	}

	public void setAirSupply(int air) {
		airSupply = air;
	}

	/** Drops the stack into the world; the stack itself is handed to the dropped entity. */
	public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
		if (stack.isEmpty()) {
			return null;
		}
		ItemEntity entity = new ItemEntity(stack.copy());
		stack.setCount(0);
		return entity;
	}

	/** Chat messages this player has received. */
	public List<Component> messages() {
		return messages;
	}

	public void sendSystemMessage(Component message) {
		messages.add(message);
	}

	/** The stand-in has no operator items, so none are offered. */
	public boolean canUseGameMasterBlocks() {
		// Always false in this stub, whereas the game gives true to an operator in creative mode.
		return false;
	}

	public void closeContainer() {
		containerMenu.removed(this);
		containerMenu = inventoryMenu;
	}
}
