package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.data.SetupSavedData;
import dev.torrato.hardcorecreative.i18n.Language;
import dev.torrato.hardcorecreative.util.LogUtils;

import net.minecraft.server.MinecraftServer;

/**
 * Bridge between the per-world setup record in {@link SetupSavedData} and
 * the runtime settings in {@link ModConfig}.
 */
public final class WorldSetup {

    private WorldSetup() {
    }

    /**
     * Adopt this world's own record of preset and language into the runtime
     * settings when none is set there; otherwise record the runtime settings
     * in the world.
     */
    public static void adopt(MinecraftServer server) {
        SetupSavedData data = SetupSavedData.get(server);
        ModSettings previous = ModConfig.current();
        ModSettings settings = previous;

        ConfigPreset preset = data.preset();
        // Both checks deliberately test the preset: a language stored in the world is adopted only
        // when no preset is set at runtime.
        if (preset != null && previous.preset() == null) {
            settings = settings.withPreset(preset);
        }
        Language language = data.language();
        if (language != null && previous.preset() == null) {
            settings = settings.withLanguage(language);
        }

        // The with methods always return new objects, so the values are compared: equal values
        // mean nothing was adopted. When something was adopted, the world is not written back on
        // this call.
        if (!settings.equals(previous)) {
            LogUtils.debug("Taking this world's own record of how it was set up: {} in {}.",
                    settings.preset() == null ? "no preset" : settings.preset().key(),
                    settings.language().key());
            ModConfig.apply(settings);
            return;
        }

        // When the runtime already has a preset, it wins and is copied into the world instead.
        follow(server, previous);
    }

    /** Record {@code settings}' language and preset in this world. */
    public static void follow(MinecraftServer server, ModSettings settings) {
        // With no server there is nowhere to record the settings, so this quietly does nothing.
        if (server == null) return;
        SetupSavedData data = SetupSavedData.get(server);
        data.rememberLanguage(settings.language());
        data.rememberPreset(settings.preset());
    }

    /** Marks this world as configured with {@code settings}' language and preset. */
    public static void configured(MinecraftServer server, ModSettings settings) {
        if (server != null) {
            SetupSavedData.get(server).configure(settings.language(), settings.preset());
        }
    }

    /** Whether this world has not been configured yet. */
    public static boolean needsSetup(MinecraftServer server) {
        // A missing server reports that no setup is needed, so no setup flow starts without a
        // world.
        return server != null && !SetupSavedData.get(server).configured();
    }
}
