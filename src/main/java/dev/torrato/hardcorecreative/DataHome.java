package dev.torrato.hardcorecreative;

import java.nio.file.Path;
import java.util.Locale;

/**
 * The one place on disk this mod owns, shared across instances.
 *
 * The root is decided in this order:
 * <ul>
 *     <li>the {@code hardcorecreative.home} system property, if set and not blank,</li>
 *     <li>the {@code HARDCORECREATIVE_HOME} environment variable, if set and not blank,</li>
 *     <li>a {@code hardcorecreative} folder under the platform's config folder:
 *     {@code APPDATA} on Windows, {@code ~/Library/Application Support} on macOS,
 *     and {@code XDG_CONFIG_HOME} or {@code ~/.config} elsewhere.</li>
 * </ul>
 * When none of these can be found, the root is {@code null}.
 */
public final class DataHome {
	/** The folder under the platform base, named after the mod. */
	private static final String DIRECTORY = "hardcorecreative";

	/** The folder under the root holding one folder per world, see {@link #world(String)}. */
	private static final String WORLDS = "worlds";

	private static final String BACKUPS = "backups";
	private static final String LOGS = "logs";
	/** The folder under the root for launch contexts. */
	private static final String CONTEXTS = "contexts";
	/** The JVM system property that overrides the root. */
	private static final String OVERRIDE_PROPERTY = "hardcorecreative.home";

	/** The environment variable that overrides the root. */
	private static final String OVERRIDE_ENVIRONMENT = "HARDCORECREATIVE_HOME";

	private DataHome() {
	}

	/**
	 * The place our data lives, or {@code null} when no home folder can be found.
	 * @return the place our data lives.
	 */
	public static Path root() {
		// The system property is checked before the environment variable, and a blank value of
		// either counts as unset.
		Path override = pathOf(System.getProperty(OVERRIDE_PROPERTY));
		if (override == null) {
			override = pathOf(System.getenv(OVERRIDE_ENVIRONMENT));
		}
		if (override != null) {
			// An override is used as given, without appending the hardcorecreative folder.
			return override;
		}

		Path base = platformBase();

		return base == null ? null : base.resolve(DIRECTORY);
	}

	/** The settings file, kept in the root folder.
	 * @return the settings file.
	 */
	public static Path settings() {
		return resolve(ConfigStore.FILE_NAME);
	}

	/**
	 * Where named profiles are kept.
	 * @return the profiles (backup) folder
	 */
	public static Path backups() {
		return resolve(BACKUPS);
	}

	/**
	 * Where log files are kept.
	 * @return the logs folder
	 */
	public static Path logs() {
		return resolve(LOGS);
	}

	/** The contexts folder under the root.
	 * @return the contexts folder
	 */
	public static Path contexts() {
		return resolve(CONTEXTS);
	}

	/**
	 * Where the records of one world live: {@code <root>/worlds/<id>}.
	 * The id is used as-is, so it must already be a safe filename fragment.
	 *
	 * @param id the world id.
	 * @return the world's folder, or {@code null} if the root is not found.
	 */
	public static Path world(String id) {
		Path worlds = resolve(WORLDS);

		// The id is resolved unchecked, so an id holding separators or ".." leads outside the
		// worlds folder.
		return worlds == null ? null : worlds.resolve(id);
	}

	/**
	 * Resolves a path from the {@code root}.
	 * @param child the name of the child under the root.
	 * @return the path resolved, or {@code null} if the {@code root} is not found.
	 */
	private static Path resolve(String child) {
		// The root is worked out again on every call, so changes to the property or variable are
		// seen the next time.
		Path root = root();

		return root == null ? null : root.resolve(child);
	}

	/**
	 * Resolves the OS's folder to base the root on.
	 * Windows uses the {@code APPDATA} environment variable, macOS {@code ~/Library/Application Support},
	 * and other systems {@code XDG_CONFIG_HOME} or {@code ~/.config}.
	 * @return the OS base, or {@code null} if it cannot be determined.
	 */
	private static Path platformBase() {
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

		// Any os.name containing "win" counts, and an unset APPDATA gives no home rather than
		// falling back to user.home.
		if (os.contains("win")) {
			return pathOf(System.getenv("APPDATA"));
		}

		// We ask the JVM, instead of trusting the {@code HOME} environment variable.
		String home = System.getProperty("user.home");
		if (home == null || home.isBlank()) {
			return null;
		}

		if (os.contains("mac") || os.contains("darwin")) {
			// macOS has no XDG fallback; XDG_CONFIG_HOME is only read on other systems.
			return Path.of(home, "Library", "Application Support");
		}

		// Elsewhere, follow XDG_CONFIG_HOME, falling back to ~/.config.
		Path xdg = pathOf(System.getenv("XDG_CONFIG_HOME"));

		return xdg != null ? xdg : Path.of(home, ".config");
	}

	/**
	 * Maps a string into a path.
	 * @param value the value that will be parsed.
	 * @return the parsed value, or {@code null} if the value is {@code null} or blank.
	 */
	private static Path pathOf(String value) {
		return value == null || value.isBlank() ? null : Path.of(value);
	}
}
