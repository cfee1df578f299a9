// Stand-in for Minecraft's LevelResource (the host, not rebuilt here): a place inside a world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
	public static final LevelResource ROOT = new LevelResource(".");
}
