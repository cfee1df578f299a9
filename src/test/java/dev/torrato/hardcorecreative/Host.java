package dev.torrato.hardcorecreative;

import host.Example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the example host in a fresh game folder under target/ and collects what it prints. */
final class Host {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8);
	final Path gameDir;
	Example example;
	private int read;

	Host(String mode) {
		try {
			gameDir = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-run")), "game");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		example = Example.start(gameDir, out, mode);
	}

	Host() {
		this(null);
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
		example.stop();
		example = Example.start(gameDir, out, null);
		return fresh();
	}

	String fresh() {
		String all = printed.toString(StandardCharsets.UTF_8);
		String text = all.substring(read);
		read = all.length();
		return text;
	}
}
