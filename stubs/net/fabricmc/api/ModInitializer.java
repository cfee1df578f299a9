// Stand-in for Fabric Loader's ModInitializer (the host's loader, not rebuilt here): the main entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
	void onInitialize();
}
