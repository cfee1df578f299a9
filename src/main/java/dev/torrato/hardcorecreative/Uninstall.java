package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.data.AuthorizedPlayersSavedData;
import dev.torrato.hardcorecreative.data.PlayerCreativeState;
import dev.torrato.hardcorecreative.data.PlayerRanksSavedData;
import dev.torrato.hardcorecreative.data.SetupSavedData;
import dev.torrato.hardcorecreative.data.TutorialSavedData;
import dev.torrato.hardcorecreative.data.WorldData;
import dev.torrato.hardcorecreative.data.WorldOwnerSavedData;
import dev.torrato.hardcorecreative.inventory.ExtraInventorySavedData;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

/**
 * Erases this mod's records, from one world or from this machine, and says
 * what that took.
 */
public final class Uninstall {

    /**
     * This mod's files and folders in {@link DataHome}, named one by one so
     * that nothing else there is touched.
     */
    private static final String[] OWN_FILES = { "hardcorecreative.properties", "hardcorecreative.properties.bak",
            "panel.properties", "vision.properties" };
    private static final String[] OWN_DIRECTORIES = { "worlds", "backups", "logs", "contexts" };

    private Uninstall() {
    }

    /**
     * What is currently in the world that an uninstall would take, as short
     * lines for a confirm screen.
     */
    public static List<String> worldSummary(MinecraftServer server) {
        // A null server gives an empty list rather than null, and so does a world holding no
        // records.
        List<String> lines = new ArrayList<>();
        if (server == null) {
            return lines;
        }

        WorldOwnerSavedData owner = WorldOwnerSavedData.get(server);
        if (owner.hasOwner()) {
            lines.add("owner: " + owner.ownerName());
        }

        int ranks = PlayerRanksSavedData.get(server).size();
        if (ranks > 0) {
            // Categories that hold nothing are left out entirely, so the confirm screen lists only
            // what would actually be lost.
            lines.add(ranks + (ranks == 1 ? " rank" : " ranks"));
        }

        int authorized = AuthorizedPlayersSavedData.get(server).size();
        if (authorized > 0) {
            lines.add(authorized + " authorized");
        }

        int slots = ExtraInventorySavedData.get(server).size();
        if (slots > 0) {
            lines.add(slots + (slots == 1 ? " stored inventory" : " stored inventories"));
        }

        return lines;
    }

    /**
     * Erase this world's records.
     *
     * @return a sentence saying what was erased.
     */
    public static String eraseWorld(MinecraftServer server) {
        if (server == null) {
            return "There is no world open to erase.";
        }

        // Every store is cleared before the outside copies are deleted and flushed, so the flush
        // cannot write old records back into those files.
        WorldOwnerSavedData.get(server).forget();
        PlayerRanksSavedData.get(server).forget();
        AuthorizedPlayersSavedData.get(server).forget();
        PlayerCreativeState.get(server).forget();
        TutorialSavedData.get(server).forget();
        ExtraInventorySavedData.get(server).forget();
        SetupSavedData.get(server).forget();

        // The copies of the world's data kept outside the save go as well.
        int files = 0;
        // The count tells the message whether to say "the copy" or "both copies"; paths that are
        // null or already missing add nothing.
        files += delete(WorldData.externalFile());
        files += delete(WorldData.travellingFile(server));
        WorldData.flush(server);

        return "This world's records are gone: owner, ranks, authorizations, creative states, stored inventories "
                + "and the setup" + (files > 0 ? ", along with " + (files == 1 ? "the copy" : "both copies")
                + " kept outside the save." : ".");
    }

    /**
     * Erase this machine's files.
     *
     * @return a sentence to answer with either way: that they are gone, or
     * that there was nothing there.
     */
    public static String eraseLocal() {
        Path root = DataHome.root();
        // A missing root or a root that is not a folder still gets a sentence, so the caller
        // always has something to answer with.
        if (root == null || !Files.isDirectory(root)) {
            return "There are no files to erase: this system has nowhere for them.";
        }

        int files = 0;
        // Only the names listed above are touched. Other files in the same folder stay, even when
        // they sit beside these.
        for (String name : OWN_FILES) {
            files += delete(root.resolve(name));
        }
        for (String name : OWN_DIRECTORIES) {
            files += deleteTree(root.resolve(name));
        }

        return files == 0 ? "There was nothing left to erase in " + root + "."
                : "Erased " + files + (files == 1 ? " file from " : " files from ") + root + ".";
    }

    private static int delete(Path path) {
        if (path == null) {
            return 0;
        }
        try {
            // A failed delete is logged and counted as 0, so one locked file never stops the rest
            // from being erased.
            return Files.deleteIfExists(path) ? 1 : 0;
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not delete {}", path, exception);
            return 0;
        }
    }

    private static int deleteTree(Path directory) {
        if (directory == null || !Files.isDirectory(directory)) {
            return 0;
        }

        // Deepest paths first, so each folder is empty by the time it is
        // reached; only files are counted.
        List<Path> found;
        try (Stream<Path> walk = Files.walk(directory)) {
            // Reverse order puts each child after its parent's path, so the contents are deleted
            // before the folder. The stream is closed by try-with-resources, which releases the
            // directory handles.
            found = walk.sorted(Comparator.reverseOrder()).toList();
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not read {}", directory, exception);
            return 0;
        }

        int removed = 0;
        for (Path path : found) {
            // The check must happen before delete; once the path is gone, isDirectory can no
            // longer tell that it was a folder.
            boolean folder = Files.isDirectory(path);
            int gone = delete(path);
            removed += folder ? 0 : gone;
        }
        return removed;
    }
}
