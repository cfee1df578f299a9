// Stand-in for Minecraft's FeatureFlagSet (the host, not rebuilt here): the enabled game features.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
	public static final FeatureFlagSet DEFAULT = new FeatureFlagSet();
}
