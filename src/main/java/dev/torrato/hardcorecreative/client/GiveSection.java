/*
 * Builds the give tab: a search box that filters an item grid, a footer with a back button, an
 * optional count stepper and a scope toggle, and a hint line under the grid. build lays these out
 * inside the given rectangle and keeps the same grid across rebuilds, while update refreshes the
 * recipient subtitle from the host. Grid clicks reach send through Wiring, which reads the current
 * count, the host's everyone flag and its marked players to build a PlayerActionPayload. The count
 * is shared by the stepper buttons and typed edits, and rewrite uses the rewriting flag so its own
 * writes to the box are handled once.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.Gift;
import dev.torrato.hardcorecreative.net.ManagedPlayer;
import dev.torrato.hardcorecreative.net.PlayerActionPayload;
import dev.torrato.hardcorecreative.permission.RankPermission;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** The give tab: a searchable grid of items and the controls to send them. */
final class GiveSection implements PanelSection {
    private static final int BUTTON_WIDTH = 62;
    private static final int STEP_WIDTH = 13;
    private static final int COUNT_WIDTH = 26;
    /**
     * Footer width of the minus button, count box and plus button with their 4-pixel gaps: 13 + 4
     * + 26 + 4 + 13 = 60.
     */
    private static final int STEPPER_ROOM = STEP_WIDTH + 4 + COUNT_WIDTH + 4 + STEP_WIDTH;

    private final Runnable showPeople;
    /** Keeps the live hint from re-measuring the same name every frame. */
    private final Fit hintFit = new Fit();

    private ItemGridWidget grid;
    private EditBox search;
    /**
     * Kept between builds and passed to each new search box and to the grid, so a rebuild starts
     * from what was last typed.
     */
    private String filter = "";
    /**
     * How many items each send carries; typed and step keep it between 1 and Gift.MAX_COUNT.
     */
    private int count = 1;
    private EditBox countBox;
    /** True while the count box is being rewritten, so one edit is not read twice. */
    private boolean rewriting;
    private PanelHost host;
    private Component recipient = Component.empty();

    /** What the live line last described, so it is only built again when it changes. */
    private ItemCatalogue.Entry described;
    /**
     * Starts at -1, which count never equals since count is at least 1, so the first hovered entry
     * always builds its hint.
     */
    private int hintCount = -1;
    private Component hint = Component.empty();

    private int left;
    private int top;
    private int right;
    private int bottom;

    GiveSection(Runnable showPeople) {
        this.showPeople = showPeople;
    }

    @Override
    public Component title() {
        return Lang.active().text("give.title");
    }

    @Override
    public Component detail() {
        return Lang.active().text("give.detail");
    }

    @Override
    public Component subtitle() {
        return recipient;
    }

    @Override
    public boolean visibleTo(PanelHost host) {
        return host.snapshot().can(RankPermission.MANAGE_PLAYERS);
    }

    @Override
    public boolean inStrip() {
        return false;
    }

    @Override
    public Spot spot(String name) {
        // Only "grid" names a place: the whole section rectangle, with its height clamped at zero;
        // any other name gives Spot.NOWHERE.
        return "grid".equals(name) ? Spot.of(left, top, right - left, Math.max(0, bottom - top)) : Spot.NOWHERE;
    }

    @Override
    public void build(PanelHost host, PanelWindow window, int left, int top, int width, int height) {
        this.host = host;
        update(host);
        this.left = left;
        this.top = top;
        this.right = left + width;
        this.bottom = top + height;

        // The box is inset 4 pixels and 16 narrower than the section, while paint frames it across
        // the full width.
        search = Fields.search(host.font(), left + 4, top, width - 16, Lang.active().text("items.search"),
                filter, value -> {
            filter = value;
            if (grid != null) {
                grid.setFilter(value);
            }
        });
        window.addWidget(search);

        // Layout runs bottom up: the hint takes the last 9 pixels, the 16-pixel footer sits 4
        // above it, and the grid fills the space between the 14-pixel search row plus 4 and the
        // footer less 4, never under 20 pixels. Example: top 0, height 200 gives hintY 191,
        // footerY 171, gridTop 18 and a grid 149 tall.
        int hintY = bottom - 9;
        int footerY = hintY - 4 - 16;
        int gridTop = top + 14 + 4;
        buildGrid(window, gridTop, Math.max(20, footerY - 4 - gridTop));
        buildFooter(host, window, footerY);
    }

    private void buildGrid(PanelWindow window, int gridTop, int gridHeight) {
        int gridWidth = right - left;
        // The grid is created once; later builds only move and resize it, so the same widget and
        // whatever it holds carry over, and window.age() is read only at creation.
        if (grid == null) {
            grid = new ItemGridWidget(left, gridTop, gridWidth, gridHeight, window.age(), new Wiring());
        } else {
            grid.setPosition(left, gridTop);
            grid.setSize(gridWidth, gridHeight);
        }
        // Reapplied on each build so the grid matches the text in the new search box.
        grid.setFilter(filter);
        window.addWidget(grid);
    }

    private void buildFooter(PanelHost host, PanelWindow window, int footerY) {
        Lang lang = Lang.active();
        int footerRoom = right - left;
        // The stepper appears only when the section is at least 120 wide; back and scope split
        // what is left, each 30 to 62 pixels. Example: width 200 leaves 200 - 68 = 132 and sides
        // of min(62, 66) = 62; width 100 skips the stepper, leaves 96 and sides of 48.
        boolean room = footerRoom >= 120;
        int free = footerRoom - (room ? STEPPER_ROOM + 8 : 4);
        int sideWidth = Math.min(BUTTON_WIDTH, Math.max(30, free / 2));
        window.addWidget(new GlassButton(left, footerY, sideWidth, 16, lang.text("common.back"),
                GlassButton.Tone.NEUTRAL, false, showPeople::run));

        if (room) {
            buildStepper(host, window, left + sideWidth + 4, footerY, lang);
        } else {
            // With no count box, rewrite does nothing and count keeps its last value.
            countBox = null;
        }

        // The toggle flips the host's everyone flag and takes the warning tone while it is set.
        GlassButton scope = new GlassButton(right - sideWidth, footerY, sideWidth, 16,
                lang.text(host.everyone() ? "items.scope.all" : "items.scope.one"),
                host.everyone() ? GlassButton.Tone.WARNING : GlassButton.Tone.NEUTRAL, true,
                () -> host.setEveryone(!host.everyone()));
        scope.setOn(host.everyone());
        scope.setTooltip(List.of(lang.text("items.scope"), lang.text("items.scope.desc")));
        window.addWidget(scope);
    }

    private void buildStepper(PanelHost host, PanelWindow window, int x, int footerY, Lang lang) {
        GlassButton less = new GlassButton(x, footerY, STEP_WIDTH, 16, Component.literal("-"),
                GlassButton.Tone.NEUTRAL, false, () -> step(host, -1));
        less.setTooltip(List.of(lang.text("items.count.less")));
        window.addWidget(less);
        int counterX = x + STEP_WIDTH + 4;
        // Sits inside the 26-pixel counter slot; three characters allow up to 999, which typed
        // then clamps.
        countBox = Fields.text(host.font(), counterX + 4, footerY + 1 + 1, COUNT_WIDTH - 4, lang.text("items.count.title"),
                String.valueOf(count), true, 3, this::typed);
        window.addWidget(countBox);
        GlassButton more = new GlassButton(counterX + COUNT_WIDTH + 4, footerY, STEP_WIDTH, 16,
                Component.literal("+"), GlassButton.Tone.NEUTRAL, false, () -> step(host, 1));
        more.setTooltip(List.of(lang.text("items.count.more")));
        window.addWidget(more);
    }

    /** Keeps only the digits of {@code text}. */
    private static String digits(String text) {
        StringBuilder kept = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                kept.append(c);
            }
        }
        return kept.toString();
    }

    /**
     * Reads what was typed into the count box, and drops any character that is not a
     * digit.
     *
     * <p>The report is ignored while the box is being rewritten from here, so the rewrite
     * is not read as a new edit.</p>
     */
    private void typed(String text) {
        if (rewriting) {
            return;
        }
        // Text with any non-digit is written back stripped, and rewrite calls typed again with the
        // clean text, which passes this check. Example: "1a2" becomes "12" and count is then
        // parsed from 12.
        String kept = digits(text == null ? "" : text);
        if (!kept.equals(text)) {
            rewrite(kept);
            return;
        }
        // An emptied box counts as 1 but stays blank, so the user can keep typing.
        if (kept.isEmpty()) {
            count = 1;
            return;
        }
        // Out-of-range values are clamped; if parsing fails the previous count is kept, clamped.
        try {
            count = Math.clamp(Integer.parseInt(kept), 1, Gift.MAX_COUNT);
        } catch (NumberFormatException ignored) {
            count = Math.clamp(count, 1, Gift.MAX_COUNT);
        }
    }

    /** Writes {@code text} into the count box without reading it back as a second edit. */
    private void rewrite(String text) {
        if (countBox == null) {
            return;
        }
        // The flag covers only setValue, whose responder call re-enters typed; typed is then
        // called once with the flag cleared, so the new text is read exactly once.
        rewriting = true;
        countBox.setValue(text);
        rewriting = false;
        typed(text);
    }

    private void step(PanelHost host, int direction) {
        // Stepping doubles or halves: 5 goes to 10 or 2, and halving 1 gives 0, which clamps back
        // to 1.
        int next = direction > 0 ? count * 2 : count / 2;
        count = Math.clamp(next, 1, Gift.MAX_COUNT);
        rewrite(String.valueOf(count));
    }

    @Override
    public void update(PanelHost host) {
        this.host = host;
        ManagedPlayer target = host.selected();
        // In everyone mode the subtitle counts the online players in the host snapshot; otherwise
        // it names the selected player or says nobody is chosen.
        if (host.everyone()) {
            int online = 0;
            for (ManagedPlayer player : host.snapshot().players()) {
                if (player.online()) {
                    online++;
                }
            }
            recipient = Lang.active().text("items.everyone", online);
        } else {
            recipient = target == null ? Lang.active().text("items.nobody") : Component.literal(target.name());
        }
    }

    private void giveNow(ItemCatalogue.Entry entry) {
        send(entry, false);
    }

    private void enchant(ItemCatalogue.Entry entry) {
        // Only an enchantable stack is sent as a giving request; any other stack goes the same way
        // as giveNow.
        send(entry, ItemCatalogue.enchantable(entry.stack()));
    }

    /** Sends a gift, or a giving request when {@code asNewContainer} is set. */
    private void send(ItemCatalogue.Entry entry, boolean asNewContainer) {
        // Nothing is sent before build or update has stored a host, or when the server cannot
        // receive this payload type.
        if (host == null || !ClientPlayNetworking.canSend(PlayerActionPayload.TYPE)) {
            return;
        }
        UUID recipient = recipientUuid();
        if (recipient == null) {
            return;
        }
        boolean everyone = host.everyone();
        Gift gift = new Gift(entry.id(), count, List.of());
        PlayerActionPayload message = asNewContainer
                ? PlayerActionPayload.giving(recipient, entry.id(), count, everyone)
                : new PlayerActionPayload(recipient, gift, everyone);
        // Marked players ride along as extra recipients only on a one-player send; an everyone
        // send leaves them out.
        if (!everyone && !host.marked().isEmpty()) {
            message = message.withAlso(List.copyOf(host.marked()));
        }
        ClientPlayNetworking.send(message);
    }

    /**
     * Who a gift is for.
     *
     * <p>{@code null} sends nothing at all. To everyone it is the selected player, or the
     * local player when none is selected; to one player it is only an online selected
     * player, and the hint row explains why nothing happened otherwise.</p>
     */
    private UUID recipientUuid() {
        ManagedPlayer target = host.selected();
        if (host.everyone()) {
            return target != null ? target.uuid() : selfUuid();
        }
        return target != null && target.online() ? target.uuid() : null;
    }

    private static UUID selfUuid() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? null : player.getUUID();
    }

    @Override
    public void paint(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        if (search != null) {
            // The frame spans the full section width, wider than the inset search box, and is 16
            // high.
            Fields.frame(graphics, left, search.getY(), right, 16, search.isFocused());
        }
        Component hint = hintFor();
        // Drawn on the 9-pixel row that build reserved at the bottom, trimmed to the section
        // width.
        graphics.text(font, hintFit.to(font, hint, right - left), left, bottom - 9, hintColour(hint));
    }

    /**
     * What the line under the grid says; the item description is only rebuilt when the
     * hovered entry or the count changes.
     */
    private Component hintFor() {
        Lang lang = Lang.active();
        // The targeting notices come first because a one-player send needs an online selected
        // player, and they hide any hover text.
        if (host != null && !host.everyone()) {
            ManagedPlayer target = host.selected();
            if (target == null) {
                return lang.text("items.hint.notarget");
            }
            if (!target.online()) {
                return lang.text("items.hint.offline");
            }
        }
        Component category = grid == null ? null : grid.hoveredTabName();
        if (category != null) {
            return category;
        }
        ItemCatalogue.Entry entry = grid == null ? null : grid.hovered();
        if (entry == null) {
            // Clearing both makes the next hovered entry rebuild its text, even when it is the one
            // last described.
            described = null;
            hintCount = -1;
            return grid != null && grid.searchingEverywhere() ? lang.text("items.searchall")
                    : lang.text("items.hint");
        }
        // Entries are compared by reference; a new entry or a changed count rebuilds the text,
        // otherwise the cached hint is reused each frame.
        if (entry != described || hintCount != count) {
            described = entry;
            hintCount = count;
            String name = entry.stack().getHoverName().getString();
            hint = ItemCatalogue.enchantable(entry.stack())
                    ? lang.text("items.hint.enchant", count, name)
                    : lang.text("items.hint.give", count, name);
        }
        return hint;
    }

    /** The denied colour for the notices that ask for an action first, muted for the rest. */
    private int hintColour(Component hint) {
        Lang lang = Lang.active();
        return hint == lang.text("items.hint.notarget") || hint == lang.text("items.hint.offline")
                ? Palette.DENIED : Palette.MUTED;
    }

    /** Forwards the grid's click choices to this section's send methods. */
    private final class Wiring implements ItemGridWidget.Handler {
        @Override
        public void give(ItemCatalogue.Entry entry) {
            giveNow(entry);
        }

        @Override
        public void enchant(ItemCatalogue.Entry entry) {
            GiveSection.this.enchant(entry);
        }
    }
}
