package dev.torrato.hardcorecreative.client;

import java.util.Locale;

/**
 * A user-chosen colour scheme for the overlays.
 *
 * <p>Each preset carries a full palette — not just an accent — so switching is a complete visual
 * change rather than a tint swap.
 */
enum Theme {
    /** Cool blue-grey glass with a light blue accent. */
    SLATE("slate", "Slate", true,
            0x0C1220, 0x050810, 0x0C1220, 0x050810,
            0x000308, 0x000104, 0xE8F0FF, 0xFFFFFF, 0x000206, 0xF2F7FF,
            0xA8B6CC, 0x8494AC, 0x7DD3FC, 0xFBBF24, 0x4ADE80, 0xFCA5A5,
            0x00003A),

    /** A neutral charcoal panel with a grey accent. */
    OBSIDIAN("obsidian", "Obsidian", true,
            0x0B0B0B, 0x030303, 0x0B0B0B, 0x030303,
            0x010101, 0x000000, 0xFAFAFA, 0xFAFAFA, 0x020202, 0xFAFAFA,
            0xA3A3A3, 0x8C8C8C, 0xD4D4D4, 0xFBBF24, 0x4ADE80, 0xF87171,
            0x00003A),

    /** Warm charcoal with an orange accent. */
    EMBER("ember", "Ember", true,
            0x17100B, 0x080503, 0x17100B, 0x080503,
            0x0A0503, 0x030100, 0xFFF1E0, 0xFFFFFF, 0x050201, 0xFDF6EE,
            0xC5AF97, 0xA68F76, 0xFB923C, 0xFDE68A, 0x86EFAC, 0xFCA5A5,
            0x00003A),

    /** Deep forest grounds with a teal accent. */
    VERDANT("verdant", "Verdant", true,
            0x0A1510, 0x030806, 0x0A1510, 0x030806,
            0x03110B, 0x010703, 0xE8FDF3, 0xFFFFFF, 0x010603, 0xF0FDF4,
            0x9EC3B1, 0x83A793, 0x5EEAD4, 0xFCD34D, 0xBEF264, 0xFCA5A5,
            0x00003A),

    /** Indigo grounds with a soft violet accent. */
    AMETHYST("amethyst", "Amethyst", true,
            0x130E1D, 0x07050C, 0x130E1D, 0x07050C,
            0x080418, 0x03020A, 0xF3EEFF, 0xFFFFFF, 0x040209, 0xF5F3FF,
            0xB6A9CE, 0x9A8CB2, 0xC4B5FD, 0xFCD34D, 0x6EE7B7, 0xFDA4AF,
            0x00003A),

    /** Warm bright paper with an indigo accent. */
    PARCHMENT("parchment", "Parchment", false,
            0xF8F5ED, 0xEDE7D9, 0xFBF9F3, 0xF2EDE2,
            0xFAF7F0, 0xE7E1D4, 0x1C1917, 0xFFFFFF, 0x231F1C, 0x1C1917,
            0x57534E, 0x6B655F, 0x4338CA, 0x92400E, 0x14532D, 0x991B1B,
            0x00001F);

    /** The theme used when a key is unknown, so it falls back to a real, complete palette. */
    static final Theme DEFAULT = SLATE;

    /**
     * values() returns a fresh array on every call, so one copy is cached here. all() hands out
     * this same array, so callers must not write to it.
     */
    private static final Theme[] VALUES = values();

    private final String key;
    private final String label;
    private final boolean dark;
    private final int glassTop;
    private final int glassBottom;
    private final int sheerTop;
    private final int sheerBottom;
    private final int scrimTop;
    private final int scrimBottom;
    private final int overlay;
    private final int lit;
    private final int shadow;
    private final int foreground;
    private final int muted;
    private final int disabled;
    private final int accent;
    private final int owner;
    private final int authorized;
    private final int denied;
    private final int glow;

    /**
     * The order of the constructor arguments is the order of the colour columns in every constant
     * above. Inserting a field shifts the meaning of every later column in each constant.
     */
    Theme(
            String key,
            String label,
            boolean dark,
            int glassTop,
            int glassBottom,
            int sheerTop,
            int sheerBottom,
            int scrimTop,
            int scrimBottom,
            int overlay,
            int lit,
            int shadow,
            int foreground,
            int muted,
            int disabled,
            int accent,
            int owner,
            int authorized,
            int denied,
            int glow) {
        this.key = key;
        this.label = label;
        this.dark = dark;
        this.glassTop = glassTop;
        this.glassBottom = glassBottom;
        this.sheerTop = sheerTop;
        this.sheerBottom = sheerBottom;
        this.scrimTop = scrimTop;
        this.scrimBottom = scrimBottom;
        this.overlay = overlay;
        this.lit = lit;
        this.shadow = shadow;
        this.foreground = foreground;
        this.muted = muted;
        this.disabled = disabled;
        this.accent = accent;
        this.owner = owner;
        this.authorized = authorized;
        this.denied = denied;
        this.glow = glow;
    }

    String key() {
        return key;
    }

    String label() {
        return label;
    }

    /** True for the dark themes; only PARCHMENT is light. */
    boolean dark() {
        return dark;
    }

    int glassTop() {
        return glassTop;
    }

    int glassBottom() {
        return glassBottom;
    }

    int sheerTop() {
        return sheerTop;
    }

    int sheerBottom() {
        return sheerBottom;
    }

    int scrimTop() {
        return scrimTop;
    }

    int scrimBottom() {
        return scrimBottom;
    }

    int overlay() {
        return overlay;
    }

    int lit() {
        return lit;
    }

    int shadow() {
        return shadow;
    }

    int foreground() {
        return foreground;
    }

    int muted() {
        return muted;
    }

    int disabled() {
        return disabled;
    }

    int accent() {
        return accent;
    }

    int owner() {
        return owner;
    }

    int authorized() {
        return authorized;
    }

    int denied() {
        return denied;
    }

    int glow() {
        return glow;
    }

    Theme next() {
        // Cycles in declaration order and wraps around: PARCHMENT is followed by SLATE.
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    /** Resolve a persisted key to a theme; falls back to {@link #DEFAULT} for unknown/blank input. */
    static Theme byKey(String key) {
        if (key != null) {
            // Keys are matched after trimming and lower-casing with the root locale, so " Ember "
            // resolves to EMBER whatever the system locale. Null or unmatched input gives DEFAULT.
            String wanted = key.trim().toLowerCase(Locale.ROOT);
            for (Theme theme : VALUES) {
                if (theme.key.equals(wanted)) {
                    return theme;
                }
            }
        }
        return DEFAULT;
    }

    static Theme[] all() {
        return VALUES;
    }
}
