/*
 * Keeps the dashboard's saved settings in static fields: the window boxes, the scale percent, the
 * chest offset, the guide flag and the theme. Every getter and setter calls load first, so the
 * properties file under the data home is read once, before any value is read or written. Setters
 * compare the new value with the old one and set changed only on a real difference, so save writes
 * only after an actual change. Lines that cannot be used are kept in foreign and written back
 * after the known settings.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.DataHome;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything about the dashboard that should survive a restart of the game.
 *
 * <p>Every window's place, whether it was open, how large the panel is drawn,
 * where the chest was dropped, whether the tour has been seen, and the theme.
 * All of it lives in one small plain properties file, read on first use and
 * written by {@link #save()} when something changed.
 */
final class PanelLayout {
    private static final String FILE_NAME = "panel.properties";
    private static final String WINDOW_PREFIX = "window.";
    private static final String SCALE = "scalePercent";
    private static final String CHEST_X = "chestOffsetX";
    private static final String CHEST_Y = "chestOffsetY";
    private static final String TUTORIAL_SEEN = "guideSeen";
    private static final String THEME = "theme";

    /**
     * Keyed by the window key without the "window." prefix; insertion order is kept, so save
     * writes windows in the order they were read or first set.
     */
    private static final Map<String, Box> windows = new LinkedHashMap<>();
    /**
     * Lines this version does not recognise, including window lines it cannot
     * parse. They are written back unchanged so a newer build keeps its settings.
     */
    private static final Map<String, String> foreign = new LinkedHashMap<>();
    /**
     * Set before the file is read, so a missing or unreadable file is never retried and the
     * defaults stay.
     */
    private static boolean loaded;
    /**
     * Cleared by save before it writes, so a failed write is not retried until another setter
     * records a change.
     */
    private static boolean changed;

    /**
     * Not limited here; a stored percent outside the allowed range is clamped only where the
     * factor is read, by PanelScale.
     */
    private static int scalePercent = PanelScale.DEFAULT_PERCENT;
    private static int chestX;
    private static int chestY;
    private static boolean guideSeen;
    private static Theme theme = Theme.DEFAULT;

    private PanelLayout() {
    }

    /** Where this window was last put, or {@code null} if nothing is stored for it. */
    static Box window(WindowId id) {
        load();
        return windows.get(id.key());
    }

    static void setWindow(WindowId id, Box box) {
        load();
        // put returns null the first time a window is stored, and box.equals(null) is false, so a
        // first placement always counts as a change.
        Box previous = windows.put(id.key(), box);
        changed |= !box.equals(previous);
    }

    /** Forget every window's place and the scale, so the panel goes back to its first-run layout. */
    static void resetWindows() {
        load();
        // Clearing an already empty map leaves changed as it was; the chest, theme and guide flag
        // are kept.
        changed |= !windows.isEmpty();
        windows.clear();
        changed |= scalePercent != PanelScale.DEFAULT_PERCENT;
        scalePercent = PanelScale.DEFAULT_PERCENT;
    }

    static float scale() {
        load();
        // A stored 50 gives a factor of 0.5.
        return scalePercent / 100.0F;
    }

    static void setScale(float factor) {
        load();
        // Rounded to a whole percent, so 0.333 is stored as 33, and drift smaller than half a
        // percent does not mark a change.
        int percent = Math.round(factor * 100.0F);
        changed |= percent != scalePercent;
        scalePercent = percent;
    }

    static boolean guideSeen() {
        load();
        return guideSeen;
    }

    static void markGuideSeen() {
        load();
        changed |= !guideSeen;
        guideSeen = true;
    }

    static Theme theme() {
        load();
        // Keeps the palette in step with the stored theme.
        Palette.apply(theme);
        return theme;
    }

    static void setTheme(Theme wanted) {
        load();
        changed |= wanted != theme;
        theme = wanted;
        Palette.apply(wanted);
    }

    static int chestX() {
        load();
        return chestX;
    }

    static int chestY() {
        load();
        return chestY;
    }

    static void setChest(int x, int y) {
        load();
        changed |= x != chestX || y != chestY;
        chestX = x;
        chestY = y;
    }

    static void resetChest() {
        setChest(0, 0);
    }

    private static synchronized void load() {
        // load is synchronized, so two first calls at the same time still read the file only once.
        if (loaded) return;
        loaded = true;

        Path file = file();
        if (file == null || !Files.isRegularFile(file)) return;

        try {
            for (String rawLine : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String line = rawLine.trim();
                int separator = line.indexOf('=');
                // Blank lines and lines with no '=' give -1, and a line starting with '=' gives 0,
                // so both are skipped. Only the first '=' splits a line: "theme = a=b" gives key
                // "theme" and value "a=b".
                if (line.startsWith("#") || separator <= 0) continue;
                apply(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
            }
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not read {}; the windows open where they always did.", file, exception);
        }
    }

    private static void apply(String key, String value) {
        // A window line whose value does not parse is kept under its full key, prefix included, so
        // it is written back exactly as it was read.
        if (key.startsWith(WINDOW_PREFIX)) {
            Box box = Box.parse(value);
            if (box != null) {
                windows.put(key.substring(WINDOW_PREFIX.length()), box);
            } else {
                foreign.put(key, value);
            }
            return;
        }

        switch (key) {
            // A bad number keeps the current value. When a key appears twice, the last line wins.
            case SCALE -> scalePercent = number(value, scalePercent);
            case CHEST_X -> chestX = number(value, chestX);
            case CHEST_Y -> chestY = number(value, chestY);
            // Any value other than "true", ignoring case, reads as false.
            case TUTORIAL_SEEN -> guideSeen = Boolean.parseBoolean(value);
            case THEME -> theme = Theme.byKey(value);
            default -> foreign.put(key, value);
        }
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    static synchronized void save() {
        Path file = file();
        // With no data home, changed stays set, so a later save can still write once a root
        // exists.
        if (!changed || file == null) return;
        changed = false;

        List<String> lines = new ArrayList<>();
        lines.add("# Hardcore Creative: where this account leaves the mod's windows.");
        lines.add("# One line per window: x,y,width,height,open. The position is measured from");
        lines.add("# centred, so it survives a change of resolution or gui scale.");
        lines.add("# Delete this file, or press Ctrl and 0 in the dashboard, to put them back.");
        for (Map.Entry<String, Box> entry : windows.entrySet()) {
            lines.add(WINDOW_PREFIX + entry.getKey() + "=" + entry.getValue().write());
        }
        lines.add("");
        lines.add("# How large the dashboard is drawn, as a percentage. Clamped so the font stays crisp.");
        lines.add(SCALE + "=" + scalePercent);
        lines.add("");
        lines.add("# Where the chest form of the dashboard was last dragged to.");
        lines.add(CHEST_X + "=" + chestX);
        lines.add(CHEST_Y + "=" + chestY);
        lines.add("");
        lines.add("# Whether the guided tour has been shown. Set to false to see it again.");
        lines.add(TUTORIAL_SEEN + "=" + guideSeen);
        lines.add("");
        lines.add("# What the dashboard is painted in. One of:");
        lines.add("#   " + themeKeys());
        lines.add(THEME + "=" + theme.key());
        // Written last, as key=value, in the order they were read.
        if (!foreign.isEmpty()) {
            lines.add("");
            lines.add("# Written by a version that knows something this one does not.");
            for (Map.Entry<String, String> entry : foreign.entrySet()) {
                lines.add(entry.getKey() + "=" + entry.getValue());
            }
        }

        try {
            // Creates the data home folder if it is missing, so the first save can succeed.
            Files.createDirectories(file.getParent());
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            LogUtils.logger().warn("Could not write {}", file, exception);
        }
    }

    private static String themeKeys() {
        StringBuilder keys = new StringBuilder();
        for (Theme entry : Theme.all()) {
            // A comma goes before every key except the first, giving "a, b, c".
            if (!keys.isEmpty()) keys.append(", ");
            keys.append(entry.key());
        }
        return keys.toString();
    }

    private static Path file() {
        Path root = DataHome.root();
        // A null path makes load read nothing and makes save write nothing.
        return root == null ? null : root.resolve(FILE_NAME);
    }

    /** One window's place, as the file stores it. */
    record Box(int x, int y, int width, int height, boolean open) {
        private String write() {
            // Box(10, -20, 200, 120, true) becomes "10,-20,200,120,1".
            return x + "," + y + "," + width + "," + height + "," + (open ? 1 : 0);
        }

        private static Box parse(String value) {
            String[] parts = value.split(",");
            // split drops trailing empty strings, so "1,2,3,4," has four parts and is rejected.
            if (parts.length != 5) return null;
            try {
                return new Box(
                    Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()),
                    Integer.parseInt(parts[3].trim()),
                    !parts[4].trim().equals("0")
                );
            } catch (NumberFormatException exception) {
                // Returning null sends the whole line to foreign rather than losing it.
                return null;
            }
        }
    }
}
