package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.util.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Where the mod's settings live, with three files that sound alike:
 * <ul>
 *     <li>the sidecar, a copy of the previous settings kept beside the settings file,</li>
 *     <li>the instance file, beside Fabric's config of this instance,</li>
 *     <li>the shared file, the settings file in the account-wide {@link DataHome}.</li>
 * </ul>
 *
 * It also owns where a {@link #profile(String) profile} is read from and written to.
 */
public final class ConfigStore {
	/** What the settings file is called. */
	public static final String FILE_NAME = "hardcorecreative.properties";

	/** What the copy of the previous settings beside the settings file is called. */
	private static final String SIDECAR_NAME = FILE_NAME + ".bak";

	/** The profile directory beside Fabric's config, used when there is no shared home. */
	private static final String LEGACY_PROFILE_DIR = "hardcorecreative-profiles";

	/** What the opt-out for sharing the configuration between instances is called, so that we can read what they say without loading all of the settings. */
	private static final String SHARE_KEY = "shareConfigBetweenInstances";

	private ConfigStore() {
	}

	/**
	 * Where this instance keeps its settings: the instance file when it exists and opts out of sharing, otherwise the shared file,
	 * or the instance file again when there is no shared home.
	 * @return where the settings are kept.
	 */
	public static Path file() {
		Path instance = instanceFile();
		// An instance file that opts out of sharing wins over the shared file; without an instance
		// file, or one that allows sharing, the shared file is used.
		if (Files.isRegularFile(instance) && !sharingAllowed(instance)) {
			return instance;
		}

		Path shared = DataHome.settings();
		// With no data home, the instance file is used even if it does not exist yet.
		return shared == null ? instance : shared;
	}

	/** Where this instance's settings file sits beside the config of Fabric, no matter what home was found. */
	public static Path instanceFile() {
		return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
	}

	/** The copy of the previous settings kept beside the current settings file. */
	public static Path sidecar() {
		// The sidecar follows file(), so it moves between the instance and shared folders whenever
		// the sharing choice changes.
		return file().resolveSibling(SIDECAR_NAME);
	}
	/**
	 * The account-wide home settings file.
	 * @return The account-wide home settings file, or {@code null} when there is no home.
	 */
	public static Path sharedFile() {
		return DataHome.settings();
	}

	/**
	 * Where a named setting profile lives.
	 * @param name the name of the profile, cleaned with {@link #sanitise(String)}.
	 * @return where a named setting profile lives.
	 */
	public static Path profile(String name) {
		return backupDirectory().resolve(sanitise(name) + ".properties");
	}

	/**
	 * Lists the names of the profiles on disk, sorted.
	 * @return the profiles on disk, empty when there are none.
	 */
	public static List<String> profiles() {
		Path directory = backupDirectory();
		List<String> names = new ArrayList<>();

		if (!Files.isDirectory(directory)) {
			return names;
		}

		try (Stream<Path> stream = Files.list(directory)) {
			stream.map(file -> file.getFileName().toString())
				.filter(file -> file.endsWith(".properties"))
				.map(file -> file.substring(0, file.length() - ".properties".length()))
				.sorted()
				.forEach(names::add);
		} catch (IOException exception) {
			LogUtils.logger().warn("Could not list {}", directory, exception);
		}

		return names;
	}

	/**
	 * Where profiles live: the shared backups folder, or {@value #LEGACY_PROFILE_DIR} beside Fabric's config when there is no home.
	 * @return where profiles live.
	 */
	private static Path backupDirectory() {
		Path shared = DataHome.backups();

		return shared != null
			? shared
			: FabricLoader.getInstance().getConfigDir().resolve(LEGACY_PROFILE_DIR);
	}

	/**
	 * Finds a usable settings file to carry over into {@code target}, choosing the one most recently written when more than one is there,
	 * and copies it there.
	 * @param target the place the settings are about to be written, which is never picked as its own source.
	 * @return the settings file that was copied from; {@code null} if none was found or the copy failed.
	 */
	public static Path restore(Path target) {
		Path best = null;

		// The order only breaks ties: a later candidate replaces the current best only when it is
		// strictly newer, so with equal times the sidecar is kept.
		for (Path candidate : new Path[]{sidecar(), instanceFile(), sharedFile()}) {
			// A file that opts out of sharing is never restored from, and neither is the target
			// itself.
			if (usable(candidate, target) && (best == null || newer(candidate, best))) {
				best = candidate;
			}
		}

		if (best == null) {
			return null;
		}

		try {
			// The target's folder may not exist yet on a first run, such as a fresh data home.
			Files.createDirectories(target.getParent());
			Files.copy(best, target, StandardCopyOption.REPLACE_EXISTING);
			LogUtils.logger().info("No settings file at {} yet, so the one at {} was used instead.", target, best);
		} catch (IOException exception) {
			LogUtils.logger().warn("Could not restore settings from {}", best, exception);
			return null;
		}

		return best;
	}

	/**
	 * Copies the current settings file to the sidecar beside it, replacing the previous copy.
	 * @param current the current settings file; nothing happens if it does not exist.
	 */
	public static void keepSidecar(Path current) {
		if (!Files.isRegularFile(current)) {
			return;
		}

		try {
			Files.copy(current, current.resolveSibling(SIDECAR_NAME), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException exception) {
			LogUtils.logger().warn("Could not update the previous-settings copy beside {}", current, exception);
		}
	}

	/**
	 * Makes the instance file match the file this instance follows. When sharing, an instance file is only updated if it already exists.
	 * When the sharing choice moves the settings to the other file, that file also gets the previous version kept beside them.
	 * @param governing the file which holds the settings this instance follows.
	 * @param sharing {@code true} if the settings are shared between instances, otherwise {@code false}.
	 */
	public static void alignInstanceFile(Path governing, boolean sharing) {
		Path instance = instanceFile();
		Path shared = sharedFile();
		if (instance.equals(governing)) {
			// Sharing turned on in the instance file: the shared file is followed from now on.
			if (sharing && shared != null) {
				handOver(governing, shared);
			}
		} else if (!sharing) {
			// Sharing turned off: the instance file is followed from now on.
			handOver(governing, instance);
		} else if (Files.isRegularFile(instance)) {
			// Sharing never creates an instance file, only keeps one that is there up to date.
			copy(governing, instance, "Could not update " + instance);
		}
	}

	/** Copies a settings file, and the previous version kept beside it, to the file followed from now on. */
	private static void handOver(Path governing, Path next) {
		copy(governing, next, "Could not update " + next);
		Path previous = governing.resolveSibling(SIDECAR_NAME);
		if (Files.isRegularFile(previous)) {
			copy(previous, next.resolveSibling(SIDECAR_NAME), "Could not update the previous-settings copy beside " + next);
		}
	}

	/**
	 * Copies a settings file to another destination, like an exported profile.
	 * @param source the file to copy.
	 * @param destination the file to copy the source file to.
	 * @return an error message which will be shown to the user if the copy fails, {@code null} if the copy was successful.
	 */
	public static String copyTo(Path source, Path destination) {
		if (!Files.isRegularFile(source)) {
			return "There is no settings file to copy yet.";
		}

		// The logged message and the one returned to the user differ, so the user is pointed at
		// the server log for the exception.
		return copy(source, destination, "Could not write " + destination.getFileName())
			? null
			: "Could not write " + destination.getFileName() + ". The server log has the reason.";
	}

	/**
	 * Copies a settings file and for success returns true and for failure false.
	 * @param source source file to copy from.
	 * @param destination where to copy to.
	 * @param failure the error message that will be logged if the copy fails.
	 * @return {@code true} if the copy was successful, otherwise {@code false}.
	 */
	private static boolean copy(Path source, Path destination, String failure) {
		try {
			Files.createDirectories(destination.getParent());
			Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException exception) {
			LogUtils.logger().warn(failure, exception);
			return false;
		}
	}

	/**
	 * Determines whether a file can be restored from: it exists, is not the target and allows sharing.
	 * @param candidate the file to check.
	 * @param target The place the file is going to be copied to.
	 * @return {@code true} if the file can be used, otherwise {@code false}
	 */
	private static boolean usable(Path candidate, Path target) {
		return candidate != null && !candidate.equals(target) && Files.isRegularFile(candidate) && sharingAllowed(candidate);
	}

	/**
	 * Compares when two files were last written to disk.
	 * @param candidate the referenced candidate file.
	 * @param other the file that will be compared to.
	 * @return {@code true} if {@code candidate} was written later than {@code other}; {@code false} otherwise or if either time cannot be read.
	 */
	private static boolean newer(Path candidate, Path other) {
		try {
			// Equal times count as not newer, and an unreadable time loses rather than failing the
			// whole restore.
			return Files.getLastModifiedTime(candidate).compareTo(Files.getLastModifiedTime(other)) > 0;
		} catch (IOException exception) {
			return false;
		}
	}

	/**
	 * Reads the {@value #SHARE_KEY} entry of a settings file without loading the rest.
	 * @param candidate the settings file to read.
	 * @return {@code false} if the entry says false, off, no or 0, or the file cannot be read; otherwise {@code true}.
	 */
	static boolean sharingAllowed(Path candidate) {
		try {
			// Only the first line starting with the key decides, so a later duplicate entry is
			// ignored; this is a prefix match, so a longer key with the same start would also
			// count.
			for (String rawLine : Files.readAllLines(candidate, StandardCharsets.UTF_8)) {
				String line = rawLine.trim();
				if (line.startsWith(SHARE_KEY) && line.contains("=")) {
					String value = line.substring(line.indexOf('=') + 1).trim().toLowerCase(Locale.ROOT);

					// Any other value, including an empty one, allows sharing, and so does a file
					// with no entry; only an unreadable file refuses.
					return !value.equals("false") && !value.equals("off") && !value.equals("no") && !value.equals("0");
				}
			}
			return true;
		} catch (IOException exception) {
			// An unreadable file counts as opting out, so it is neither kept as the instance file
			// by file() nor restored from.
			return false;
		}
	}

	/**
	 * Makes a name safe to use as a file basename.
	 * Only letters, digits, {@code -} and {@code _} are kept, lower-cased, so directory separators and other symbols are stripped out.
	 * The result is capped at 32 characters.
	 * @param name the name to clean.
	 * @return the cleaned name, or {@code "profile"} if everything was stripped out.
	 */
	public static String sanitise(String name) {
		StringBuilder cleaned = new StringBuilder();

		// A null name throws here, since it is not checked.
		for (char character : name.toCharArray()) {
			// Character.isLetterOrDigit accepts non-ASCII letters and digits, so those are kept
			// too; "My Build/1!" becomes "mybuild1".
			if (Character.isLetterOrDigit(character) || character == '-' || character == '_') {
				cleaned.append(Character.toLowerCase(character));
			}
		}

		// The cut is made after cleaning, so at most 32 characters reach the file name; a name
		// made only of symbols falls back to "profile", so different such names share one file.
		return cleaned.isEmpty() ? "profile" : cleaned.substring(0, Math.min(32, cleaned.length()));
	}
}
