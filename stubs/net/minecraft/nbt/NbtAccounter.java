// Small working replacement for Minecraft's NbtAccounter, written from this project's callers.
package net.minecraft.nbt;

/** Counts the bytes read from a file and stops a read that goes over its quota. */
public class NbtAccounter {
	private final long quota;
	private long usage;

	private NbtAccounter(long quota) {
		this.quota = quota;
	}

	public static NbtAccounter create(long quota) {
		return new NbtAccounter(quota);
	}

	public static NbtAccounter unlimitedHeap() {
		return new NbtAccounter(Long.MAX_VALUE);
	}

	/**
	 * No nesting-depth limit here, unlike Minecraft's accounter.
	 */
	public void accountBytes(long bytes) {
		usage += bytes;
		if (usage > quota) {
			throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + usage
					+ " bytes where max allowed: " + quota);
		}
	}
}
