package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Where each {@link ConfigPreset} keeps its saved settings on disk.
 *
 * <p>A profile is simply {@link ModSettings}, read with {@link ModConfig#parse}
 * and written with {@link ModConfig#writeCopy}.</p>
 */
public final class ServerProfiles {
    private static final String SUFFIX = ".properties";
    private static final String FALLBACK_DIRECTORY = "hardcorecreative-contexts";

    private ServerProfiles() {
    }

    /** The preset for a kind of world, or null for {@code LOCAL}. */
    public static ConfigPreset contextOf(ServerKind kind) {
        return switch (kind) {
            case SINGLEPLAYER -> ConfigPreset.SINGLEPLAYER;
            case LAN -> ConfigPreset.LAN;
            case DEDICATED -> ConfigPreset.DEDICATED;
            // LOCAL has no profile, so every caller must handle the null this returns.
            case LOCAL -> null;
        };
    }

    /** The directory all profiles live in. */
    public static Path directory() {
        Path shared = DataHome.contexts();
        // The config-directory fallback is used only when DataHome.contexts() returns null.
        return shared != null ? shared : FabricLoader.getInstance().getConfigDir().resolve(FALLBACK_DIRECTORY);
    }

    /** The file for one preset. Exists or not is a separate question, see {@link #exists}. */
    public static Path file(ConfigPreset context) {
        // The file name is the preset key plus ".properties", so a preset with key "lan" maps to
        // lan.properties.
        return directory().resolve(context.key() + SUFFIX);
    }

    /** Whether this preset has a saved file. */
    public static boolean exists(ConfigPreset context) {
        return Files.isRegularFile(file(context));
    }

    /** When this preset was last written, in epoch milliseconds (0 when absent or unreadable). */
    public static long savedAt(ConfigPreset context) {
        try {
            Path path = file(context);
            // A missing file or an IOException gives 0, so callers comparing times treat the
            // profile as older than any real file.
            return Files.isRegularFile(path) ? Files.getLastModifiedTime(path).toMillis() : 0L;
        } catch (IOException exception) {
            return 0L;
        }
    }

    /**
     * Reads a profile from disk, or null when it does not exist or cannot be read.
     *
     * <p>Unreadable is logged and then treated like missing.</p>
     */
    public static ModSettings load(ConfigPreset context) {
        Path path = file(context);
        // A missing profile returns null without logging. Only a file that exists but cannot be
        // parsed is logged as a warning.
        if (!Files.isRegularFile(path)) {
            return null;
        }
        try {
            return ModConfig.parse(path);
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not read the {} profile at {}; it is being left alone.",
                    context.label(), path, exception);
            // Returning null here makes the caller seed a fresh profile from the preset and save
            // it over the file that could not be read.
            return null;
        }
    }

    /** Writes one profile and returns whether it succeeded. */
    public static boolean save(ConfigPreset context, ModSettings settings) {
        // This is the only place profile files are written. Failure comes back as false, and
        // callers here ignore it.
        return ModConfig.writeCopy(file(context), settings);
    }
}
