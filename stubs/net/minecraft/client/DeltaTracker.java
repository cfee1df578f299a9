// Stand-in for Minecraft's DeltaTracker (the host, not rebuilt here): how long the last frame took.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
	/** Realtime ticks (1/20 s) since the frame before, unaffected by pause. */
	float getRealtimeDeltaTicks();
}
