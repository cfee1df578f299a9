package dev.torrato.hardcorecreative;

import static org.junit.jupiter.api.Assertions.fail;

import host.Example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the example host in a fresh game folder under target/ and collects what it prints. Each
 * test class runs in its own process and gets its own data home there too, since the settings,
 * profiles and log are shared by every world on an account.
 */
final class Host {
	static {
		// This is set once per process, before any host starts, so every world in the class shares
		// this home folder.
		System.setProperty("hardcorecreative.home", folder("home").toString());
	}

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Autoflush puts every print in the buffer before fresh reads it.
	 */
	private final PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8);
	final Path gameDir;
	Example example;
	private int read;

	Host(String mode) {
		gameDir = folder("game");
		// A null mode is the default form used by Host(); "dedicated" starts a dedicated server
		// with a console.
		example = Example.start(gameDir, out, mode);
	}

	Host() {
		this(null);
	}

	/** A fresh world, set up as the wizard leaves it, after these lines, with the dashboard opened by K. */
	static Host opened(String... first) {
		Host host = new Host();
		host.run(first);
		// The world is configured after the given lines run. K is then pressed and three ticks
		// pass, so the dashboard is open on return.
		WorldSetup.configured(host.example.server(), ModConfig.current());
		host.run("key", "tick 3");
		return host;
	}

	/** Marks the tour as seen on this computer, so the panel opens straight onto its windows. */
	static void guideAlreadySeen() {
		try {
			Files.writeString(Path.of(System.getProperty("hardcorecreative.home"), "panel.properties"), "guideSeen=true\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Clicks a label the screen draws (see {@link #at}) and lets three ticks pass; returns what was printed. */
	String click(String label, int fromY) {
		int[] at = at(run("show"), label, fromY);
		return run("click " + at[0] + " " + at[1], "tick 3");
	}

	/** A point just inside the first "@x label" that {@code show} printed on a line at or below fromY. */
	static int[] at(String shown, String label, int fromY) {
		// Group 1 is the line's y at the start of the line, before " |". Group 2 is the x written
		// as "@x" just before the label.
		Matcher found = Pattern.compile("(?m)^ *(\\d+) \\|.*? @(\\d+) " + Pattern.quote(label)).matcher(shown);
		while (found.find()) {
			if (Integer.parseInt(found.group(1)) >= fromY) {
				return new int[] {Integer.parseInt(found.group(2)) + 2, Integer.parseInt(found.group(1)) + 2};
			}
		}
		// fail always throws; its generic return only lets this line compile.
		return fail(label + " is not drawn:\n" + shown);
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
		// The mode is always null here, so a restarted host starts in the default form whatever
		// the first start used.
		example = Example.start(gameDir, out, null);
		return fresh();
	}

	private static Path folder(String prefix) {
		try {
			// Every call makes a new, uniquely named folder under target/test-run, so hosts never
			// share a game folder.
			return Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-run")), prefix);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	String fresh() {
		String all = printed.toString(StandardCharsets.UTF_8);
		// read counts characters already handed out. With 120 printed and read at 100, the last 20
		// are returned and read becomes 120.
		String text = all.substring(read);
		read = all.length();
		return text;
	}
}
