package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.log.LogEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The scrollable log: one line per entry, newest at the bottom, colour keyed to the kind. Follows
 * the tail until the user scrolls away from it, and a fresh arrival flashes behind its line.
 */
final class LogListWidget extends AbstractWidget {
    private static final int SCROLLBAR_WIDTH = 3;
    private static final int LINE_HEIGHT = 12;
    /** How quickly an arrival's flash fades. */
    private static final float FLASH_HALF_LIFE = 0.28f;
    private final List<Row> all = new ArrayList<>();
    private final List<Row> visible = new ArrayList<>();
    private final Pane pane;
    private final Fit emptyFit = new Fit();
    private final Fit emptyHintFit = new Fit();
    private String filter = "";
    /** True while the view should stay pinned to the newest entry; releases on a manual scroll. */
    private boolean pinnedToBottom = true;

    LogListWidget(int x, int y, int width, int height, float bodyAge) {
        super(x, y, width, height, Lang.active().text("log.title"));
        this.pane = new Pane(bodyAge);
    }

    /**
     * Replace the whole list; snaps to the bottom while the view is pinned there.
     */
    void setEntries(List<LogEntry> entries) {
        all.clear();
        for (LogEntry entry : entries) {
            all.add(new Row(entry));
        }
        applyFilter();
        // Passes maxScroll twice because snapTo takes both the target and the limit.
        if (pinnedToBottom) pane.snapTo(maxScroll(), maxScroll());
    }

    /** The entries in the list, oldest first, whatever the filter. */
    List<LogEntry> entries() {
        return all.stream().map(row -> row.entry).toList();
    }

    /** Append one entry as it happens, flash it, and follow the tail if that is where the view is. */
    void append(LogEntry entry) {
        Row row = new Row(entry);
        row.flash();
        // A repeat of the newest entry with a higher count replaces its line, so bursts don't
        // flood the log.
        if (!all.isEmpty() && all.get(all.size() - 1).matches(entry)) {
            all.set(all.size() - 1, row);    // a repeat of the last entry replaces its line
        } else {
            all.add(row);
        }
        applyFilter();
        // Eased rather than snapped, so following the tail glides; an unpinned view keeps its
        // place.
        if (pinnedToBottom) scrollToBottom();
    }

    void setFilter(String filter) {
        this.filter = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        applyFilter();
        pane.snapTo(maxScroll(), maxScroll());
        // A new filter always returns the view to the tail, whatever the user had scrolled to.
        pinnedToBottom = true;
    }

    private void applyFilter() {
        visible.clear();
        for (Row row : all) {
            if (!filter.isEmpty() && !row.searchKey.contains(filter)) continue;
            visible.add(row);
        }
        clampScroll();
    }

    private void scrollToBottom() {
        pane.to(maxScroll(), maxScroll());
        pinnedToBottom = true;
    }

    private int contentHeight() {
        // The 4 pixels are the top and bottom padding around the lines; the 2-pixel row offset
        // below is its top half.
        return visible.size() * LINE_HEIGHT + 4;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - getHeight());
    }

    private void clampScroll() {
        pane.clamp(maxScroll());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY) || contentHeight() <= getHeight()) return false;
        pane.by(-scrollY * Pane.STEP, maxScroll());
        // Scrolling back to the end re-pins, so new arrivals are followed again.
        pinnedToBottom = pane.atEnd(maxScroll());   // reaching the end re-pins; scrolling up walks away
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The log is read-only.
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = ClientTiming.font();
        int left = getX();
        int right = left + getWidth();
        int top = getY();
        int bottom = top + getHeight();
        boolean pointerInside = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        pane.advance(pointerInside);
        Draw.windowSheer(graphics, left, top, right, bottom, pane.appear());

        if (visible.isEmpty()) {
            int centre = left + getWidth() / 2;
            int middle = top + getHeight() / 2 - 9;
            int room = getWidth() - 16;
            Draw.centred(graphics, font, emptyFit,
                    Lang.active().text(all.isEmpty() ? "log.empty" : "log.nomatch"), centre, room, middle, Palette.MUTED);
            if (all.isEmpty()) {
                Draw.centred(graphics, font, emptyHintFit,
                        Lang.active().text("log.empty.hint"), centre, room, middle + 9 + 2, Palette.TEXT_DISABLED);
            }
            return;
        }
        long now = System.currentTimeMillis();
        int scrolled = pane.offset();
        graphics.enableScissor(left + 1, top + 2, right - 1, bottom - 1);
        int first = Math.max(0, scrolled / LINE_HEIGHT);
        // Draws one screen of lines plus two, to cover partial lines at both edges.
        int last = Math.min(visible.size(), first + getHeight() / LINE_HEIGHT + 2);
        for (int index = first; index < last; index++) {
            int rowTop = top + 2 + index * LINE_HEIGHT - scrolled;
            // The index sets the alternate row shading, so stripes follow the filtered list, not
            // the log.
            visible.get(index).draw(graphics, font, left, right - SCROLLBAR_WIDTH, rowTop, now, index);
        }
        graphics.disableScissor();

        Draw.scrollbar(graphics, right, top, bottom, SCROLLBAR_WIDTH, pane.scroll(), contentHeight(), pane.bar());
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }

    /** Prebuilt display state for one log line. */
    private static final class Row {
        private static final int AGE_WIDTH = 22;
        private final LogEntry entry;
        private final Component text;
        /** The line lowercased with the verb, matched against the filter. */
        private final String searchKey;
        /** The age column, recomputed at most once a second. */
        private Component age = Component.empty();
        private long ageValidUntil;
        private final Fit fit = new Fit();
        private float arrived;

        private Row(LogEntry entry) {
            this.entry = entry;
            this.text = Component.literal(entry.describe());
            this.searchKey = (entry.describe() + ' ' + entry.kind().verb()).toLowerCase(Locale.ROOT);
        }

        /** Start this arrival's flash at full strength; {@code draw} fades it out from there. */
        private void flash() {
            arrived = 1.0f;
        }

        private boolean matches(LogEntry other) {
            // Only a newer count of the same entry counts as a repeat; an equal or lower count is
            // appended as its own line.
            return entry.sameAs(other) && other.repeat() > entry.repeat();
        }

        /** Paint one line at {@code top}, flashing behind it if it just arrived, clipped to the text column. */
        private void draw(GuiGraphicsExtractor graphics, Font font, int left, int right, int top, long now, int index) {
            if ((index & 1) == 1) graphics.fill(left + 1, top, right, top + LINE_HEIGHT, Palette.ROW_ALT);
            if (arrived > 0.01f) {
                graphics.fill(left + 1, top, right, top + LINE_HEIGHT,
                        Draw.withAlpha(Palette.semantic(entry.kind().argb()), 0.28f * arrived));
                // The flash decays only while its line is drawn, so an off-screen arrival keeps
                // its flash until scrolled into view.
                arrived = Draw.ease(arrived, 0f, FLASH_HALF_LIFE);
            }
            // Ages are shown to the second, so text is rebuilt at most once a second instead of
            // every frame.
            if (now >= ageValidUntil) {
                age = Component.literal(entry.age(now));
                ageValidUntil = now + 1000;   // once a second is plenty
            }
            int textTop = top + 2;
            int textLeft = left + 8 + AGE_WIDTH + 8;
            graphics.text(font, age, left + 8, textTop, Palette.TEXT_DISABLED);
            graphics.fill(left + 8 + AGE_WIDTH, top + 2, left + 8 + AGE_WIDTH + 2, top + LINE_HEIGHT - 2,
                    Palette.semantic(entry.kind().argb()));
            graphics.text(font, fit.to(font, text, right - 4 - textLeft), textLeft, textTop, Palette.FOREGROUND);
        }
    }
}
