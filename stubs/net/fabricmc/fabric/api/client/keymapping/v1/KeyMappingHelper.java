// Stand-in for Fabric API's KeyMappingHelper (the host's loader, not rebuilt here): registers a mod's
// key binding. The game already counts presses for every binding made, and this host has no
// controls screen to list it in, so the binding is handed back as it is.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	private KeyMappingHelper() {
	}

	public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
		// Returned unchecked, unlike Fabric API, which throws on a repeated name.
		return keyMapping;
	}
}
