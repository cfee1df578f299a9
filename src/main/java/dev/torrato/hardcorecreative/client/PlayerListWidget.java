package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.ManagedPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * The player list: a row per player with an online dot, their head and a rank badge. Rows hover,
 * select and slide in with a short stagger, and the content scrolls behind a scissor.
 *
 * <p>Selection is handed back through {@code onSelect}. Holding a row marks that player; a click
 * selects it.
 */
final class PlayerListWidget extends AbstractWidget {
    /** Stripe on the selected row. */
    private static final int SELECTION_BAR = 2;

    /**
     * Width of the stripe drawn while a row is being held, beside the selection stripe.
     */
    private static final int BUILD_BAR = 2;

    /** Side of the online dot drawn before a row's head. */
    private static final int DOT = 3;

    /** Rendered face edge, sized for small text beside it. */
    private static final int HEAD = 16;

    private static final int SCROLLBAR_WIDTH = 3;

    /** Half-life of the hover glide. */
    private static final float HOVER_HALF_LIFE = 0.05f;

    /** Half-life of the selection glide. */
    private static final float SELECT_HALF_LIFE = 0.07f;

    /** How far a row slides in from the left on entrance. */
    private static final int ENTRANCE_SLIDE = 14;

    private final Consumer<ManagedPlayer> onSelect;
    /** Marks are the active view's to keep and hand back; the list only draws them. */
    private final Predicate<UUID> isMarked;

    private final Consumer<ManagedPlayer> onMark;

    private final Hold hold = new Hold();

    /** Every row the server listed, with its head; the filter picks from these. */
    private final List<Row> all = new ArrayList<>();

    /** What is on screen: {@link #all} after the filter. Scroll and hover track THIS list. */
    private final List<Row> visible = new ArrayList<>();

    private final Pane pane;

    private final Fit emptyFit = new Fit();

    private final Fit emptyHintFit = new Fit();

    /** Offered when the list is empty, or the filter has caught nobody. */
    private Component noMatchHint = Component.empty();

    private String filter = "";
    private UUID selected;
    /** Time since the entrance started, driving the stagger. */
    private float elapsed;
    private boolean populated;

    PlayerListWidget(
            int x,
            int y,
            int width,
            int height,
            float bodyAge,
            Consumer<ManagedPlayer> onSelect,
            Predicate<UUID> isMarked,
            Consumer<ManagedPlayer> onMark) {
        super(x, y, width, height, Lang.active().text("window.players"));
        this.onSelect = onSelect;
        this.isMarked = isMarked;
        this.onMark = onMark;
        this.pane = new Pane(bodyAge);
        this.elapsed = bodyAge;
    }

    /** Replaces the rows, carrying over hover glide so a refresh does not snap. */
    void setPlayers(List<ManagedPlayer> players) {
        Font font = ClientTiming.font();
        // Only a change in the number of players replays the entrance; a roster that churned in
        // place keeps it still.
        boolean changed = populated && players.size() != all.size();
        // Rows are keyed by UUID so a refresh can carry each player's glide values over to the new
        // Row.
        Map<UUID, Row> previous = new HashMap<>();
        for (Row row : all) {
            previous.put(row.player.uuid(), row);
        }
        all.clear();
        for (ManagedPlayer player : players) {
            Row row = new Row(player, font);
            Row carried = previous.get(player.uuid());
            if (carried != null) {
                row.hover = carried.hover;
                row.chosen = carried.chosen;
            }
            all.add(row);
        }
        applyFilter();
        populated = true;
        if (changed) {
            // Replays the entrance stagger from its first row.
            elapsed = 0.0f;
        }
    }

    /**
     * Narrows the rows by name and rank as you type. The full set is kept, so emptying the field
     * restores it without asking the server again.
     */
    void setFilter(String filter) {
        this.filter = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        applyFilter();
        // Every keystroke replays the entrance over the rows that now match.
        elapsed = 0.0f;
        // A fresh catch starts at its top: carrying a scroll from a longer list strands it past the
        // end of the one there is now.
        pane.snapTo(0, maxScroll());
    }

    private void applyFilter() {
        visible.clear();
        for (Row row : all) {
            // An empty filter shows every row; otherwise a substring match on the name and the
            // rank label.
            if (filter.isEmpty() || row.searchKey.contains(filter)) {
                visible.add(row);
            }
        }
        noMatchHint = all.isEmpty()
                ? Lang.active().text("players.empty.hint")
                : Lang.active().text("players.nomatch.hint", all.size());
        // A shorter list can leave the scroll past its new end, so the scroll is clamped at once.
        clampScroll();
    }

    /** The player the controller selected, when still in the list. */
    ManagedPlayer selected() {
        for (Row row : all) {
            if (row.player.uuid().equals(selected)) {
                return row.player;
            }
        }
        return null;
    }

    /**
     * Selects exactly one target. On a change every row but the one being left drops its selection
     * glide at once.
     */
    void select(UUID uuid) {
        // A UUID that matches no row still becomes the selection; no row will draw as selected.
        if (!Objects.equals(uuid, selected)) {
            for (Row row : all) {
                // The row being left keeps its glide so it fades out; every other row drops its
                // glide straight to 0.
                if (!row.player.uuid().equals(selected)) {
                    row.chosen = 0;
                }
            }
        }
        selected = uuid;
    }

    /** Every player the server listed, whatever the filter shows of them. */
    int total() {
        return all.size();
    }

    private int contentHeight() {
        // Each row is ROW_HEIGHT, 20 pixels, high; rowAt and the draw loop rely on the same height.
        return visible.size() * Palette.ROW_HEIGHT;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - getHeight());
    }

    private void clampScroll() {
        pane.clamp(maxScroll());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A list that fits on screen passes scrolling on to others.
        if (!isMouseOver(mouseX, mouseY) || maxScroll() == 0) {
            return false;
        }
        // One wheel notch moves 40 pixels, two rows; a positive scrollY scrolls up.
        pane.by(-scrollY * Pane.STEP, maxScroll());
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // A press only starts a hold; selecting waits for the release, and marking waits for the
        // hold to complete.
        hold.press(rowAt(event.y()), event.x(), event.y());
    }

    @Override
    public void onRelease(MouseButtonEvent event) {
        int index = hold.release();
        // A release only selects when the pointer still sits on the row where the press began, so
        // dragging off a row cancels it.
        if (index >= 0 && index < visible.size() && index == rowAt(event.y())) {
            ManagedPlayer player = visible.get(index).player;
            select(player.uuid());
            onSelect.accept(player);
        }
        super.onRelease(event);
    }

    /** The row under this y, or -1. Accounts for the scroll, so picking matches the glass. */
    private int rowAt(double mouseY) {
        // With 30 pixels scrolled, a click 15 below the top lands on row (15 + 30) / 20 = 2. The
        // mouseY check matters because casting to int rounds toward zero, so a point just above
        // the top would still give 0.
        int index = (int) ((mouseY - getY() + pane.scroll()) / Palette.ROW_HEIGHT);
        return mouseY >= getY() && index >= 0 && index < visible.size() ? index : -1;
    }

    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Font font = ClientTiming.font();
        int left = getX();
        int right = left + getWidth();
        int top = getY();
        int bottom = top + getHeight();
        boolean pointerInside = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;

        // The hold is advanced on each frame, so a completed hold marks the player even while the
        // mouse does not move.
        if (hold.advance(mouseX, mouseY)) {
            int held = hold.index();
            if (held >= 0 && held < visible.size()) {
                onMark.accept(visible.get(held).player);
            }
        }
        pane.advance(pointerInside);

        Draw.windowSheer(graphics, left, top, right, bottom, pane.appear());

        // The empty state returns early, so the entrance clock does not run and the stagger starts
        // fresh once rows appear.
        if (visible.isEmpty()) {
            // Two answers, because "nobody is here" and "nobody matches" are different situations.
            int centre = left + getWidth() / 2;
            int middle = top + getHeight() / 2 - 9;
            int room = getWidth() - 16;
            Draw.centred(
                    graphics,
                    font,
                    emptyFit,
                    Lang.active().text(all.isEmpty() ? "players.empty" : "players.nomatch"),
                    centre,
                    room,
                    middle,
                    Palette.MUTED);
            Draw.centred(
                    graphics,
                    font,
                    emptyHintFit,
                    noMatchHint,
                    centre,
                    room,
                    middle + 9 + 2,
                    Palette.TEXT_DISABLED);
            return;
        }

        elapsed += ClientTiming.deltaSeconds();
        int scrolled = pane.offset();
        graphics.enableScissor(left + 1, top + 2, right - 1, bottom - 1);
        // Only the rows in view are drawn; the 2 extra rows cover rows cut off at the top and
        // bottom edges.
        int first = Math.max(0, scrolled / Palette.ROW_HEIGHT);
        int last = Math.min(visible.size(), first + getHeight() / Palette.ROW_HEIGHT + 2);
        for (int i = first; i < last; i++) {
            Row row = visible.get(i);
            int rowTop = top + i * Palette.ROW_HEIGHT - scrolled;
            boolean rowSelected = row.player.uuid().equals(selected);
            boolean rowHovered = pointerInside && mouseY >= rowTop && mouseY < rowTop + Palette.ROW_HEIGHT;
            int slide = Math.round((1.0f - Draw.stagger(elapsed, i)) * ENTRANCE_SLIDE);
            row.hover = Draw.ease(row.hover, rowHovered ? 1.0f : 0.0f, HOVER_HALF_LIFE);
            row.chosen = Draw.ease(row.chosen, rowSelected ? 1.0f : 0.0f, SELECT_HALF_LIFE);
            row.marked = isMarked.test(row.player.uuid());
            // Only the row under the current hold shows its hold progress.
            row.holding = i == hold.index() ? hold.progress() : 0;
            row.draw(graphics, font, left + slide, right - SCROLLBAR_WIDTH, rowTop, top, bottom, i);
        }
        graphics.disableScissor();

        Draw.scrollbar(graphics, right, top, bottom, SCROLLBAR_WIDTH, pane.scroll(), contentHeight(), pane.bar());
    }

    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }

    private static final class Row {
        private final ManagedPlayer player;
        private final ItemStack head;
        private final Component name;
        private final Component rank;
        private final int rankColour;
        /** One string a filter can match, fixed at build: name and rank, lowered. */
        private final String searchKey;

        private final Fit nameFit = new Fit();
        private final Fit rankFit = new Fit();
        private float hover;
        private float chosen;

        private boolean marked;
        private float holding;

        private Row(ManagedPlayer player, Font font) {
            this.player = player;
            this.head = headOf(player);
            this.name = Component.literal(player.name());
            this.rank = Lang.active().text(player.rank().badgeKey());
            this.rankColour = Palette.semantic(player.rank().argb());
            this.searchKey = (player.name() + ' ' + player.rank().label()).toLowerCase(Locale.ROOT);
        }

        /** A player head carrying the player's unresolved profile, so it shows their skin. */
        private static ItemStack headOf(ManagedPlayer player) {
            ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
            stack.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved(player.uuid()));
            return stack;
        }

        private void draw(
                GuiGraphicsExtractor graphics,
                Font font,
                int left,
                int right,
                int top,
                int clipTop,
                int clipBottom,
                int index) {
            int bottom = top + Palette.ROW_HEIGHT;
            // Odd rows get the alternate stripe. The index is the position in the filtered list,
            // so the stripes shift as the filter changes.
            if ((index & 1) == 1) {
                graphics.fill(left + 1, top, right, bottom, Palette.ROW_ALT);
            }
            if (hover > 0.01f) {
                graphics.fill(left + 1, top, right, bottom, Draw.withAlpha(Palette.ROW_HOVER, hover));
            }
            if (chosen > 0.01f) {
                graphics.fill(left + 1, top, right, bottom, Draw.withAlpha(Palette.ROW_SELECTED, chosen));
                // Grows from the centre.
                int grown = Math.round(Palette.ROW_HEIGHT * chosen);
                graphics.fill(
                        left + 1,
                        top + (Palette.ROW_HEIGHT - grown) / 2,
                        left + 1 + SELECTION_BAR,
                        top + (Palette.ROW_HEIGHT + grown) / 2,
                        Palette.SELECTION);
            }
            Mark.draw(graphics, left + 1, right, top, bottom, holding, marked);

            int textTop = top + 6;

            int dotTop = top + (Palette.ROW_HEIGHT - DOT) / 2;
            int dotLeft = left + 8;
            graphics.fill(
                    dotLeft,
                    dotTop,
                    dotLeft + DOT,
                    dotTop + DOT,
                    player.online() ? Palette.AUTHORIZED : Palette.TEXT_DISABLED);

            // The badge takes at most a third of the row, so a long name keeps most of the room.
            int headLeft = dotLeft + DOT + 4;
            int nameLeft = headLeft + HEAD + 4;
            // The head is drawn only when the whole row is within the clip bounds, so a partly
            // visible row shows no head.
            if (top >= clipTop && bottom <= clipBottom) {
                graphics.item(head, headLeft, top + (Palette.ROW_HEIGHT - HEAD) / 2);
            }
            // A mismatched player gets an owner-coloured edge on the right.
            if (player.mismatched()) {
                graphics.fill(
                        right - 2,
                        top + 2,
                        right,
                        bottom - 2,
                        Palette.OWNER);
            }

            int chipRight = right - 8;
            // The badge gets a third of the space between the name and the chip edge, and at least
            // 20 pixels; the name takes what is left.
            int maxChip = Math.max(20, (chipRight - nameLeft) / 3);
            int chipLeft = Draw.valueChip(graphics, font, rankFit, rank, chipRight, chipRight - maxChip, top + 4, bottom - 4, rankColour);
            graphics.text(
                    font,
                    nameFit.to(font, name, chipLeft - 4 - nameLeft),
                    nameLeft,
                    textTop,
                    player.online() ? Palette.FOREGROUND : Palette.MUTED);
        }
    }
}
