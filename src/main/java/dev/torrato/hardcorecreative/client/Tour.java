/*
 * Keeps a step list and a current index, where -1 means not running; start resets everything to
 * the first step, and stop fires the finish callback. tick fades the dimming in, opens each step's
 * window once through the host, and moves on when the host reports the step's deed done. draw
 * first rewords the steps if the language changed. It then eases the lit rectangle towards the
 * step's region, fills the dim field around it and draws the card. The button boxes stored while
 * drawing are what click tests against, so a click can only hit buttons drawn on an earlier frame.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * A guided walkthrough: it dims the screen, cuts a hole around the part of the interface each step is
 * about, and writes one short paragraph beside it.
 *
 * Some steps wait for the real action instead of the next button (choosing a player, moving a window);
 * the last one lists the commands and closes. The steps are rebuilt when the language in use changes.
 */
final class Tour {
    /** How far outside the lit area the outline ring is drawn. */
    private static final int RING = 2;
    /**
     * Card spacing in pixels: CARD_PAD is the inner margin, CARD_GAP the space between card and
     * lit area (half of it at screen edges), CARD_WIDTH and BUTTON_WIDTH the largest card and
     * button widths.
     */
    private static final int CARD_PAD = 6;
    private static final int CARD_GAP = 8;
    private static final int CARD_WIDTH = 168;
    private static final int BUTTON_WIDTH = 46;

    /**
     * Passed to Draw.ease: the first for the fade of the dimming, the second for the movement of
     * the lit rectangle.
     */
    private static final float FADE_HALF_LIFE = 0.10F;
    private static final float MOVE_HALF_LIFE = 0.07F;

    private final List<Step> steps = new ArrayList<>();
    private Lang wording;
    /**
     * Current step, or -1 while the tour is not running; every public entry point returns early on
     * -1.
     */
    private int index = -1;
    /**
     * Index whose window reveal has already handled; -1 makes reveal act again, so a window is
     * opened once per step rather than on every tick.
     */
    private int openedFor = -1;
    /**
     * Alpha multiplier for dimming, ring and card; start sets it to 0 and tick eases it towards 1.
     */
    private float shown;

    /**
     * Kept as doubles so easing can move the rectangle by fractions of a pixel; placed stays false
     * until the first draw snaps it onto its target.
     */
    private double litLeft, litTop, litRight, litBottom;
    private boolean placed;

    /**
     * Written by drawButtons during draw and read by click; NOWHERE means no button there, which
     * inside never counts as a hit.
     */
    private Spot backBox = Spot.NOWHERE;
    private Spot nextBox = Spot.NOWHERE;
    private Spot skipBox = Spot.NOWHERE;

    /**
     * Wrapped caption cached for the step index and text width it was split for; -1 in either
     * forces a new split.
     */
    private final List<FormattedCharSequence> caption = new ArrayList<>();
    private int captionFor = -1;
    private int captionWidth = -1;

    private final Fit titleFit = new Fit();
    private final Fit skipFit = new Fit();
    private final Fit nextFit = new Fit();
    private final Fit backFit = new Fit();

    /**
     * Runs in stop; does nothing until onFinished replaces it.
     */
    private Runnable onFinished = () -> {
    };

    void onFinished(Runnable task) {
        onFinished = task;
    }

    boolean running() {
        return index >= 0;
    }

    /**
     * Clearing every cache means a restart fades in again and the lit area snaps to the first step
     * instead of easing from where the last run left it.
     */
    void start() {
        buildSteps(Lang.active());
        index = 0;
        captionFor = captionWidth = -1;
        openedFor = -1;
        placed = false;
        shown = 0;
    }

    void stop() {
        // Makes stop idempotent, so the finish callback runs only once even if skip and escape
        // both reach it.
        if (index < 0) {
            return;
        }
        index = -1;
        onFinished.run();
    }

    /** Eases towards "on", reveals what the step shows, and advances past a step whose thing happened. */
    void tick(PanelHost host) {
        if (index < 0) {
            return;
        }
        shown = Draw.ease(shown, 1F, FADE_HALF_LIFE);
        var step = steps.get(index);

        reveal(host, step);

        // Steps with a deed advance on their own once the host reports it; next and the arrow keys
        // still move past them without it.
        if (step.deed != null && host.done(step.deed)) {
            go(index + 1);
        }
    }

    private void reveal(PanelHost host, Step step) {
        // Returns at once after the first tick of a step; start and go reset openedFor to -1.
        if (openedFor == index) {
            return;
        }
        openedFor = index;
        // openedFor is already set, so steps with no window, and the dock step, are not rechecked
        // each tick.
        if (step.window == null || step.window == WindowId.DOCK) {
            return;
        }
        // A non-negative option asks the host to show that option of the window; -1 just opens it.
        if (step.option >= 0) {
            host.showOption(step.window, step.option);
        } else {
            host.open(step.window);
        }
    }

    private void go(int wanted) {
        // Going past the last step ends the tour; a negative wanted value is raised to the first
        // step.
        if (wanted >= steps.size()) {
            stop();
            return;
        }
        index = Math.max(0, wanted);
        // A new step needs its caption split again and its window revealed.
        captionFor = -1;
        openedFor = -1;
    }

    /** Returns whether the click meant something to the tour. */
    boolean click(double mouseX, double mouseY) {
        if (index < 0) {
            return false;
        }
        // Buttons are tested in the order skip, back, next; on the first step backBox is NOWHERE,
        // so back cannot match.
        if (inside(skipBox, mouseX, mouseY)) {
            stop();
            return true;
        }
        if (inside(backBox, mouseX, mouseY)) {
            go(Math.max(0, index - 1));
            return true;
        }
        if (inside(nextBox, mouseX, mouseY)) {
            var step = steps.get(index);
            // On the command step, next sends the command and ends the tour instead of advancing.
            if (step.runsCommands) {
                showCommands();
                return true;
            }
            go(index + 1);
            return true;
        }
        return false;
    }

    boolean key(int keyCode) {
        if (index < 0) {
            return false;
        }
        switch (keyCode) {
            // Right on the last step ends the tour through go without sending the command; keys
            // not listed return false so the caller can use them.
            case GLFW.GLFW_KEY_ESCAPE -> stop();
            case GLFW.GLFW_KEY_RIGHT -> go(index + 1);
            case GLFW.GLFW_KEY_LEFT -> go(Math.max(0, index - 1));
            default -> {
                return false;
            }
        }
        return true;
    }

    private void showCommands() {
        // With no player nothing is sent, but the tour still stops.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            player.connection.sendCommand("hccreative tutorial commands");
        }
        stop();
    }

    /**
     * Draws over the finished windows: the dim field with the hole, then the caption.
     */
    void draw(GuiGraphicsExtractor graphics, Font font, WindowManager manager, int screenWidth, int screenHeight) {
        if (index < 0) {
            return;
        }
        // The rebuilt list has the same fourteen steps in the same order, so index stays valid.
        rewordIfNeeded();
        var step = steps.get(index);

        var wanted = step.find(manager, screenWidth, screenHeight);
        // expected tells ease that this step should light something, so a window missing for a
        // frame holds the old spot.
        ease(wanted, step.window != null);

        int left = (int) Math.round(litLeft);
        int top = (int) Math.round(litTop);
        int right = (int) Math.round(litRight);
        int bottom = (int) Math.round(litBottom);

        // Four fills leave the lit rectangle uncovered: full-width bands above and below it, then
        // left and right pieces between them, all clamped to the screen; lit x 100..200, y 50..80
        // on 400x300 dims 0..400 by 0..50, 0..400 by 80..300, 0..100 by 50..80 and 200..400 by
        // 50..80.
        int field = Draw.withAlpha(Palette.SPOTLIGHT, shown);
        graphics.fill(0, 0, screenWidth, Math.max(0, top), field);
        graphics.fill(0, Math.min(screenHeight, bottom), screenWidth, screenHeight, field);
        graphics.fill(0, Math.max(0, top), Math.max(0, left), Math.min(screenHeight, bottom), field);
        graphics.fill(Math.min(screenWidth, right), Math.max(0, top), screenWidth, Math.min(screenHeight, bottom), field);

        // The ring is grown RING pixels around the rounded, eased rectangle, not around the
        // target.
        if (wanted.real()) {
            var ring = new Spot(left, top, right, bottom).grown(RING);
            Draw.rounded2Outline(graphics, ring.left(), ring.top(), ring.right(), ring.bottom(),
                Draw.withAlpha(Palette.SPOTLIGHT_RING, shown));
            Draw.glow(graphics, ring.left(), ring.top(), ring.right(), ring.bottom(),
                Draw.withAlpha(Palette.SPOTLIGHT_RING, shown * 0.45F), 3);
        }

        drawCard(graphics, font, step, new Spot(left, top, right, bottom), screenWidth, screenHeight);
    }

    private void ease(Spot wanted, boolean expected) {
        if (!wanted.real() && expected && placed) {
            return; // the step has a window but it was not found this frame; hold the last place
        }
        var target = wanted.real() ? wanted : Spot.NOWHERE;
        // The first placement snaps to the target so the lit area does not sweep in from
        // elsewhere.
        if (!placed) {
            placed = true;
            litLeft = target.left();
            litTop = target.top();
            litRight = target.right();
            litBottom = target.bottom();
            return;
        }
        litLeft = Draw.ease(litLeft, target.left(), MOVE_HALF_LIFE);
        litTop = Draw.ease(litTop, target.top(), MOVE_HALF_LIFE);
        litRight = Draw.ease(litRight, target.right(), MOVE_HALF_LIFE);
        litBottom = Draw.ease(litBottom, target.bottom(), MOVE_HALF_LIFE);
    }

    private void drawCard(GuiGraphicsExtractor graphics, Font font, Step step, Spot lit, int screenWidth, int screenHeight) {
        // Narrow screens shrink the card to the screen less two gaps, never below 90; a 150-wide
        // screen gives 134, leaving 122 for text.
        int width = Math.min(CARD_WIDTH, Math.max(90, screenWidth - 2 * CARD_GAP));
        int textWidth = width - 2 * CARD_PAD;
        // A resized screen changes textWidth and so re-splits the caption even on the same step.
        if (captionFor != index || captionWidth != textWidth) {
            captionFor = index;
            captionWidth = textWidth;
            caption.clear();
            caption.addAll(font.split(Lang.active().text(step.key + ".text"), textWidth));
        }

        // Padding twice, 9 for the title plus 4, 11 per caption line, 4, then the 16-pixel button
        // row; three caption lines give 12 + 13 + 33 + 4 + 16 = 78.
        int height = 2 * CARD_PAD + 9 + 4 + caption.size() * 11 + 4 + 16;

        // beside the element: below it by preference, above when there is no room — so it rarely covers what it explains
        int left = lit.real()
            ? Math.clamp(lit.centreX() - width / 2, CARD_GAP / 2, screenWidth - width - CARD_GAP / 2)
            : (screenWidth - width) / 2;
        // Below the lit area if it fits, else above, else centred; lit bottom 200, height 78,
        // screen 300: 200 + 8 + 78 = 286 <= 296, so top is 208.
        int top = lit.real() && lit.bottom() + CARD_GAP + height <= screenHeight - CARD_GAP / 2
            ? lit.bottom() + CARD_GAP
            : lit.real() && lit.top() - CARD_GAP - height >= CARD_GAP / 2
            ? lit.top() - CARD_GAP - height
            : (screenHeight - height) / 2;
        // The max keeps the lower bound at or below the upper one, which Math.clamp requires, so a
        // card taller than the screen pins to the top margin.
        top = Math.clamp(top, CARD_GAP / 2, Math.max(CARD_GAP / 2, screenHeight - height - CARD_GAP / 2));

        int right = left + width;
        int bottom = top + height;

        Draw.shadow(graphics, left, top, right, bottom, shown);
        Draw.window(graphics, left, top, right, bottom, shown);

        var lang = Lang.active();
        int x = left + CARD_PAD;
        int y = top + CARD_PAD;
        // The title starts CARD_PAD right of the accent bar and is fitted to the width left before
        // the right padding.
        Draw.accentBar(graphics, x, y, 9, Palette.SELECTION);
        graphics.text(font, titleFit.to(font, lang.text(step.key + ".title"),
                right - CARD_PAD - x - CARD_PAD), x + CARD_PAD, y + 1, Palette.FOREGROUND);
        y += 9 + 4;
        for (var line : caption) {
            graphics.text(font, line, x, y, Palette.MUTED);
            y += 11;
        }

        // The button row sits on the bottom padding, 16 pixels high.
        drawButtons(graphics, font, step, left, right, bottom - CARD_PAD - 16, width);
    }

    private void drawButtons(GuiGraphicsExtractor graphics, Font font, Step step, int left, int right, int top, int width) {
        // A third of the inner width less 8, kept between 24 and BUTTON_WIDTH; a 168-wide card
        // gives min(46, 148 / 3 = 49) = 46.
        int w = Math.min(BUTTON_WIDTH, Math.max(24, (width - 2 * CARD_PAD - 8) / 3));
        var lang = Lang.active();

        skipBox = Spot.of(left + CARD_PAD, top, w, 16);
        paintButton(graphics, font, skipFit, skipBox, lang.text("tour.skip"), Palette.BUTTON, Palette.MUTED);

        // Next reads show on the command step, done on the last step and next otherwise, and takes
        // the positive tone for the first two.
        boolean last = index >= steps.size() - 1;
        var nextLabel = lang.text(step.runsCommands ? "tour.show" : last ? "tour.done" : "tour.next");
        nextBox = Spot.of(right - CARD_PAD - w, top, w, 16);
        paintButton(graphics, font, nextFit, nextBox, nextLabel,
            last || step.runsCommands ? Palette.TONE_POSITIVE : Palette.TONE_ACCENT, Palette.FOREGROUND);

        // Back sits 4 pixels left of next; on the first step its box is cleared so a click cannot
        // hit the box left over from a later step.
        if (index > 0) {
            backBox = Spot.of(nextBox.left() - 4 - w, top, w, 16);
            paintButton(graphics, font, backFit, backBox, lang.text("common.back"), Palette.BUTTON, Palette.MUTED);
        } else {
            backBox = Spot.NOWHERE;
        }
    }

    private static void paintButton(GuiGraphicsExtractor graphics, Font font, Fit fit, Spot box,
                                     Component label, int fill, int ink) {
        Draw.rounded2(graphics, box.left(), box.top(), box.right(), box.bottom(), fill);
        Draw.rounded2Outline(graphics, box.left(), box.top(), box.right(), box.bottom(), Palette.BORDER);
        Draw.centred(graphics, font, fit, label, box.centreX(), box.width() - 4, box.top() + 3, ink);
    }

    /**
     * Half-open: the right and bottom edges count as outside.
     */
    private static boolean inside(Spot box, double mouseX, double mouseY) {
        return box.real() && mouseX >= box.left() && mouseX < box.right() && mouseY >= box.top() && mouseY < box.bottom();
    }

    private void rewordIfNeeded() {
        var lang = Lang.active();
        // Compared by reference, so any change of the active Lang object rebuilds the steps.
        if (lang != wording) {
            buildSteps(lang);
            captionFor = -1;
        }
    }

    private void buildSteps(Lang lang) {
        wording = lang;
        steps.clear();
        // The dock step lights the dock, but reveal opens nothing for it; -1 means no option to
        // show.
        steps.add(Step.at("tour.dock", WindowId.DOCK, null, -1));
        steps.add(Step.at("tour.players", WindowId.PLAYERS, "list", 0));
        steps.add(Step.deed("tour.choose", WindowId.PLAYERS, "list", 0, PanelHost.Deed.SELECT));
        steps.add(Step.at("tour.mark", WindowId.PLAYERS, "list", 0));
        steps.add(Step.at("tour.detail", WindowId.PLAYERS, "detail", 0));
        steps.add(Step.at("tour.give", WindowId.PLAYERS, "grid", 1));
        steps.add(Step.at("tour.options", WindowId.WORLD, "tabs", 0));
        steps.add(Step.at("tour.world", WindowId.WORLD, "body", 0));
        steps.add(Step.at("tour.settings", WindowId.WORLD, "body", 1));
        steps.add(Step.at("tour.activity", WindowId.ACTIVITY, "body", 0));
        steps.add(Step.at("tour.panel", WindowId.PANEL, "body", 0));
        // The move and resize steps both point at the world window and wait for the host to report
        // that deed.
        steps.add(Step.deed("tour.move", WindowId.WORLD, "title", -1, PanelHost.Deed.MOVE));
        steps.add(Step.deed("tour.resize", WindowId.WORLD, "grip", -1, PanelHost.Deed.RESIZE));
        steps.add(Step.commands("tour.commands"));
    }

    /**
     * One stop: what it is, where it sits, what it lights up, and how it moves on.
     */
    private record Step(String key, WindowId window, String region, int option,
                        PanelHost.Deed deed, boolean runsCommands) {
        /**
         * A plain step, moved on only by the buttons or arrow keys.
         */
        private static Step at(String key, WindowId window, String region, int option) {
            return new Step(key, window, region, option, null, false);
        }

        private static Step deed(String key, WindowId window, String region, int option, PanelHost.Deed deed) {
            return new Step(key, window, region, option, deed, false);
        }

        /**
         * No window, so find returns NOWHERE and the card is centred with no ring.
         */
        private static Step commands(String key) {
            return new Step(key, null, null, -1, null, true);
        }

        /**
         * Falls back to the whole window when the named region is not real, and to NOWHERE when
         * the step has no window or the manager has none open.
         */
        private Spot find(WindowManager manager, int screenWidth, int screenHeight) {
            if (window == null) {
                return Spot.NOWHERE;
            }
            var found = manager.window(window);
            if (found == null) {
                return Spot.NOWHERE;
            }
            var part = found.spot(region);
            return part.real() ? part : found.spot(null);
        }
    }
}
