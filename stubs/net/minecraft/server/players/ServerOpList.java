// Stand-in for Minecraft's ServerOpList (the host, not rebuilt here): the operators, kept in memory.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ServerOpList {
	private final List<ServerOpListEntry> entries = new ArrayList<>();

	public Collection<ServerOpListEntry> getEntries() {
		return entries;
	}

	public void add(ServerOpListEntry entry) {
		entries.removeIf(old -> old.getUser().id().equals(entry.getUser().id()));
		entries.add(entry);
	}

	public ServerOpListEntry get(NameAndId user) {
		return entries.stream().filter(entry -> entry.getUser().id().equals(user.id())).findFirst().orElse(null);
	}
}
