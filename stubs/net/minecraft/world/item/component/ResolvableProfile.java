// Stand-in for Minecraft's ResolvableProfile (the host, not rebuilt here): the player a head shows.
package net.minecraft.world.item.component;

import java.util.UUID;

public record ResolvableProfile(UUID id) {
	public static ResolvableProfile createUnresolved(UUID id) {
		return new ResolvableProfile(id);
	}
}
