// Stand-in for Minecraft's MenuType (the host, not rebuilt here): the chest menu sizes.
package net.minecraft.world.inventory;

public record MenuType<T extends AbstractContainerMenu>(int rows) {
	public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>(1);
	public static final MenuType<ChestMenu> GENERIC_9x2 = new MenuType<>(2);
	public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>(3);
	public static final MenuType<ChestMenu> GENERIC_9x4 = new MenuType<>(4);
	public static final MenuType<ChestMenu> GENERIC_9x5 = new MenuType<>(5);
	public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>(6);
}
