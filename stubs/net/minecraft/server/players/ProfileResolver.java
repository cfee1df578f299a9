// Stand-in for Mojang's profile lookup service (sign-in service, not rebuilt here): knows only the
// accounts the host has registered, as a real lookup knows only existing accounts.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class ProfileResolver {
	private final Map<String, GameProfile> accounts = new LinkedHashMap<>();

	public void register(GameProfile profile) {
		accounts.put(profile.name().toLowerCase(Locale.ROOT), profile);
	}

	public Optional<GameProfile> fetchByName(String name) {
		return Optional.ofNullable(accounts.get(name.toLowerCase(Locale.ROOT)));
	}

	public Optional<GameProfile> fetchById(UUID id) {
		return accounts.values().stream().filter(profile -> profile.id().equals(id)).findFirst();
	}
}
