// Stand-in for Minecraft's GameType (the host, not rebuilt here): the four game modes.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}

	public boolean isCreative() {
		return this == CREATIVE;
	}

	public static GameType byName(String name, GameType fallback) {
		for (GameType type : values()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return fallback;
	}
}
