// Stand-in for Minecraft's DataFixTypes (the host, not rebuilt here): no data upgrades run here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
	SAVED_DATA
}
