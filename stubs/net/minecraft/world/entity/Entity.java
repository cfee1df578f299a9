// Stand-in for Minecraft's Entity (the host, not rebuilt here): an id and the removal reasons.
package net.minecraft.world.entity;

import java.util.UUID;

public abstract class Entity {
	public abstract UUID getUUID();

	public enum RemovalReason {
		KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
	}
}
