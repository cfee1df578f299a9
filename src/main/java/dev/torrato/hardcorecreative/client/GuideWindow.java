/*
 * Pages through a short guide, dropping the pages about windows the snapshot's permissions do not
 * allow. build rebuilds the page list, keeps the current index in range and sets up the footer for
 * that page: Back, an optional Show button and Next or Done. paint wraps the page's lines to the
 * current width, caching the result per page and width, and draws them above a row of page dots.
 * tick eases one tick box per Deed toward whether the host reports it done. Buttons, the arrow
 * keys and clicks on the dots all move pages through go, which asks the host to relayout.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.permission.RankPermission;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/**
 * Shows people how the panel works.
 *
 * Short pages of text with a paging control; pages about windows the viewer may not use are
 * left out.
 */
final class GuideWindow extends PanelWindow
{
    private static final Component BACK = Component.literal("Back");
    private static final Component NEXT = Component.literal("Next");
    private static final Component DONE = Component.literal("Done");

    private static final int DOT_PITCH = 8;
    private static final int DOT_WIDTH = 5;

    /**
     * Easing rate for the tick boxes on the practice page.
     */
    private static final float TICK_HALF_LIFE = 0.11f;
    /**
     * Refilled by every build, so it changes whenever the viewer's permissions do.
     */
    private final List<Page> pages = new ArrayList<>();
    /**
     * Wrapped lines for page laidFor at width laidWidth; setting laidFor to -1 forces paint to
     * wrap again.
     */
    private final List<Laid> laid = new ArrayList<>();
    private int laidFor = -1;
    private int laidWidth = -1;
    /**
     * One eased value from 0 to 1 for each Deed, indexed by ordinal, read by paintLine for the
     * practice page's tick boxes.
     */
    private final float[] ticked = new float[PanelHost.Deed.values()
        .length];
    /**
     * Survives rebuilds; build clamps it in case the page count shrank.
     */
    private int index;

    /**
     * Stored by build and tick so the button callbacks can reach the host later.
     */
    private PanelHost host;

    private Component counter = Component.empty();
    private int counterFor = -1;

    GuideWindow() { super(WindowId.GUIDE); }

    @Override int minWidth() { return 240; }

    @Override int minHeight() { return 170; }

    @Override Component subtitle()
    {
        // Before the first build, or with no pages, there is no subtitle.
        if (pages.isEmpty()) return null;

        // Rebuilds the "n/total" text only when the page or the page list changes, not on every frame.
        if (index != counterFor) {
            counterFor = index;
            counter = Component.literal((index + 1) + "/" + pages.size());
        }

        return counter;
    }

    @Override void build(PanelHost host)
    {
        this.host = host;
        buildPages(host);
        // With 5 pages and index 7 this gives 4; with no pages at all the upper bound is 0, so
        // index becomes 0.
        index = Math.clamp(index, 0, Math.max(0, pages.size() - 1));
        laidFor = -1;
        // Forces the subtitle to be rebuilt, because the page total may have changed even if the
        // index did not.
        counterFor = -1;

        // The footer row is 16 high and sits 4 above the window bottom; dotsTop sits 8 above it.
        int footerTop = bottom() - 4 - 16;
        Page page = pages.isEmpty() ? null : pages.get(index);
        boolean showing = page != null && page.shows != null;
        int slots = showing ? 3 : 2;
        // Two or three equal slots with 4 between them, capped at 72; with a content width of 232
        // and three slots, (232 - 8) / 3 = 74, so 72 is used.
        int width = Math.min(72, (contentWidth() - 4 * (slots - 1)) / slots);

        GlassButton back = new GlassButton(contentLeft(), footerTop, width, 16, BACK, GlassButton.Tone.NEUTRAL,
            false, () -> turn(-1));
        // Back is disabled on the first page.
        back.active = index > 0;
        addWidget(back);

        // Only pages tied to a window get the centred Show button, which opens that window through
        // the host.
        if (showing) {
            WindowId shows = page.shows;

            addWidget(
                new GlassButton(contentLeft() + (contentWidth() - width) / 2, footerTop, width, 16,
                    page.action, GlassButton.Tone.ACCENT, false, () -> host.open(shows)));
        }

        // On the last page the right button reads Done, and turn(1) then goes past the end, which
        // finishes the guide.
        boolean last = index >= pages.size() - 1;

        addWidget(new GlassButton(contentRight() - width, footerTop, width, 16, last ? DONE : NEXT,
            last ? GlassButton.Tone.POSITIVE : GlassButton.Tone.ACCENT, false, () -> turn(1)));
    }

    @Override void tick(PanelHost host)
    {
        this.host = host;

        // Runs for every Deed on every tick, so a box eases back down if the host stops reporting
        // it as done.
        for (PanelHost.Deed deed : PanelHost.Deed.values())
            ticked[deed.ordinal()] =
                Draw.ease(ticked[deed.ordinal()], host.done(deed) ? 1f : 0f, TICK_HALF_LIFE);
    }

    @Override boolean click(double mouseX, double mouseY)
    {
        int total = pages.size();
        if (total == 0) return false;
        int dotsTop = dotsTop();

        // The hit band reaches 4 above the 2-high dots and 4 below them, so the row is easy to
        // click.
        if (mouseY < dotsTop - 4 || mouseY > dotsTop + 4 + 2) return false;

        int left = contentLeft() + (contentWidth() - dotsSpan(total)) / 2;
        // Each dot owns a whole pitch of 8, gap included; with 8 pages the span is 61, and a click
        // 13 right of its left edge gives floor(13 / 8) = 1, the second page.
        int wanted = (int) Math.floor((mouseX - left) / DOT_PITCH);

        // Clicking the current page's dot returns false, because go refuses a move to the same
        // page.
        return mouseX >= left && wanted >= 0 && wanted < total && go(wanted);
    }

    @Override boolean key(int keyCode)
    {
        return switch (keyCode) {
            // At the first or last page go returns false, so the key is reported as not handled.
            case GLFW.GLFW_KEY_LEFT -> go(index - 1);
            case GLFW.GLFW_KEY_RIGHT -> go(index + 1);
            default -> false;
        };
    }

    /**
     * Moving past the last page records that the guide was seen, saves the layout and closes
     * the guide.
     */
    private void turn(int step)
    {
        int wanted = index + step;

        // Only stepping past the end gets here; stepping before the start falls through to go,
        // which refuses it.
        if (wanted >= pages.size()) {
            PanelLayout.markGuideSeen();
            PanelLayout.save();
            host.toggle(WindowId.GUIDE);

            return;
        }

        go(wanted);
    }

    private boolean go(int wanted)
    {
        // Out of range, or the same page, changes nothing and skips the relayout.
        if (wanted < 0 || wanted >= pages.size() || wanted == index) return false;
        index = wanted;
        laidFor = -1;
        // The footer's labels, Back's state and the Show button are set only in build, so without
        // this relayout they would stay as they were for the old page.
        host.relayout();

        return true;
    }

    private void buildPages(PanelHost host)
    {
        // Each permission is read from the same snapshot; both player pages depend on
        // MANAGE_PLAYERS alone.
        boolean managePlayers = host.snapshot().can(RankPermission.MANAGE_PLAYERS);
        boolean manageSettings = host.snapshot().can(RankPermission.MANAGE_SETTINGS);
        boolean readLog = host.snapshot().can(RankPermission.VIEW_LOG);

        // The order of the page calls below is the order the pages are shown in.
        pages.clear();

        page("Creative, on purpose", null,
            Line.says("Creative mode in a world that was not built for it."),
            Line.says("The server decides who gets it. This only shows you."),
            Line.says("Installing the mod grants you nothing on its own."));

        page("The keys", null,
            Line.press("K", "opens this dashboard. Rebind it in Options, Controls."),
            Line.press("F3+F4", "is Minecraft's own mode wheel, yours once authorized."),
            Line.press("Esc", "closes it, arranged exactly as you left it."));

        page("These are windows", null,
            Line.says("Drag a title bar. Pull the bottom-right corner."),
            Line.press("Ctrl 0", "puts every window back where it started."),
            Line.press("Ctrl -", "and Ctrl = resize the whole dashboard."));

        page("Try these four", null,
            Line.tryIt(PanelHost.Deed.MOVE, "Drag a window by its title bar."),
            Line.tryIt(PanelHost.Deed.RESIZE, "Pull a bottom-right corner."),
            Line.tryIt(PanelHost.Deed.OPEN, "Open a window from the top bar."),
            Line.tryIt(PanelHost.Deed.SELECT, "Click somebody in Players."));

        if (managePlayers) {
            page("Players", WindowId.PLAYERS,
                Line.says("Choose somebody here, act on them in Selection."),
                Line.says("Grant gives creative. Rank decides what they may do."),
                Line.says("A button you cannot press says why on hover."));

            page("Nobody needs this mod", WindowId.DETAIL,
                Line.says("Anyone in your world can be handed this, mod or not."),
                Line.says("Without it the same controls arrive as a chest."),
                Line.says("Selection, then Dashboard, hands it over."));
        }

        if (manageSettings)
            page("Settings that follow you", WindowId.SETTINGS,
                Line.says("They live outside Minecraft and survive a reinstall."),
                Line.says("Each kind of world keeps its own set."),
                Line.says("Open to LAN and the LAN ones load; close it and yours come back."));

        if (readLog)
            page("What happened", WindowId.LOG,
                Line.says("Every grant, rank, mode and setting change, as it happens."),
                Line.says("Follow keeps new lines in front of you."),
                Line.says("Write puts them in a file that survives a restart."));

        page("Or type it", null,
            Line.says("/hccreative on its own lists all of them."),
            Line.says("grant, revoke, rank, owner, setmode, log, config preset."),
            Line.says("panel show hands somebody the dashboard."));

        page("That is all of it", null,
            Line.says("This will not open by itself again."),
            Line.says("The Guide button on the bar brings it back."));
    }

    private void page(
        String title, WindowId shows, Line... lines)
    {
        // The action label is only built for pages tied to a window; build reads it only when
        // shows is set.
        pages.add(new Page(
            Component.literal(title), List.of(lines),
            shows, shows == null ? null : Component.literal("Show " + shows.title().getString())));
    }

    @Override void paint(
        GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY)
    {
        if (pages.isEmpty()) return;
        Page page = pages.get(index);
        int x = contentLeft() + 4;
        int top = contentTop() + 4;
        int width = contentRight() - 4 - x;

        Draw.accentBar(graphics, x, top, 10, -2829100);
        graphics.text(font, page.title, x + 4 + 2, top + 1, -328966);

        // Wrapping is redone only when the page or the usable width changes, not on every frame.
        if (laidFor != index || laidWidth != width) {
            laidFor = index;
            laidWidth = width;
            lay(font, page, width);
        }

        int y = top + 9 + 8;
        // Text stops 4 above the dots so the lines never overlap their click band.
        int limit = dotsTop() - 4;

        for (Laid line : laid) {
            // Drops any line whose first row would cross the limit; paintLine also stops partway
            // through a line's wrapped rows.
            if (y + 9 > limit) break;
            y = paintLine(graphics, font, line, x, y, limit);
        }

        drawDots(graphics, dotsTop());
    }

    private int paintLine(
        GuiGraphicsExtractor graphics, Font font, Laid line, int x, int y, int limit)
    {
        // The marker depends on the kind of line, checked in this order: a tick box for a Deed, a
        // keycap for a key, otherwise a small bar.
        int colour = -6052957;

        if (line.deed != null) {
            float done = ticked[line.deed.ordinal()];
            Draw.tickBox(graphics, x, y - 1, done);
            // The text colour switches once the box has eased past halfway, not only when it is
            // fully ticked.
            colour = done > 0.5f ? -7566196 : -328966;
        } else if (line.key != null) {
            Draw.keycap(graphics, font, line.key, x, y - 2, line.keyWidth);
        } else Draw.accentBar(graphics, x + 1, y + 3, 2, -2829100);

        int textLeft = x + line.indent;
        int textY = y;

        for (FormattedCharSequence body : line.body) {
            if (textY + 9 > limit) break;
            graphics.text(font, body, textLeft, textY, colour);
            textY += 9 + 2;
        }

        // Advances at least one row even when the body is empty, then adds a 2 gap before the next
        // line.
        return Math.max(textY, y + 9 + 2) + 2;
    }

    private void lay(
        Font font, Page page, int width)
    {
        laid.clear();

        for (Line line : page.lines) {
            Component key = line.key() == null ? null : Component.literal(line.key());
            int keyWidth = key == null ? 0 : font.width(key);
            // Key lines indent by the keycap's text width plus 12, tick lines by 13 and plain
            // lines by 8.
            int indent = key != null
                ? keyWidth + 8 + 4 : line.deed() != null ? 9 + 4 : 8;

            laid.add(new Laid(key, keyWidth, line.deed(), indent,
                font.split(Component.literal(line.text()), Math.max(40, width - indent))));
        }
    }

    private int dotsTop()
    {
        return bottom() - 4 - 16 - 8;
    }

    private static int dotsSpan(int total)
    {
        // Every dot takes a pitch except the last, which takes only its width; 8 pages give 8 * 8
        // - 3 = 61.
        return total * DOT_PITCH - (DOT_PITCH - DOT_WIDTH);
    }

    private void drawDots(
        GuiGraphicsExtractor graphics, int top)
    {
        int total = pages.size();
        int left = contentLeft() + (contentWidth() - dotsSpan(total)) / 2;

        for (int dot = 0; dot < total; dot++) {
            int dotLeft = left + dot * DOT_PITCH;

            graphics.fill(dotLeft, top, dotLeft + DOT_WIDTH, top + 2,
                dot == index ? -2829100 : 536541946);
        }
    }

    private record Line(String key, PanelHost.Deed deed, String text)
    {
        /**
         * Each factory sets at most one of key and deed, which is what lets paintLine pick a
         * single marker.
         */
        private static Line says(
            String text)
        {
            return new Line(null, null, text);
        }

        private static Line press(
            String key, String text)
        {
            return new Line(key, null, text);
        }

        private static Line tryIt(
            PanelHost.Deed deed, String text)
        {
            return new Line(null, deed, text);
        }
    }

    private record Page(Component title, List<Line> lines, WindowId shows, Component action)
    {}

    private record Laid(Component key, int keyWidth, PanelHost.Deed deed, int indent,
                        List<FormattedCharSequence> body)
    {}
}
