// Stand-in for Minecraft's name/id cache (the host, not rebuilt here): remembers the accounts seen,
// by name (any case) and by id.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class UserNameToIdResolver {
	private final Map<String, NameAndId> byName = new LinkedHashMap<>();
	private final Map<UUID, NameAndId> byId = new LinkedHashMap<>();

	public void add(NameAndId user) {
		byName.put(user.name().toLowerCase(Locale.ROOT), user);
		byId.put(user.id(), user);
	}

	public Optional<NameAndId> get(String name) {
		return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
	}

	public Optional<NameAndId> get(UUID id) {
		return Optional.ofNullable(byId.get(id));
	}

	/** Kept in memory only here. */
	public void save() {
	}
}
