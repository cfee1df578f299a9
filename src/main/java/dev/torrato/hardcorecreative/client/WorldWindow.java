package dev.torrato.hardcorecreative.client;

/** The world window: server facts, ownership and the owner fields, sharing the
 *  window with the settings section. */
final class WorldWindow extends SectionedWindow {

    WorldWindow() {
        // The world section comes first, ahead of the settings section.
        super(WindowId.WORLD, new WorldSection(), new SettingsSection());
    }

    @Override
    int minWidth() {
        // Layout and stretch never size this window below 200 by 165 unless the screen is smaller.
        return 200;
    }

    @Override
    int minHeight() {
        return 165;
    }
}
