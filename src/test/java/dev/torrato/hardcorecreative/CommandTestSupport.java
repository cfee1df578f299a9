package dev.torrato.hardcorecreative;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

/** A command block to type from, for the tests of the refusals. */
final class CommandTestSupport {
	private CommandTestSupport() {
	}

	/** A command typed into a command block: no entity, and the game master level blocks run at. Returns its answer. */
	static String fromCommandBlock(Host host, String command) {
		List<String> said = new ArrayList<>();
		// The null entity makes this a non-player source; each message sent to it is collected in
		// order.
		CommandSourceStack block = new CommandSourceStack(message -> said.add(message.getString()),
			host.example.server(), null, "@", LevelBasedPermissionSet.GAMEMASTER);
		host.example.server().getCommands().performPrefixedCommand(block, command);
		return String.join("\n", said);
	}
}
