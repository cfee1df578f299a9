// Stand-in for Fabric Loader's ClientModInitializer (the host's loader, not rebuilt here): the client entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
