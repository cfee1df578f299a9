// Stand-in for Minecraft's world data (the host, not rebuilt here): the world's name and hardcore flag.
package net.minecraft.world.level.storage;

public final class WorldData {
	private final String levelName;
	private boolean hardcore;

	public WorldData(String levelName, boolean hardcore) {
		this.levelName = levelName;
		this.hardcore = hardcore;
	}

	public String getLevelName() {
		return levelName;
	}

	public boolean isHardcore() {
		return hardcore;
	}

	public void setHardcore(boolean hardcore) {
		this.hardcore = hardcore;
	}
}
