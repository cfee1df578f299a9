package dev.torrato.hardcorecreative;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Changes settings as a server's owner does without the panel: edits lines of the settings file
 * and types {@code /hccreative reload}. The file is shared by the tests of a class (the mod's home
 * folder), so {@link #restore} puts it back as it was found.
 */
final class SettingsFile {
	private final Path file = ConfigStore.file();
	/**
	 * The exact bytes are kept, so restore writes back the file unchanged.
	 */
	private final byte[] found;

	/** Reads the settings file as it is now; the host must have started. */
	SettingsFile() {
		try {
			found = Files.readAllBytes(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sets lines such as {@code "allowCreativeAccess=false"}, then whoever types next reloads. */
	String set(Host host, String... lines) {
		try {
			List<String> text = Files.readAllLines(file);
			for (String line : lines) {
				// The key keeps the '='. For "allowCreativeAccess=false" it is
				// "allowCreativeAccess=", so a setting whose name only begins with this one is not
				// matched.
				String key = line.substring(0, line.indexOf('=') + 1);
				// Only the first line that starts with the key is replaced.
				int at = text.stream().map(old -> old.startsWith(key)).toList().indexOf(true);
				if (at < 0) {
					throw new IllegalArgumentException("The settings file has no " + key);
				}
				text.set(at, line);
			}
			Files.write(file, text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The reload is typed by whoever is current, and what it printed is returned.
		return host.run("/hccreative reload");
	}

	/** Writes the file back as it was found and has the console read it again. */
	void restore(Host host) {
		try {
			// The folder is made again in case it was removed since the file was read.
			Files.createDirectories(file.getParent());
			Files.write(file, found);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// This leaves the console as the current typist for anything run afterwards.
		host.run("as console", "/hccreative reload");
	}
}
