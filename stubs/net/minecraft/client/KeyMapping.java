// Stand-in for Minecraft's KeyMapping (the host, not rebuilt here): a named key binding that counts
// the presses of its key until they are consumed.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
	/** Every binding by its key code, as the game keeps them. */
	private static final Map<Integer, KeyMapping> MAP = new HashMap<>();

	private final String name;
	private final InputConstants.Type type;
	private final int key;
	private final Category category;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
		this.name = name;
		this.type = type;
		this.key = key;
		this.category = category;
		// Keyed by code alone; the game's map keys include the input type.
		MAP.put(key, this);
	}

	/** The host: a press of {@code key} counts on the binding bound to it, if any. */
	public static void click(int key) {
		KeyMapping mapping = MAP.get(key);
		if (mapping != null) {
			mapping.clickCount++;
		}
	}

	/** Takes one counted press; false when none is left. */
	public boolean consumeClick() {
		if (clickCount == 0) {
			return false;
		}
		clickCount--;
		return true;
	}

	/** Where a binding is listed in the controls screen. */
	public record Category(String id) {
		public static final Category MISC = new Category("misc");
	}
}
