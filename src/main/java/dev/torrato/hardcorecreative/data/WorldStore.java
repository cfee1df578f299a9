package dev.torrato.hardcorecreative.data;

import dev.torrato.hardcorecreative.DataHome;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Reads and writes the two copies of a world's records.
 *
 * <ul>
 *   <li><b>Travelling</b> is the copy inside the world's own folder.</li>
 *   <li><b>External</b> is the copy kept under {@link DataHome}, filed by the world's id.</li>
 * </ul>
 *
 * <p>Both are written with the same content; on reading, the more recently modified one wins.
 */
final class WorldStore {

    private static final String DIRECTORY = "hardcorecreative";
    private static final String ID_FILE = "world-id";
    private static final String DATA_FILE = "data.dat";

    /** Upper bound on the size of a compressed file that will be read. */
    private static final long READ_LIMIT = 32L * 1024 * 1024;

    private WorldStore() {
    }

    static Path travelling(MinecraftServer server) {
        return worldDirectory(server).resolve(DATA_FILE);
    }

    static Path external(String id) {
        Path directory = DataHome.world(id);
        return directory == null ? null : directory.resolve(DATA_FILE);
    }

    /**
     * The identifier this world files its external copy under.
     *
     * <p>Read from the world's own folder, or generated and stored there. When it cannot be
     * stored, the world folder's name is used instead.
     */
    static String id(MinecraftServer server) {
        Path file = worldDirectory(server).resolve(ID_FILE);
        try {
            // A missing or blank id file falls through to generating a new id.
            if (Files.isRegularFile(file)) {
                String stored = Files.readString(file, StandardCharsets.UTF_8).trim();
                if (!stored.isEmpty()) {
                    // Sanitised because the id becomes a folder name under the external home; a
                    // hand-edited file cannot reach outside it.
                    return sanitise(stored);
                }
            }
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not read {}", file, exception);
        }

        String generated = UUID.randomUUID().toString();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, generated, StandardCharsets.UTF_8);
            // The generated UUID already holds only hex digits and dashes, so it needs no
            // sanitising.
            return generated;
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not write {}; falling back to the world folder's name.", file, exception);
            // Folder name reduced to letters, digits, '-' and '_', or "world" if nothing is left,
            // so worlds that cannot store an id may share an external copy.
            return sanitise(server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize().getFileName().toString());
        }
    }

    /** The more recently modified of the two copies, or {@code null} if neither can be read. */
    static CompoundTag read(MinecraftServer server, String id) {
        Path best = null;
        // The external path is null when there is no data home; a missing file is skipped.
        for (Path candidate : new Path[] {travelling(server), external(id)}) {
            // Equal modification times keep the earlier candidate, so the travelling copy wins a
            // tie.
            if (candidate != null && Files.isRegularFile(candidate) && (best == null || newer(candidate, best))) {
                best = candidate;
            }
        }
        if (best == null) {
            return null;
        }
        try {
            return NbtIo.readCompressed(best, NbtAccounter.create(READ_LIMIT));
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not read {}; this world's records stay as the save has them.", best, exception);
            return null;
        }
    }

    static void write(MinecraftServer server, String id, CompoundTag tag) {
        writeTo(travelling(server), tag);
        writeTo(external(id), tag);
    }

    private static void writeTo(Path path, CompoundTag tag) {
        if (path == null) {
            return;
        }
        // Written to a temporary file first and then moved over, so a crash mid-write leaves the
        // previous copy whole.
        Path partial = path.resolveSibling(DATA_FILE + ".tmp");
        try {
            Files.createDirectories(path.getParent());
            NbtIo.writeCompressed(tag, partial);
            Files.move(partial, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            // A failed copy is logged, never thrown.
            LogUtils.logger().warn("Could not write {}", path, exception);
        }
    }

    private static Path worldDirectory(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(DIRECTORY);
    }

    private static boolean newer(Path candidate, Path other) {
        try {
            return Files.getLastModifiedTime(candidate).compareTo(Files.getLastModifiedTime(other)) > 0;
        } catch (IOException exception) {
            // A time that cannot be read never counts as newer.
            return false;
        }
    }

    private static String sanitise(String value) {
        StringBuilder safe = new StringBuilder();
        for (char character : value.toCharArray()) {
            if (Character.isLetterOrDigit(character) || character == '-' || character == '_') {
                safe.append(character);
            }
        }
        if (safe.isEmpty()) {
            return "world";
        }
        // Capped at 64 characters, so for example a 100-character folder name keeps its first 64.
        return safe.substring(0, Math.min(64, safe.length()));
    }
}
