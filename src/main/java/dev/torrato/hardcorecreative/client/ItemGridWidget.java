package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A scrollable grid of item cards, with the creative tab buttons down its left side.
 *
 * <p>Off any query it shows the selected tab, or every item when no tab is selected; typing a
 * query instead shows every match across all tabs. Left-click gives an item, right-click enchants
 * it; clicking a tab selects it, and clicking the selected tab again shows everything.
 */
final class ItemGridWidget extends AbstractWidget {
    /** Pixel pitch of one item cell; the item icon itself is 16, the rest is the hover frame's edge. */
    private static final int CELL = 18;
    /** The scrollbar's own column width. */
    private static final int SCROLLBAR_WIDTH = 3;
    /** The tab strip is a vertical column two cells wide, growing downward from the grid's top. */
    private static final int TAB_COLUMNS = 2;
    /** {@link #tab} for the all-tabs view. */
    private static final int ALL_TABS = -2;
    private final Handler handler;
    private final Pane pane;

    /** The current view: the active tab's items off any query, every match across all tabs on one. */
    private final List<ItemCatalogue.Entry> shown = new ArrayList<>();
    /**
     * Held trimmed and lowercased, to match Entry.search.
     */
    private String filter = "";
    /** The page being browsed: a tab's index, or {@link #ALL_TABS}. */
    private int tab = ALL_TABS;
    /** The entry under the cursor this frame, or {@code null}. */
    private ItemCatalogue.Entry hovered;
    /** The tab button under the cursor this frame, {@code -3} when it is not on one. */
    private int hoveredTab = -3;

    ItemGridWidget(int x, int y, int width, int height, float bodyAge, Handler handler) {
        super(x, y, width, height, Lang.active().text("give.title"));
        this.handler = handler;
        this.pane = new Pane(bodyAge);
        refilter();
    }

    /**
     * Apply a new search term, rebuild the view and snap the pane back to the top.
     *
     * @param value the query; blank or null clears it
     */
    void setFilter(String value) {
        String wanted = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (!wanted.equals(filter)) {
            filter = wanted;
            refilter();
            pane.snapTo(0, maxScroll());
        }
    }

    /**
     * Whether a typed query runs while a single tab is selected, so its matches come from every
     * tab rather than the selected one.
     *
     * @return {@code true} while a search runs wider than the page showing
     */
    boolean searchingEverywhere() {
        return !filter.isEmpty() && tab != ALL_TABS;
    }

    /**
     * The entry under the cursor this frame, or {@code null}; valid right after a
     * {@link #extractWidgetRenderState} pass.
     *
     * @return the entry the cursor was over last frame
     */
    ItemCatalogue.Entry hovered() {
        return hovered;
    }

    /**
     * How many entries the current view holds.
     *
     * @return the view's size, unaffected by the scroll
     */
    int total() {
        return shown.size();
    }

    /**
     * Rebuild {@link #shown} to the page being browsed.
     *
     * <p>The scroll is left alone; callers snap the pane themselves.
     */
    private void refilter() {
        shown.clear();
        boolean searching = !filter.isEmpty();
        for (ItemCatalogue.Entry entry : ItemCatalogue.items()) {
            // A query searches every entry regardless of tab; otherwise only the selected tab
            // passes, or everything under ALL_TABS.
            if (searching ? !entry.search().contains(filter) : tab != ALL_TABS && entry.tab() != tab) {
                continue;
            }
            shown.add(entry);
        }
    }

    /**
     * The column the tab buttons take: two cells and a gap, or nothing before the menu exists.
     *
     * @return the width to reserve left of the card grid
     */
    private int tabStripWidth() {
        // 40 covers the two 18-pixel tab cells plus a 4-pixel gap.
        return ItemCatalogue.tabs().isEmpty() ? 0 : 40;
    }

    private int columns() {
        int available = getWidth() - tabStripWidth() - SCROLLBAR_WIDTH - 4;
        // At least one column, so a narrow widget never divides by zero in the row maths.
        return Math.max(1, available / CELL);
    }

    /**
     * Where the card grid starts this frame, in screen x.
     *
     * <p>Centred in the span the tab column and scrollbar leave free.
     */
    private int gridLeft() {
        int span = getWidth() - tabStripWidth() - SCROLLBAR_WIDTH - 4;
        return getX() + tabStripWidth() + Math.max(0, (span - columns() * CELL) / 2);
    }

    private int contentHeight() {
        int columns = columns();
        // Rounds up, so a partly filled last row still gets its height: 37 items in 8 columns is 5
        // rows, 90 pixels.
        int rows = (shown.size() + columns - 1) / columns;
        return rows * CELL;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - getHeight());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A view that fits unscrolled passes the wheel on to other widgets.
        if (!isMouseOver(mouseX, mouseY) || contentHeight() <= getHeight()) return false;
        pane.by(-scrollY * Pane.STEP, maxScroll());
        return true;
    }

    @Override
    protected boolean isValidClickButton(MouseButtonInfo click) {
        return click.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT || click.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int wantedTab = tabAt((int) event.x(), (int) event.y());
        // Tab buttons are tested first; they sit left of the card grid, so a hit there never
        // reaches entryAt.
        if (wantedTab != -3) {
            // Clicking the page you are on falls back to everything.
            tab = tab == wantedTab ? ALL_TABS : wantedTab;
            refilter();
            pane.snapTo(0, maxScroll());
            return;
        }
        ItemCatalogue.Entry hit = entryAt((int) event.x(), (int) event.y());
        if (hit == null) return;
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            handler.enchant(hit);
        } else {
            handler.give(hit);
        }
    }

    /**
     * The tab button under ({@code mouseX}, {@code mouseY}), row-major in page order, {@code -3}
     * on a gap or outside the strip.
     */
    private int tabAt(int mouseX, int mouseY) {
        List<ItemCatalogue.Tab> all = ItemCatalogue.tabs();
        if (all.isEmpty() || mouseX < getX() || mouseX >= getX() + TAB_COLUMNS * CELL) {
            return -3;
        }
        int column = (mouseX - getX()) / CELL;
        int row = (mouseY - getY()) / CELL;
        // Integer division rounds toward zero, so a pointer just above the top would give row 0;
        // the mouseY test rejects it.
        if (row < 0 || mouseY < getY()) return -3;
        int index = row * TAB_COLUMNS + column;
        return index < 0 || index >= all.size() ? -3 : index;
    }

    /**
     * Which entry the cell under ({@code mouseX}, {@code mouseY}) holds, or {@code null} for an
     * empty cell or no cell at all.
     */
    private ItemCatalogue.Entry entryAt(int mouseX, int mouseY) {
        int columns = columns();
        int left = gridLeft();
        int column = (mouseX - left) / CELL;
        // The mouseX check is needed because division truncates toward zero, so a point just left
        // of the grid would give column 0.
        if (mouseX < left || column < 0 || column >= columns) return null;
        int localY = mouseY - getY() + pane.offset();
        if (mouseY < getY() || localY < 0) return null;
        // The pane offset turns screen y into content y: offset 36 with the pointer 5 pixels below
        // the top gives row 2.
        int index = localY / CELL * columns + column;
        return index < shown.size() ? shown.get(index) : null;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = getX();
        int right = left + getWidth();
        int top = getY();
        int bottom = top + getHeight();
        boolean pointerInside = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        pane.advance(pointerInside);
        Draw.windowSheer(graphics, left, top, right, bottom, pane.appear());

        hoveredTab = pointerInside ? tabAt(mouseX, mouseY) : -3;
        // The tab strip takes priority; no card counts as hovered while a tab is.
        hovered = pointerInside && hoveredTab == -3 ? entryAt(mouseX, mouseY) : null;

        drawTabs(graphics, top, bottom);

        // Clamped each frame because the view can shrink, for example after the catalogue
        // rebuilds.
        pane.clamp(maxScroll());
        int columns = columns();
        int gridLeft = gridLeft();
        int scrolled = pane.offset();
        graphics.enableScissor(left + 1, top + 1, right - 1, bottom - 1);
        // Skip rows entirely above the viewport rather than walking the catalogue from zero.
        int firstRow = Math.max(0, scrolled / CELL);
        for (int index = firstRow * columns; index < shown.size(); index++) {
            int cellTop = top + (index / columns) * CELL - scrolled;
            // The first row may start partly above the top and is still drawn, clipped by the
            // scissor.
            if (cellTop + CELL < top) continue;
            if (cellTop > bottom) break;
            ItemCatalogue.Entry entry = shown.get(index);
            int cellLeft = gridLeft + (index % columns) * CELL;
            drawCell(graphics, entry, cellLeft, cellTop, entry == hovered);
        }
        graphics.disableScissor();

        Draw.scrollbar(graphics, right, top, bottom, SCROLLBAR_WIDTH, pane.scroll(), contentHeight(), pane.bar());
    }

    /** The column of page buttons down the grid's left; the icon card IS the button. */
    private void drawTabs(GuiGraphicsExtractor graphics, int top, int bottom) {
        List<ItemCatalogue.Tab> all = ItemCatalogue.tabs();
        for (int index = 0; index < all.size(); index++) {
            int cellLeft = getX() + (index % TAB_COLUMNS) * CELL;
            int cellTop = top + (index / TAB_COLUMNS) * CELL;
            // Tabs past the widget's bottom are not drawn, and tabAt still answers for them.
            if (cellTop + CELL > bottom) break;
            boolean on = index == tab;
            Draw.rounded(graphics, cellLeft + 1, cellTop + 1, cellLeft + CELL - 1, cellTop + CELL - 1,
                    on ? Palette.ROW_SELECTED : index == hoveredTab ? Palette.ROW_HOVER : Palette.CARD_FILL);
            if (on || index == hoveredTab) {
                Draw.roundedOutline(graphics, cellLeft + 1, cellTop + 1, cellLeft + CELL - 1,
                        cellTop + CELL - 1, on ? Palette.SELECTION : Palette.BORDER_BRIGHT);
            }
            graphics.item(all.get(index).icon(), cellLeft + 1, cellTop + 1);
        }
    }

    /** The hovered tab's own display name, for the tooltip; {@code null} off every button. */
    Component hoveredTabName() {
        List<ItemCatalogue.Tab> all = ItemCatalogue.tabs();
        return hoveredTab >= 0 && hoveredTab < all.size() ? all.get(hoveredTab).name() : null;
    }

    private void drawCell(GuiGraphicsExtractor graphics, ItemCatalogue.Entry entry,
                          int left, int top, boolean under) {
        Draw.rounded(graphics, left + 1, top + 1, left + CELL - 1, top + CELL - 1,
                under ? Palette.ROW_HOVER : Palette.CARD_FILL);
        if (under) {
            Draw.roundedOutline(graphics, left + 1, top + 1, left + CELL - 1, top + CELL - 1, Palette.BORDER_BRIGHT);
        }
        graphics.item(entry.stack(), left + 1, top + 1);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Lang.active().text("items.count", shown.size()));
    }

    /**
     * The user's picks, as the screen sees them: a left click gives, a right click enchants.
     */
    interface Handler {
        /** The user left-clicked {@code entry}. */
        void give(ItemCatalogue.Entry entry);

        /** The user right-clicked {@code entry}. */
        void enchant(ItemCatalogue.Entry entry);
    }
}
