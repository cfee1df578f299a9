// Stand-in for Mod Menu's ConfigScreenFactory (not rebuilt here): makes a mod's config screen
// over the screen Mod Menu shows.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
	S create(Screen parent);
}
