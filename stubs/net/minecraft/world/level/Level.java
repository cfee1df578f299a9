// Stand-in for Minecraft's Level (the host, not rebuilt here): a world's registries and features.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * Returns fixed defaults.
 */
public class Level {
	public RegistryAccess registryAccess() {
		return RegistryAccess.BUILTIN;
	}

	public FeatureFlagSet enabledFeatures() {
		return FeatureFlagSet.DEFAULT;
	}
}
