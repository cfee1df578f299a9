// Stand-in for Minecraft's RegistryAccess (the host, not rebuilt here): the world's data registries,
// here only the enchantments.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class RegistryAccess implements HolderLookup.Provider {
	public static final RegistryAccess BUILTIN = new RegistryAccess();

	private final Registry<Enchantment> enchantments = Enchantment.bootstrap();

	@Override
	@SuppressWarnings("unchecked")
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
		// Only the enchantment registry exists here, unlike Minecraft's.
		if (!key.equals(Registries.ENCHANTMENT)) {
			throw new IllegalStateException("Missing registry: " + key.identifier());
		}
		return (Registry<T>) enchantments;
	}
}
