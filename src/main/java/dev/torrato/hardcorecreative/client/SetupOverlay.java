/*
 * Runs a three-page setup wizard (language, then preset, then a ready page) as a fading card
 * centred over a dimmed screen. start seeds the language and preset choices from the host's edited
 * config, and nothing reaches the host until finish. Each draw rebuilds the list of clickable
 * boxes, and click runs the first box under the pointer. height and draw share cached wraps of the
 * subtitle and of the preset description, keyed on page or preset, language and width, so sizing
 * and drawing agree. finish applies or records the choice, saves, and notifies the server when it
 * can; close runs the done callback and then, if asked, the tour callback.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.ConfigPreset;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.i18n.Language;
import dev.torrato.hardcorecreative.net.SetupPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The guided-setup flow: pick a language, pick a mode, and finish with an offer to tour the panel.
 *
 * <p>Each page is a short subtitle over a small list of answers, laid out in padded rows.
 */
final class SetupOverlay {

    /**
     * Rebuilt on every draw, so click only sees the boxes from the last frame drawn; close empties
     * it.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final Fit titleFit = new Fit();
    private final Fit rowFit = new Fit();

    /**
     * The current page's subtitle, wrapped once and reused until the page, the language or the
     * width changes.
     */
    private final List<FormattedCharSequence> blurb = new ArrayList<>();
    /**
     * Null forces the next wrapIfNeeded to rewrap; start and turnTo reset it.
     */
    private Page blurbFor;
    private Lang blurbIn;
    /**
     * Starts at -1, which no real width matches: the card is at least 140 wide, so wrap widths are
     * at least 120.
     */
    private int blurbWidth = -1;
    /**
     * How many lines the preset page's description wraps to, remembered because sizing the card
     * needs it and sizing runs before (and independently of) the draw. Keyed on the preset, the
     * language, and the card width — the three things that actually change the answer.
     */
    private int lines;

    /**
     * presetLines returns 0 for a null preset before comparing against this key.
     */
    private ConfigPreset linesFor;
    private Lang linesIn;
    private int linesWidth = -1;

    /**
     * Null means the wizard is not running; running, click, key and draw all test it.
     */
    private Page page;
    private Language language = Language.AUTO;

    /**
     * May be null; the apply button only gets a hit box once a preset is chosen.
     */
    private ConfigPreset preset;

    /** The config workspace this wizard shapes. */
    private PanelHost host;

    /**
     * Fade amount from 0 to 1, used as the alpha for the scrim, shadow and window.
     */
    private float shown;

    private static final int PANEL_WIDTH = 232;
    private static final int PAD = 10;
    private static final int ROW = 16;
    private static final int GAP = 3;
    private static final int LANGUAGE_COLUMNS = 2;

    /** Half-life of the fade-in. */
    private static final float FADE_HALF_LIFE = 0.09F;

    /**
     * No-op defaults let close run safely even if handlers was never called.
     */
    private Runnable onTour = () -> {};

    private Runnable onDone = () -> {};

    void handlers(Runnable whenTour, Runnable whenFinished) {
        onTour = whenTour;
        onDone = whenFinished;
    }

    boolean running() {
        return page != null;
    }

    void start(PanelHost source) {
        host = source;
        page = Page.LANGUAGE;
        language = source.edited().language();
        preset = source.edited().preset();
        // Restarting fades the card in again from fully transparent.
        shown = 0.0F;
        blurbFor = null;
    }

    void tick() {
        if (page != null) {
            // Eases toward 1 with a half-life of FADE_HALF_LIFE; it stops only when the wizard
            // closes.
            shown = Draw.ease(shown, 1.0F, FADE_HALF_LIFE);
        }
    }

    boolean click(double mx, double my) {
        if (page == null) {
            return false;
        }
        // The first matching box wins; an action that turns the page only shows its effect on the
        // next draw.
        for (Hit hit : hits) {
            if (hit.box.real()
                    && mx >= hit.box.left()
                    && mx < hit.box.right()
                    && my >= hit.box.top()
                    && my < hit.box.bottom()) {
                hit.action.run();
                return true;
            }
        }
        // A click that misses every box still reports true while the wizard runs.
        return true;
    }

    boolean key(int keyCode) {
        // Claims every key while running, without acting on any.
        return page != null;
    }

    private void turnTo(Page next) {
        page = next;
        blurbFor = null;
    }

    private void finish(boolean apply) {
        if (host != null) {
            // With apply and a preset, the preset's settings are applied on top of the edited
            // config; otherwise the settings are kept and only the language and the (possibly
            // null) preset are recorded.
            host.edit(apply && preset != null
                    ? preset.applyTo(host.edited()).withLanguage(language)
                    : host.edited().withLanguage(language).withPreset(preset));
            host.save();
            // Sends only when the server side can receive this payload type.
            if (ClientPlayNetworking.canSend(SetupPayload.TYPE)) {
                ClientPlayNetworking.send(new SetupPayload(SetupPayload.Chore.CONFIGURED));
            }
        }
        // The ready page follows even when there is no host to write to.
        turnTo(Page.READY);
    }

    private void close(boolean startTour) {
        page = null;
        hits.clear();
        // onDone always runs before onTour.
        onDone.run();
        if (startTour) {
            onTour.run();
        }
    }

    void draw(GuiGraphicsExtractor graphics, Font font, int sw, int sh) {
        if (page == null) {
            return;
        }
        hits.clear();
        graphics.fill(0, 0, sw, sh, Draw.withAlpha(Palette.SPOTLIGHT, shown));

        // Card width is capped at 232 and follows the screen down to 140: sw 200 gives min(232,
        // max(140, 184)) = 184, while sw 100 gives 140, wider than the screen.
        int width = Math.min(PANEL_WIDTH, Math.max(140, sw - 16));
        int height = height(font, width);
        int left = (sw - width) / 2;
        int top = Math.max(8, (sh - height) / 2);
        int right = left + width;
        // top is at least 8 and bottom at most sh - 8, so on a short screen the frame is cut off
        // while the rows below still draw at their full positions.
        int bottom = Math.min(sh - 8, top + height);

        Draw.shadow(graphics, left, top, right, bottom, shown);
        Draw.window(graphics, left, top, right, bottom, shown);

        Lang lang = Lang.active();
        int x = left + PAD;
        int y = top + PAD;
        Draw.accentBar(graphics, x, y, 9, Palette.SELECTION);
        // The title is fitted to the space right of the 6-pixel accent-bar indent.
        graphics.text(
                font,
                titleFit.to(font, lang.text(page.titleKey), right - PAD - x - 6),
                x + 6,
                y + 1,
                Palette.FOREGROUND);
        y += 12;
        // Same width that height used, so this normally hits the cache filled during sizing.
        wrapIfNeeded(font, lang, width - PAD * 2);
        for (FormattedCharSequence line : blurb) {
            graphics.text(font, line, x, y, Palette.MUTED);
            y += 11;
        }
        y += GAP;

        switch (page) {
            case LANGUAGE -> drawLanguages(graphics, font, x, y, width - PAD * 2);
            case PRESET -> drawPresets(graphics, font, lang, x, y, width - PAD * 2);
            case READY -> drawReady(graphics, font, lang, x, y, width - PAD * 2);
        }
    }

    private void drawLanguages(GuiGraphicsExtractor graphics, Font font, int left, int top, int width) {
        Language[] languages = Language.all();
        // With the full 232 width the content is 212, so each column is (212 - 3) / 2 = 104
        // pixels.
        int half = (width - GAP) / LANGUAGE_COLUMNS;
        int y = top;
        for (int at = 0; at < languages.length; at++) {
            Language option = languages[at];
            // Languages fill left then right; y only advances after the right-hand column.
            int column = at % LANGUAGE_COLUMNS;
            int x = left + column * (half + GAP);
            Spot box = Spot.of(x, y, half, ROW);
            option(graphics, font, box, Component.literal(option.label()), option == language);
            // Selecting only changes the wizard's own choice; the host sees it at finish.
            hits.add(new Hit(box, () -> language = option));
            if (column == LANGUAGE_COLUMNS - 1) {
                y += ROW + GAP;
            }
        }
        if (languages.length % LANGUAGE_COLUMNS != 0) {
            y += ROW + GAP; // step past a half-filled final row
        }
        // The 60-pixel Next button is right-aligned one GAP below the grid.
        Spot next = Spot.of(left + width - 60, y + GAP, 60, ROW);
        button(graphics, font, next, Lang.active().text("setup.next"), Palette.TONE_ACCENT, Palette.FOREGROUND);
        hits.add(new Hit(next, () -> turnTo(Page.PRESET)));
    }

    private void drawPresets(GuiGraphicsExtractor graphics, Font font, Lang lang, int left, int top, int width) {
        int y = top;
        for (ConfigPreset option : ConfigPreset.values()) {
            Spot box = Spot.of(left, y, width, ROW);
            option(graphics, font, box, lang.text(option.textKey()), option == preset);
            hits.add(new Hit(box, () -> preset = option));
            y += ROW + GAP;
        }
        // The description explains whichever mode is highlighted, so the choice is informed.
        if (preset != null) {
            // Wrapped here every frame at the same width and 10-pixel line pitch that presetLines
            // counts, so the card height matches what is drawn.
            for (FormattedCharSequence line : font.split(lang.text(preset.descriptionKey()), width)) {
                graphics.text(font, line, left, y, Palette.TEXT_DISABLED);
                y += 10;
            }
        }
        y += GAP;
        boolean ready = preset != null;
        Spot use = Spot.of(left, y, width, ROW);
        button(graphics, font, use, lang.text("setup.apply"),
                ready ? Palette.TONE_POSITIVE : Palette.BUTTON_DISABLED,
                ready ? Palette.FOREGROUND : Palette.TEXT_DISABLED);
        // Without a preset the apply button is drawn greyed and gets no hit box, so clicks on it
        // do nothing.
        if (ready) {
            hits.add(new Hit(use, () -> finish(true)));
        }
        y += ROW + GAP;
        Spot keep = Spot.of(left, y, width, ROW);
        button(graphics, font, keep, lang.text("setup.keep"), Palette.BUTTON, Palette.MUTED);
        // Keeping settings is always available, even with no preset chosen.
        hits.add(new Hit(keep, () -> finish(false)));
    }

    private void drawReady(GuiGraphicsExtractor graphics, Font font, Lang lang, int left, int top, int width) {
        Spot tour = Spot.of(left, top, width, ROW);
        button(graphics, font, tour, lang.text("setup.tour"), Palette.TONE_POSITIVE, Palette.FOREGROUND);
        // Both choices close the wizard; only this one also starts the tour.
        hits.add(new Hit(tour, () -> close(true)));
        Spot later = Spot.of(left, top + ROW + GAP, width, ROW);
        button(graphics, font, later, lang.text("setup.later"), Palette.BUTTON, Palette.MUTED);
        hits.add(new Hit(later, () -> close(false)));
    }

    private void option(GuiGraphicsExtractor graphics, Font font, Spot box, Component label, boolean selected) {
        Draw.rounded2(graphics, box.left(), box.top(), box.right(), box.bottom(),
                selected ? Palette.ROW_SELECTED : Palette.CARD_FILL);
        Draw.rounded2Outline(graphics, box.left(), box.top(), box.right(), box.bottom(),
                selected ? Palette.SELECTION : Palette.CARD_BORDER);
        if (selected) {
            // Inset 4 pixels top and bottom, so a 16-pixel row gets an 8-pixel bar.
            Draw.accentBar(graphics, box.left() + 3, box.top() + 4, box.height() - 8, Palette.SELECTION);
        }
        int textLeft = box.left() + 8;
        graphics.text(
                font,
                rowFit.to(font, label, box.right() - 4 - textLeft),
                textLeft,
                box.top() + (box.height() - 9) / 2,
                selected ? Palette.FOREGROUND : Palette.MUTED);
    }

    private void button(
            GuiGraphicsExtractor graphics, Font font, Spot box, Component label, int fill, int ink) {
        Draw.rounded2(graphics, box.left(), box.top(), box.right(), box.bottom(), fill);
        Draw.rounded2Outline(graphics, box.left(), box.top(), box.right(), box.bottom(), Palette.BORDER);
        Draw.centred(graphics, font, rowFit, label, box.centreX(), box.width() - 4,
                box.top() + (box.height() - 9) / 2, ink);
    }

    /**
     * Count the lines the preset description wraps to, for sizing the card. Cached on the
     * preset, the language and the width because those are what actually change the answer.
     */
    private int presetLines(Font font, int width) {
        if (preset == null) {
            return 0;
        }
        Lang lang = Lang.active();
        // Recounts only when the preset, active language or width differs from the cached key.
        if (preset != linesFor || lang != linesIn || width != linesWidth) {
            linesFor = preset;
            linesIn = lang;
            linesWidth = width;
            lines = font.split(lang.text(preset.descriptionKey()), width).size();
        }
        return lines;
    }

    /** Wrap the subtitle once per page rather than on every frame it is on screen. */
    private void wrapIfNeeded(Font font, Lang lang, int width) {
        if (page == blurbFor && lang == blurbIn && width == blurbWidth) {
            return;
        }
        blurbFor = page;
        blurbIn = lang;
        blurbWidth = width;
        blurb.clear();
        // Wraps the current page's body text, so page must not be null here; draw and height run
        // only while it is set.
        blurb.addAll(font.split(lang.text(page.bodyKey), width));
    }

    private int height(Font font, int width) {
        wrapIfNeeded(font, Lang.active(), width - PAD * 2);
        // Top pad, 12-pixel title, 11 pixels per subtitle line, GAP, plus a bottom pad that draw
        // never adds, which leaves padding below the last row.
        int body = PAD + 12 + PAD + blurb.size() * 11 + GAP;
        return body + switch (page) {
            // For example five languages make 3 rows: 3 × 19 + 3 + 16 = 76 pixels, matching the
            // grid plus the Next button.
            case LANGUAGE -> rows(Language.all().length) * (ROW + GAP) + GAP + ROW;
            // One 19-pixel step per preset row, 10 per description line, then GAP, apply row, GAP
            // and keep row, as drawPresets lays them out.
            case PRESET -> ConfigPreset.values().length * (ROW + GAP) + presetLines(font, width - PAD * 2) * 10 + GAP + ROW + GAP + ROW;
            case READY -> ROW + GAP + ROW;
        };
    }

    private static int rows(int count) {
        // Ceiling division, so five languages need (5 + 1) / 2 = 3 rows.
        return (count + LANGUAGE_COLUMNS - 1) / LANGUAGE_COLUMNS;
    }

    /**
     * Pages in wizard order, each naming its title and subtitle translation keys.
     */
    private enum Page {
        LANGUAGE("setup.language", "setup.language.body"),
        PRESET("setup.preset", "setup.preset.body"),
        READY("setup.ready", "setup.ready.body");

        private final String titleKey;
        private final String bodyKey;

        Page(String titleKey, String bodyKey) {
            this.titleKey = titleKey;
            this.bodyKey = bodyKey;
        }
    }

    /**
     * A clickable box paired with what clicking it does.
     */
    private record Hit(Spot box, Runnable action) {}
}
