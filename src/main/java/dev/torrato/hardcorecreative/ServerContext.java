package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.log.LogStore;
import dev.torrato.hardcorecreative.net.ModNetworking;
import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;
import dev.torrato.hardcorecreative.permission.RankService;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Watches which {@link ServerKind} this is and keeps one settings profile per
 * kind.
 *
 * <p>The kind is re-classified each tick rather than trusted from the
 * start-of-world snapshot. Capture is delegated to {@link ServerProfiles#save}
 * so there is exactly one writer of profile files.</p>
 */
public final class ServerContext {
    /** The most changed settings a single switch lists before truncating. */
    private static final int MAX_REPORTED = 12;

    /** The kind currently in effect. */
    private static volatile ServerKind current = ServerKind.LOCAL;
    /** The preset behind it, or null between worlds. */
    private static volatile ConfigPreset context;

    /** True while a profile is being loaded, so capture does not write during the apply. */
    private static boolean applying;

    private ServerContext() {
    }

    /** The kind currently in effect, whether or not a profile was armed. */
    public static ServerKind current() {
        return current;
    }

    /** Whether this world is published to LAN. */
    public static boolean isLan() {
        return current == ServerKind.LAN;
    }

    /** Whether this world is LAN or dedicated. */
    public static boolean isShared() {
        return current == ServerKind.LAN || current == ServerKind.DEDICATED;
    }

    /** Marks the start of a world: classifies it, loads its profile, logs it. */
    public static void onServerStarted(MinecraftServer server) {
        current = ServerKind.of(server);
        context = ServerProfiles.contextOf(current);

        LogStore.open(worldName(server), current.label());
        ActionLog.world(current.label(), "started");
        describeLan(server, current);

        // With no preset (LOCAL) or with auto-switching off, the world still gets logged but no
        // profile is loaded or written.
        if (context == null || !ModConfig.is(Setting.AUTO_SWITCH_PROFILE)) {
            return;
        }
        // The newer of the profile and the settings file wins.
        if (ServerProfiles.savedAt(context) >= settingsSavedAt()) {
            load(server, context, false);
            return;
        }

        LogUtils.debug("The settings file is newer than the {} profile, so it wins.", context.label());
        ActionLog.world(context.label(), "settings file is newer, kept");
        // Bring the profile up to the current values.
        capture();
    }

    /** Flushes the log and watches for a world whose classification has changed. */
    public static void tick(MinecraftServer server) {
        LogStore.tick();

        // Reclassifying on every tick catches a world that changes kind while it runs, such as one
        // opened to LAN after it started.
        ServerKind now = ServerKind.of(server);
        if (now == current) {
            return;
        }

        ServerKind was = current;
        ConfigPreset leaving = context;
        // Save the current settings into the profile being left before the new one loads.
        capture();
        if (leaving != null && ModConfig.is(Setting.AUTO_SWITCH_PROFILE)) {
            ActionLog.world(leaving.label(), "settings saved");
        }

        current = now;
        context = ServerProfiles.contextOf(now);
        LogUtils.logger().info("This world is now {}.", now.label());
        ActionLog.record(LogEntry.Kind.CONTEXT, "", was.label(), now.label());
        describeLan(server, now);

        // Short-circuit order matters: load runs only when auto-switching is on and the new kind
        // has a preset.
        boolean switched = ModConfig.is(Setting.AUTO_SWITCH_PROFILE)
                && context != null
                && load(server, context, true);

        // A kind change can affect ranks and what clients are shown.
        PermissionService.get().reapplyAll(server);
        ModNetworking.refreshEveryone(server);
        announce(server, now, switched);
    }

    /** Saves the live settings into the profile before the world stops. */
    public static void onServerStopping(MinecraftServer server) {
        // Capture happens before the stop is logged and before onServerStopped clears context,
        // which would leave nothing to save into.
        capture();
        ConfigPreset leaving = context;
        if (leaving != null && ModConfig.is(Setting.AUTO_SWITCH_PROFILE)) {
            ActionLog.world(leaving.label(), "settings saved");
        }
        ActionLog.world(current.label(), "stopping");
    }

    /** Closes the log and resets to no world. */
    public static void onServerStopped() {
        LogStore.close();
        current = ServerKind.LOCAL;
        context = null;
    }

    /** Writes the live settings into the armed profile. */
    public static void capture() {
        ConfigPreset target = context;
        // The applying check stops a save that fires during ModConfig.apply from writing the
        // profile while it is being loaded.
        if (target != null && !applying && ModConfig.is(Setting.AUTO_SWITCH_PROFILE)) {
            ServerProfiles.save(target, ModConfig.current());
        }
    }

    /**
     * Makes the live settings the profile of {@code target}. Returns whether
     * anything actually changed.
     *
     * <p>A profile that does not exist yet is built from the preset applied to
     * the live values and written once.</p>
     *
     * <p>The server owner name and UUID are carried over from the live settings.</p>
     *
     * @param transition true only when the kind just changed
     */
    private static boolean load(MinecraftServer server, ConfigPreset target, boolean transition) {
        ModSettings live = ModConfig.current();
        ModSettings stored = ServerProfiles.load(target);

        // A stored profile always keeps the live owner name and UUID, so switching kinds never
        // changes who the owner is.
        ModSettings wanted = stored == null
                ? target.applyTo(live)
                : stored.withServerOwnerName(live.serverOwnerName())
                .withServerOwnerUuid(live.serverOwnerUuid());

        // Record equality compares every field, so a difference in the preset alone is enough to
        // count as a change.
        boolean changed = !wanted.equals(live);
        if (changed) {
            // Keep capture from writing while the loaded profile is applied.
            applying = true;
            try {
                if (!ModConfig.apply(wanted)) {
                    // When apply fails, the method returns before reapplying ranks, seeding the
                    // profile or logging.
                    return false;
                }
            } finally {
                applying = false;
            }
            PermissionService.get().reapplyAll(server);
            ModNetworking.refreshEveryone(server);
        }

        // Seeding happens even when nothing changed, so the profile file exists after the first
        // run.
        if (stored == null) {
            ServerProfiles.save(target, wanted);
            ActionLog.world(target.label(), "first run, seeded from the preset");
        }

        if (changed) {
            report(target, live, wanted);
        } else if (transition) {
            ActionLog.world(target.label(), "settings already matched");
        }
        return changed;
    }

    /** Logs which settings a profile load changed. */
    private static void report(ConfigPreset target, ModSettings before, ModSettings after) {
        List<String[]> moved = new ArrayList<>();
        for (Setting setting : after.changedFrom(before)) {
            moved.add(new String[]{setting.label(), after.is(setting) ? "on" : "off"});
        }
        if (before.lanGuestRank() != after.lanGuestRank()) {
            moved.add(new String[]{"Guest rank", after.lanGuestRank().label()});
        }
        if (before.defaultRank() != after.defaultRank()) {
            moved.add(new String[]{"Default rank", after.defaultRank().label()});
        }
        if (before.panelMinimumRank() != after.panelMinimumRank()) {
            moved.add(new String[]{"Panel rank", after.panelMinimumRank().label()});
        }
        if (before.ownerMode() != after.ownerMode()) {
            moved.add(new String[]{"Ownership", after.ownerMode().label()});
        }

        ActionLog.world(target.label(), "settings loaded, " + moved.size() + " changed");

        // The count above is always logged. Only the per-setting lines depend on both logging
        // toggles.
        if (!ModConfig.is(Setting.LOG_WORLD_EVENTS) || !ModConfig.is(Setting.LOG_SETTINGS_CHANGES)) {
            return;
        }
        String actor = target.key() + " profile";
        // Capped, because a preset touches nearly every toggle and the log is a
        // recent-events window rather than an inventory.
        for (int index = 0; index < moved.size(); index++) {
            // At most 12 entries are logged and then a summary line. For example, 20 changes log
            // 12 lines plus "and 8 more".
            if (index == MAX_REPORTED) {
                ActionLog.record(LogEntry.Kind.SETTING, actor, "",
                        "and " + (moved.size() - MAX_REPORTED) + " more");
                return;
            }
            ActionLog.record(LogEntry.Kind.SETTING, actor, moved.get(index)[0], moved.get(index)[1]);
        }
    }

    /** Logs the port and guest rank of a LAN world. */
    private static void describeLan(MinecraftServer server, ServerKind kind) {
        if (kind != ServerKind.LAN) {
            return;
        }
        // The port may not be assigned yet.
        String port = server.getPort() > 0 ? "port " + server.getPort() : "no port yet";
        ActionLog.world(port, "guests join as " + ModConfig.lanGuestRank().label()
                + (ModConfig.is(Setting.LAN_GUEST_DASHBOARD) ? ", dashboard open" : ""));
    }

    /** Tells players who may open the panel about the change in chat. */
    private static void announce(MinecraftServer server, ServerKind now, boolean switched) {
        if (!ModConfig.is(Setting.ANNOUNCE_CONTEXT_CHANGE)) {
            return;
        }

        // The port appears only for LAN worlds with a port above 0.
        String where = now == ServerKind.LAN && server.getPort() > 0 ? " on port " + server.getPort() : "";
        Rank guestRank = ModConfig.lanGuestRank();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only players whose rank may open the panel are told about the change.
            if (!RankService.allows(RankService.rankOf(player), RankPermission.OPEN_PANEL)) {
                continue;
            }
            player.sendSystemMessage(Component.literal("Hardcore Creative: this world is now ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(now.label() + where).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(switched
                                    ? ", and your saved " + now.label() + " settings were loaded."
                                    : ".")
                            .withStyle(ChatFormatting.GRAY)));

            if (now == ServerKind.LAN && ModConfig.is(Setting.ANNOUNCE_LAN_PUBLISH)) {
                player.sendSystemMessage(Component.literal("Guests arrive as " + guestRank.label()
                        + ". Anyone without the mod still gets the dashboard, as a chest.")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        }
    }

    private static long settingsSavedAt() {
        try {
            // A missing or unreadable file counts as 0, the oldest possible time.
            return Files.isRegularFile(ConfigStore.file()) ? Files.getLastModifiedTime(ConfigStore.file()).toMillis() : 0L;
        } catch (IOException exception) {
            return 0L;
        }
    }

    private static String worldName(MinecraftServer server) {
        String name = server.getWorldData().getLevelName();
        // A missing or blank level name falls back to "world", so the log still gets a name.
        return name == null || name.isBlank() ? "world" : name;
    }
}
