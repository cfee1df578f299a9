package dev.torrato.hardcorecreative.client;

/**
 * The colours and spacing every window draws with.
 *
 * <p>The colours come from the active {@link Theme}; {@link #apply} bakes each one with its alpha into the
 * statics below.
 */
final class Palette {
    /**
     * Written only by apply; read directly by every draw call.
     */
    static int SCRIM_TOP;
    static int SCRIM_BOTTOM;
    static int GLASS_TOP;
    static int GLASS_BOTTOM;
    /** The lighter glass a list body is drawn with: see {@link Draw#windowSheer}. */
    static int GLASS_SHEER_TOP;
    static int GLASS_SHEER_BOTTOM;
    static int TIP_TOP;
    static int TIP_BOTTOM;
    static int SHADOW_WIDE;
    static int SHADOW_MID;
    static int SHADOW_NEAR;
    static int HIGHLIGHT_TOP;
    static int SHEEN;
    static int SHEEN_END;
    static int GLOW_ALPHA;
    /** Derived from {@link Theme#overlay()}. */
    static int BORDER;
    static int BORDER_BRIGHT;
    static int HEADER_TINT;
    static int CARD_FILL;
    static int CARD_BORDER;
    static int SURFACE_RAISED;
    /** Derived from {@link Theme#accent()}. */
    static int SELECTION;
    static int BUTTON_DISABLED;
    static int BUTTON_PRESSED;
    static int MARK;
    static int FOREGROUND;
    static int MUTED;
    static int OWNER;
    static int AUTHORIZED;
    static int TEXT_DISABLED;
    static int BUTTON;
    static int BUTTON_HOVER;
    static int TONE_POSITIVE;
    static int TONE_DESTRUCTIVE;
    static int TONE_ACCENT;
    static int TONE_WARNING;
    static int SWITCH_TRACK_OFF;
    static int SWITCH_TRACK_ON;
    static int FOCUS_RING;
    static int TAB_ACTIVE;
    static int TAB_ACTIVE_EDGE;
    static int BUTTON_ACTIVE;
    static int ROW_SELECTED;
    static int ROW_ALT;
    static int ROW_HOVER;
    /** The tint of a marked row. */
    static int ROW_MARKED;
    static int DENIED;
    static int SWITCH_KNOB;
    static int SWITCH_KNOB_OFF;
    static int SWITCH_TRACK_WARN;
    static int SPOTLIGHT;
    static int SPOTLIGHT_RING;
    static int MARQUEE_FILL;
    static int MARQUEE_EDGE;
    static int SCROLL_THUMB;
    static int SCROLL_TRACK;

    /** The grid a panel's contents keep to. */
    static final int SPACE_1 = 4;
    static final int SPACE_2 = 8;
    static final int SPACE_3 = 12;
    static final int SPACE_4 = 16;

    static final int ROW_HEIGHT = 20;
    static final int BUTTON_HEIGHT = 16;
    static final int ICON_HEIGHT = 20;
    static final int TAB_HEIGHT = 18;
    static final int FIELD_HEIGHT = 14;
    static final int LINE = 9;
    static final int CHIP_HEIGHT = 11;
    /**
     * Declared before the static block, so the initializer runs first and apply then replaces it.
     */
    private static Theme active = Theme.DEFAULT;

    static {
        // Present from the moment the class exists, so anything drawn before a theme is applied still
        // reads a coherent surface instead of a row of zeroes.
        apply(Theme.DEFAULT);
    }

    private Palette() {
    }

    /** The theme whose colours are currently in the statics. */
    static Theme active() {
        return active;
    }

    /** Installs a theme's colours, each washed with the alpha it is drawn at. */
    static void apply(Theme theme) {
        // Set first so semantic reads the new theme's darkness straight away.
        active = theme;
        int overlay = theme.overlay();
        int lit = theme.lit();
        int shadow = theme.shadow();
        int accent = theme.accent();

        SCRIM_TOP = wash(0x3D, theme.scrimTop());
        SCRIM_BOTTOM = wash(0xC7, theme.scrimBottom());
        GLASS_TOP = wash(0xDE, theme.glassTop());
        GLASS_BOTTOM = wash(0xEB, theme.glassBottom());
        GLASS_SHEER_TOP = wash(0xCC, theme.sheerTop());
        GLASS_SHEER_BOTTOM = wash(0xD9, theme.sheerBottom());
        TIP_TOP = wash(0xF7, theme.glassTop());
        TIP_BOTTOM = wash(0xFA, theme.glassBottom());
        SHADOW_WIDE = wash(0x1F, shadow);
        SHADOW_MID = wash(0x3B, shadow);
        SHADOW_NEAR = wash(0x66, shadow);
        HIGHLIGHT_TOP = wash(0x2E, lit);
        SHEEN = wash(0x14, lit);
        // Alpha 0: the sheen's fully transparent end, same colour as SHEEN.
        SHEEN_END = wash(0x00, lit);
        // Taken as is, not washed; it is an alpha, not a colour.
        GLOW_ALPHA = theme.glow();
        BORDER = wash(0x26, overlay);
        BORDER_BRIGHT = wash(0x47, overlay);
        HEADER_TINT = wash(0x0F, overlay);
        CARD_FILL = wash(0x4D, shadow);
        CARD_BORDER = wash(0x1A, overlay);
        SURFACE_RAISED = wash(0x14, overlay);
        ROW_ALT = wash(0x0A, overlay);
        ROW_HOVER = wash(0x1F, overlay);
        ROW_SELECTED = wash(0x3D, accent);
        ROW_MARKED = wash(0x30, theme.owner());
        MARK = wash(0xFF, theme.owner());
        FOREGROUND = wash(0xFF, theme.foreground());
        MUTED = wash(0xFF, theme.muted());
        OWNER = wash(0xFF, theme.owner());
        AUTHORIZED = wash(0xFF, theme.authorized());
        SELECTION = wash(0xFF, accent);
        TEXT_DISABLED = wash(0xFF, theme.disabled());
        BUTTON = wash(0x1F, overlay);
        BUTTON_HOVER = wash(0x2E, overlay);
        BUTTON_ACTIVE = wash(0x4D, accent);
        TAB_ACTIVE = wash(0x7A, accent);
        TAB_ACTIVE_EDGE = wash(0xCC, accent);
        BUTTON_DISABLED = wash(0x0D, overlay);
        BUTTON_PRESSED = wash(0x4D, shadow);
        TONE_POSITIVE = wash(0x2E, theme.authorized());
        TONE_DESTRUCTIVE = wash(0x2E, theme.denied());
        TONE_ACCENT = wash(0x3D, accent);
        TONE_WARNING = wash(0x2E, theme.owner());
        SWITCH_TRACK_OFF = wash(0x33, overlay);
        SWITCH_TRACK_ON = wash(0x99, accent);
        SWITCH_TRACK_WARN = wash(0x99, theme.owner());
        DENIED = wash(0xff, theme.denied());
        SWITCH_KNOB = wash(0xff, theme.foreground());
        SWITCH_KNOB_OFF = wash(0xff, theme.muted());
        SCROLL_TRACK = wash(0x14, overlay);
        SCROLL_THUMB = wash(0x8C, theme.muted());
        FOCUS_RING = wash(0xff, accent);
        SPOTLIGHT = wash(0xB4, shadow);
        SPOTLIGHT_RING = wash(0xff, accent);
        MARQUEE_FILL = wash(0x2E, accent);
        MARQUEE_EDGE = wash(0xE0, accent);
    }

    /**
     * Darkens a colour for a light theme by scaling each channel, keeping its alpha. Dark themes get the
     * colour unchanged.
     */
    static int semantic(int argb) {
        if (active.dark()) {
            return argb;
        }
        // Alpha is left alone; only the colour channels are scaled.
        int red = argb >> 16 & 0xFF;
        int green = argb >> 8 & 0xFF;
        int blue = argb & 0xFF;
        return argb & 0xFF000000 | scale(red) << 16 | scale(green) << 8 | scale(blue);
    }

    private static int scale(int channel) {
        // Keeps 42 percent: 200 becomes 84; the clamp keeps it within one byte.
        return Math.clamp(Math.round(channel * 0.42F), 0, 255);
    }

    private static int wash(int alpha, int rgb) {
        // The source alpha is thrown away; 0x3D with 0x123456 gives 0x3D123456.
        return alpha << 24 | (rgb & 0x00FFFFFF);
    }
}
