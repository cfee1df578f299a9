// Stand-in for Minecraft's Util (the host, not rebuilt here): the clock the mod reads.
package net.minecraft.util;

public final class Util {
	private Util() {
	}

	public static long getMillis() {
		return System.nanoTime() / 1_000_000L;
	}
}
