// Stand-in for Mod Menu's ModMenuApi (not rebuilt here): the `modmenu` entrypoint a mod implements.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
	/** The mod's config screen; by default a mod has none. */
	default ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> null;
	}
}
