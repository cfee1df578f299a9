package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;

import net.minecraft.network.chat.Component;

/**
 * Every window in the panel, with its key, the text key of its title, and whether it can be closed or resized.
 */
enum WindowId {
    /**
     * The dock stays open and fixed in size; every other window can be closed and resized.
     */
    DOCK("dock", "window.dock", /*closable=*/false, /*resizable=*/false),
    PLAYERS("players", "window.players", true, true),
    WORLD("world", "window.world", true, true),
    ACTIVITY("activity", "window.activity", true, true),
    PANEL("panel", "window.panel", true, true);

    private final String key;
    private final String textKey;
    private final boolean closable;
    private final boolean resizable;

    WindowId(String key, String textKey, boolean closable, boolean resizable) {
        this.key = key;
        this.textKey = textKey;
        this.closable = closable;
        this.resizable = resizable;
    }

    String key() {
        return key;
    }

    /**
     * Looked up each call, so the title follows a language change without rebuilding the enum.
     */
    Component title() {
        return Lang.active().text(textKey);
    }

    boolean closable() {
        return closable;
    }

    boolean resizable() {
        return resizable;
    }
}
