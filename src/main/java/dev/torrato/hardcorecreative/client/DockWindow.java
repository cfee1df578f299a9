package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.ManagedPlayer;
import dev.torrato.hardcorecreative.net.PanelSyncPayload;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The always-on strip: a row of window tabs with a <b>Tidy</b> button at the
 * right that returns every window to the standard arrangement, and below it a
 * status line (who you are on the left; census, save state or read-only notice
 * on the right).
 */
final class DockWindow extends PanelWindow {

    /** How long the "Saved" flash lingers after a save. */
    private static final float SAVED_SECONDS = 2.0f;
    /** Window tabs: as wide as they read, never so wide the dock looks empty. */
    private static final int TAB_MIN = 44, TAB_MAX = 76;
    /**
     * Width of the square Tidy button, also the height the tab row reserves above the status line.
     */
    private static final int TIDY = 18;

    /**
     * Placeholders until the first update arrives; paint draws nothing visible from them before
     * then.
     */
    private Component identity = Component.empty();
    private Component census = Component.empty();
    private Component kind = Component.empty();
    private int censusColour = Palette.TEXT_DISABLED;
    /**
     * Cache key for the right-hand status width: compared by identity, so only a different
     * Component instance triggers a re-measure.
     */
    private Component measuredRight; private int rightWidth;
    private final Fit identityFit = new Fit(), statusFit = new Fit();
    private boolean dirty;
    private boolean editable = true;
    private float savedFor;

    DockWindow() {
        super(WindowId.DOCK);
    }

    @Override int minWidth() { return 226; }
    @Override int minHeight() { return 48; }

    @Override Component subtitle() { return kind; }

    @Override
    void build(PanelHost host) {
        // Clears the width cache on every rebuild, so the next paint measures the status text
        // again.
        measuredRight = null;
        // Tabs share the room left of the Tidy button; any that would run into
        // it are not shown.
        List<WindowId> ids = host.available();
        // Floor of one keeps the division below from dividing by zero when no windows are
        // available.
        int count = Math.max(1, ids.size());
        int room = contentWidth() - TIDY - 4 * count; // gaps
        // The floor is twenty below TAB_MIN, so tabs may shrink to 24 pixels before the loop
        // starts dropping them. With 226 content pixels and 5 tabs: room = 226 - 18 - 20 = 188,
        // and 188 / 5 = 37.
        int width = Math.min(TAB_MAX, Math.max(TAB_MIN - 20, room / count));
        int slot = 0;
        for (WindowId id : ids) {
            int left = contentLeft() + slot++ * (width + 4);
            // Later tabs only sit further right, so once one would overlap the Tidy button none of
            // the rest can fit either.
            if (left + width > contentRight() - TIDY) break;
            GlassButton tab = new GlassButton(left, contentTop() + 1, width, 18,
                id.title(), GlassButton.Tone.NEUTRAL, true, () -> host.toggle(id));
            tab.setOn(host.isOpen(id));
            addWidget(tab.asTab());
        }
        buildTidy(host);
    }

    private void buildTidy(PanelHost host) {
        Lang lang = Lang.active();
        GlassButton tidy = new GlassButton(
            contentRight() - TIDY, contentTop() + 1, TIDY, 18,
            lang.text("dock.tidy"), GlassButton.Tone.NEUTRAL, false,
            () -> { PanelLayout.resetWindows(); host.relayout(); });
        tidy.setTooltip(List.of(lang.text("dock.tidy"), lang.text("dock.tidy.desc")));
        tidy.setGlyph(DockWindow::drawTidyIcon);
        addWidget(tidy);
    }

    /** A 2x2 grid — the universal "tidy these" mark. */
    private static void drawTidyIcon(GuiGraphicsExtractor graphics,
            int left, int top, int right, int bottom, int colour) {
        // The two diagonal cells are taller than the other two by the gap, which gives the grid
        // its staggered look.
        int midX = (left + right) / 2, midY = (top + bottom) / 2, gap = 2;
        graphics.fill(left + 3, top + 4, midX - 1, midY, colour);
        graphics.fill(midX + 1, top + 4, right - 3, midY - gap, colour);
        graphics.fill(left + 3, midY + gap, midX - 1, bottom - 4, colour);
        graphics.fill(midX + 1, midY, right - 3, bottom - 4, colour);
    }

    @Override
    void tick(PanelHost host) {
        // Copied every tick so paint can read these without going back to the host each frame.
        dirty = host.dirty();
        editable = host.editable();
    }

    /** Rebuilds the status line from the newest snapshot. */
    void update(PanelHost host) {
        Lang lang = Lang.active();
        PanelSyncPayload snapshot = host.snapshot();

        // A blank owner name shows the no-owner text instead of an empty format argument.
        identity = lang.text("dock.identity",
            snapshot.ownerName().isBlank()
                ? lang.raw("dock.noowner")
                : lang.format("dock.owner", snapshot.ownerName()),
            lang.raw(snapshot.viewerRank().textKey()));
        // The port is appended only when it is positive, so a zero or negative port shows the kind
        // alone.
        kind = Component.literal(lang.raw(snapshot.serverKind().textKey())
            + (snapshot.lanPort() > 0 ? "  :" + snapshot.lanPort() : ""));

        int authorized = 0;
        int mismatched = 0;
        for (ManagedPlayer player : snapshot.players()) {
            if (player.authorized()) authorized++;
            if (player.mismatched()) mismatched++;
        }
        census = Component.literal(lang.format("dock.census", snapshot.players().size(), authorized)
            + (mismatched == 0 ? "" : "   " + lang.format(
                mismatched == 1 ? "dock.mismatch.one" : "dock.mismatch.many", mismatched)));
        // Any mismatch switches the whole census to the owner colour so it stands out.
        censusColour = mismatched == 0 ? Palette.TEXT_DISABLED : Palette.OWNER;
    }

    /** Starts the "Saved" flash. */
    void saved() {
        savedFor = SAVED_SECONDS;
    }

    /** A pending edit supersedes an old "Saved" flash. */
    void changed() {
        savedFor = 0;
    }

    @Override
    void paint(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        // Counts down by real elapsed time, so the flash lasts the same at any frame rate and
        // never drops below zero.
        savedFor = Math.max(0, savedFor - ClientTiming.deltaSeconds());
        int line = contentTop() + TIDY + 3;

        Component right = census;
        int colour = censusColour;
        // Priority order: read-only beats unsaved, unsaved beats the Saved flash, and the census
        // shows only when none of these apply.
        if (!editable) {
            right = Lang.active().text("dock.readonly");
            colour = Palette.DENIED;
        } else if (dirty) {
            right = Lang.active().text("dock.unsaved");
            colour = Palette.OWNER;
        } else if (savedFor > 0) {
            right = Lang.active().text("dock.saved");
            colour = Palette.AUTHORIZED;
        }
        if (measuredRight != right) { measuredRight = right; rightWidth = font.width(right); }
        // The right-hand status takes at most half the row; the identity line
        // gets whatever is left and is shortened first.
        int room = contentWidth();
        int allowance = Math.max(0, room / 2);
        if (rightWidth <= allowance) {
            graphics.text(font, right, contentRight() - rightWidth, line, colour);
            // The eight pixels are the gap kept between the status and the identity text.
            room -= rightWidth + 8;
        } else {
            graphics.text(font, statusFit.to(font, right, allowance),
                contentRight() - statusFit.width(), line, colour);
            room -= allowance + 8;
        }
        // Clamped to zero because a very long status can leave room negative.
        graphics.text(font, identityFit.to(font, identity, Math.max(0, room)), contentLeft(), line, Palette.MUTED);
    }
}
