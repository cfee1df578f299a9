// Stand-in for Minecraft's ServerOpListEntry (the host, not rebuilt here): one operator and its level.
package net.minecraft.server.players;

public final class ServerOpListEntry {
	private final NameAndId user;
	private final int level;

	public ServerOpListEntry(NameAndId user, int level) {
		this.user = user;
		this.level = level;
	}

	public NameAndId getUser() {
		return user;
	}

	public int getLevel() {
		return level;
	}
}
