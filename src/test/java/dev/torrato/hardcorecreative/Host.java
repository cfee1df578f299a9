package dev.torrato.hardcorecreative;

import host.Example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the example host in a fresh game folder under target/ and collects what it prints. Each
 * test class runs in its own process and gets its own data home there too, since the settings,
 * profiles and log are shared by every world on an account.
 */
final class Host {
	static {
		System.setProperty("hardcorecreative.home", folder("home").toString());
	}

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8);
	final Path gameDir;
	Example example;
	private int read;

	Host(String mode) {
		gameDir = folder("game");
		example = Example.start(gameDir, out, mode);
	}

	Host() {
		this(null);
	}

	/** Marks the tour as seen on this computer, so the panel opens straight onto its windows. */
	static void guideAlreadySeen() {
		try {
			Files.writeString(Path.of(System.getProperty("hardcorecreative.home"), "panel.properties"), "guideSeen=true\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Runs typed lines and returns what they printed. */
	String run(String... lines) {
		for (String line : lines) {
			example.line(line);
		}
		return fresh();
	}

	/** Stops the world and starts it again from the same folder. */
	String restart() {
		return restart(() -> { });
	}

	/** Stops the world, runs what happens meanwhile, and starts it again from the same folder. */
	String restart(Runnable meanwhile) {
		example.stop();
		meanwhile.run();
		example = Example.start(gameDir, out, null);
		return fresh();
	}

	private static Path folder(String prefix) {
		try {
			return Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-run")), prefix);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	String fresh() {
		String all = printed.toString(StandardCharsets.UTF_8);
		String text = all.substring(read);
		read = all.length();
		return text;
	}
}
