package dev.torrato.hardcorecreative.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Mod Menu entry point: opens the management screen as this mod's configuration screen.
 */
public final class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The factory ignores nothing extra: Mod Menu's parent screen is passed straight to
        // openLocal.
        return ManagementScreen::openLocal;
    }
}
