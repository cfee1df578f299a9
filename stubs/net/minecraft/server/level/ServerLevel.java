// Stand-in for Minecraft's ServerLevel (the host, not rebuilt here): the one world of the server and
// its saved data.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.SavedDataStorage;

public final class ServerLevel extends Level {
	private final MinecraftServer server;
	private final SavedDataStorage dataStorage;

	public ServerLevel(MinecraftServer server, SavedDataStorage dataStorage) {
		this.server = server;
		this.dataStorage = dataStorage;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public SavedDataStorage getDataStorage() {
		return dataStorage;
	}
}
