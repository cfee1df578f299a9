package dev.torrato.hardcorecreative;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

/** What the command tests share: a data home of their own, and a command block to type from. */
final class CommandTestSupport {
	private CommandTestSupport() {
	}

	/**
	 * The settings file, its profiles and the log file are shared by every world on an account;
	 * a test class that changes them gets a home of its own, set before the mod first loads.
	 */
	static void ownDataHome() {
		try {
			Path home = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-run")), "home");
			System.setProperty("hardcorecreative.home", home.toString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A command typed into a command block: no entity, and the game master level blocks run at. Returns its answer. */
	static String fromCommandBlock(Host host, String command) {
		List<String> said = new ArrayList<>();
		CommandSourceStack block = new CommandSourceStack(message -> said.add(message.getString()),
			host.example.server(), null, "@", LevelBasedPermissionSet.GAMEMASTER);
		host.example.server().getCommands().performPrefixedCommand(block, command);
		return String.join("\n", said);
	}
}
