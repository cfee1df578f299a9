// Stand-in for Minecraft's ClientPacketListener (the host, not rebuilt here): the client's end of the
// connection; a command the player sends goes where the host routes it (the server runs it as them).
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
	private final Consumer<String> commands;

	public ClientPacketListener(Consumer<String> commands) {
		this.commands = commands;
	}

	/** Sends a command, written without its slash. */
	public void sendCommand(String command) {
		commands.accept(command);
	}
}
