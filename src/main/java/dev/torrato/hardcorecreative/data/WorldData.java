package dev.torrato.hardcorecreative.data;

import dev.torrato.hardcorecreative.inventory.ExtraInventorySavedData;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;

/**
 * Keeps this world's records in step with a copy stored beside the save and a copy kept
 * outside it.
 *
 * <p>A world whose records are still fresh takes them back from the stored copy. Sections
 * the world already holds are left as they are.
 */
public final class WorldData {

    /** Thirty seconds at twenty ticks per second. */
    private static final int FLUSH_INTERVAL_TICKS = 600;

    private static final String OWNER = "owner";
    private static final String RANKS = "ranks";
    private static final String AUTHORIZED = "authorized";
    private static final String CREATIVE = "creative";
    private static final String TUTORIAL = "tutorial";
    private static final String EXTRA_INVENTORY = "extraInventory";
    private static final String SETUP = "setup";

    private static String id = "";
    private static CompoundTag written;
    private static int ticks;

    private WorldData() {
    }

    /**
     * Brings the overworld's records and this world's stored copy into agreement: restores
     * sections the world does not have yet, then writes the result out if it differs from
     * what was read.
     */
    public static void adopt(MinecraftServer server) {
        // The id is kept for later flushes, which write under the same name even if the world
        // folder changes.
        id = WorldStore.id(server);
        CompoundTag stored = WorldStore.read(server, id);
        // Null means neither copy exists or the newer one could not be read; the live records then
        // stay as they are.
        if (stored != null) {
            int taken = restoreAll(server, stored);
            if (taken > 0) {
                LogUtils.logger().info("This world had no records of its own, so {} came back from the copy kept outside the save.",
                        taken == 1 ? "one section" : taken + " sections");
            }
        }
        // Captured after restoring, so restored sections count as already written and the next
        // flush does not write them again.
        written = capture(server);
        // A null stored copy never equals the capture, so a first run always writes both copies.
        if (!written.equals(stored)) {
            WorldStore.write(server, id, written);
        }
    }

    public static void tick(MinecraftServer server) {
        // Counts up to 600; the flush runs on that tick and the counter starts again, so one flush
        // per thirty seconds at most.
        if (++ticks < FLUSH_INTERVAL_TICKS) {
            return;
        }
        ticks = 0;
        flush(server);
    }

    /** Writes only when something changed since the last write. */
    public static void flush(MinecraftServer server) {
        if (written == null) {
            return; // adopt() has not run: nothing was read, so there is nothing to write over.
        }
        CompoundTag current = capture(server);
        if (current.equals(written)) {
            return;
        }
        // Both copies get the same content; a write that fails is only logged, and written still
        // moves on, so that content is not retried until something changes again.
        WorldStore.write(server, id, current);
        written = current;
    }

    public static Path externalFile() {
        // Before adopt() or after reset() the id is empty and there is no external file to name.
        return id.isEmpty() ? null : WorldStore.external(id);
    }

    public static Path travellingFile(MinecraftServer server) {
        return WorldStore.travelling(server);
    }

    /**
     * Called once the server has stopped, so a later world does not flush under this world's id or
     * compare against its records.
     */
    public static void reset() {
        id = "";
        written = null;
        ticks = 0;
    }

    // ------------------------------------------------------------------------------------

    private static CompoundTag capture(MinecraftServer server) {
        // Registry-aware ops let sections that refer to registry entries encode and decode the
        // same way they do in the save.
        RegistryOps<Tag> ops = ops(server);
        CompoundTag tag = new CompoundTag();
        capture(server, ops, tag, OWNER, WorldOwnerSavedData.type());
        capture(server, ops, tag, RANKS, PlayerRanksSavedData.type());
        capture(server, ops, tag, AUTHORIZED, AuthorizedPlayersSavedData.type());
        capture(server, ops, tag, CREATIVE, PlayerCreativeState.type());
        capture(server, ops, tag, TUTORIAL, TutorialSavedData.type());
        capture(server, ops, tag, EXTRA_INVENTORY, ExtraInventorySavedData.type());
        capture(server, ops, tag, SETUP, SetupSavedData.type());
        return tag;
    }

    /**
     * Every section is tried, even after one fails, so one unreadable section does not block the
     * rest.
     */
    private static int restoreAll(MinecraftServer server, CompoundTag stored) {
        RegistryOps<Tag> ops = ops(server);
        int taken = 0;
        taken += restore(server, ops, stored, OWNER, WorldOwnerSavedData.type()) ? 1 : 0;
        taken += restore(server, ops, stored, RANKS, PlayerRanksSavedData.type()) ? 1 : 0;
        taken += restore(server, ops, stored, AUTHORIZED, AuthorizedPlayersSavedData.type()) ? 1 : 0;
        taken += restore(server, ops, stored, CREATIVE, PlayerCreativeState.type()) ? 1 : 0;
        taken += restore(server, ops, stored, TUTORIAL, TutorialSavedData.type()) ? 1 : 0;
        taken += restore(server, ops, stored, EXTRA_INVENTORY, ExtraInventorySavedData.type()) ? 1 : 0;
        taken += restore(server, ops, stored, SETUP, SetupSavedData.type()) ? 1 : 0;
        return taken;
    }

    /** Adds one section, as the live storage holds it, whenever it can be encoded. */
    private static <T extends SavedData> void capture(MinecraftServer server, RegistryOps<Tag> ops,
            CompoundTag out, String key, SavedDataType<T> type) {
        // computeIfAbsent creates an empty section if the world has none, so every section is
        // always captured.
        T live = server.overworld().getDataStorage().computeIfAbsent(type);
        // A section that fails to encode is left out of the tag rather than stopping the capture.
        encode(ops, type, live).ifPresent(tag -> out.put(key, tag));
    }

    /**
     * Fills a section the live world does not have.
     *
     * <p>The stored section is taken only when the live section still encodes the same as a
     * freshly constructed one, and the stored section differs from that fresh state.
     *
     * <p>Returns whether anything was actually taken.
     */
    private static <T extends SavedData> boolean restore(MinecraftServer server, RegistryOps<Tag> ops,
            CompoundTag stored, String key, SavedDataType<T> type) {
        Optional<CompoundTag> section = stored.getCompound(key);
        if (section.isEmpty()) {
            return false;
        }
        SavedDataStorage storage = server.overworld().getDataStorage();
        // A freshly built instance, not the live one, gives the "never touched" encoding to
        // compare against.
        Optional<Tag> fresh = encode(ops, type, type.constructor().get());
        Optional<Tag> live = encode(ops, type, storage.computeIfAbsent(type));
        // Live data that differs from fresh means the world has its own records, and those always
        // win over the stored copy.
        if (live.isEmpty() || !live.equals(fresh)) {
            return false;
        }
        // A stored section equal to the fresh state adds nothing, so it is not counted as taken.
        if (fresh.filter(section.get()::equals).isPresent()) {
            return false;
        }
        Optional<T> loaded = type.codec().parse(ops, section.get()).result();
        if (loaded.isEmpty()) {
            LogUtils.logger().warn("The stored {} for this world could not be read, so it was left alone.", key);
            return false;
        }
        // Replaces the empty section in live storage with the decoded stored one.
        storage.set(type, loaded.get());
        return true;
    }

    private static <T extends SavedData> Optional<Tag> encode(RegistryOps<Tag> ops, SavedDataType<T> type, T data) {
        return type.codec().encodeStart(ops, data).result();
    }

    // ------------------------------------------------------------------------------------

    private static RegistryOps<Tag> ops(MinecraftServer server) {
        return server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
    }
}
