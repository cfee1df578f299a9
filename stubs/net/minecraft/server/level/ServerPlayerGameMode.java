// Stand-in for Minecraft's ServerPlayerGameMode (the host, not rebuilt here): a player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public final class ServerPlayerGameMode {
	private GameType mode = GameType.SURVIVAL;

	public GameType getGameModeForPlayer() {
		return mode;
	}

	public boolean changeGameModeForPlayer(GameType wanted) {
		if (wanted == mode) {
			return false;
		}
		mode = wanted;
		return true;
	}
}
