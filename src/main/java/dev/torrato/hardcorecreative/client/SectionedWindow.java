package dev.torrato.hardcorecreative.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A window that runs a row of {@link PanelSection}s, with a tab strip above the body when more than
 * one of them takes a tab. The strip spends one row of the window's own content area.
 */
abstract class SectionedWindow extends PanelWindow {
    /** Height of the strip row, the gap below it included. */
    private static final int STRIP = 22;

    /** Widest a tab gets. */
    private static final int TAB_MAX = 76;

    private final List<PanelSection> all;
    /** {@link #all} after {@link PanelSection#visibleTo}: what this window actually runs. */
    private final List<PanelSection> shown = new ArrayList<>();

    /** Index in {@link #shown}. Stays put across rebuilds. */
    private int index;
    private int stripLeft;
    private int stripRight;
    private int stripTop;

    /** A section asked for before it was shown; applied at the next build. */
    private PanelSection pending;

    /** A position asked for before anything was shown; applied at the next build. */
    private int pendingAt = -1;

    private PanelHost host;

    SectionedWindow(WindowId id, PanelSection... sections) {
        super(id);
        all = List.of(sections);
    }

    /** The section showing right now, or null when nothing is shown. */
    final PanelSection showing() {
        // Null when no section passed visibleTo at the last build, or before the first build.
        return index >= 0 && index < shown.size() ? shown.get(index) : null;
    }

    /** Selects by position in the shown sections, clamped to the ones there are. */
    final void showAt(int wanted) {
        // Without a build there is nothing to clamp against, so the raw position is kept and
        // clamped at the next build.
        if (shown.isEmpty()) {
            // Held back until the next build.
            pendingAt = wanted;
            return;
        }
        int at = Math.clamp(wanted, 0, shown.size() - 1);
        pending = null;
        pendingAt = -1;
        turnTo(at);
    }

    /** Selects by identity; a section that is not shown yet is held for the next build. */
    final void show(PanelSection wanted) {
        int at = shown.indexOf(wanted);
        if (at < 0) {
            pending = wanted;
            return;
        }
        pending = null;
        turnTo(at);
    }

    /** Switches to a shown section and relayouts; does nothing when it is already showing. */
    private void turnTo(int wanted) {
        // Selecting the section already showing costs no relayout.
        if (wanted == index) {
            return;
        }
        index = wanted;
        if (host != null) {
            host.relayout();
        }
    }

    @Override
    Component subtitle() {
        PanelSection section = showing();
        return section == null ? null : section.subtitle();
    }

    @Override
    final void build(PanelHost host) {
        this.host = host;
        shown.clear();
        for (PanelSection section : all) {
            if (section.visibleTo(host)) {
                shown.add(section);
            }
        }
        if (shown.isEmpty()) {
            return;
        }
        // A pending section that is still not shown is dropped, not kept for later.
        if (pending != null) {
            int at = shown.indexOf(pending);
            pending = null;
            if (at >= 0) {
                index = at;
            }
        }
        // A pending position is applied after a pending section, so when both are set the position
        // wins.
        if (pendingAt >= 0) {
            index = pendingAt;
            pendingAt = -1;
        }
        // Sections can drop out between builds, so an index left from before is pulled back into
        // range.
        index = Math.clamp(index, 0, shown.size() - 1);

        int top = contentTop() + 4;
        if (hasStrip()) {
            buildStrip(top);
            top += STRIP;
        }
        showing().build(host, this, contentLeft(), top, contentWidth(), Math.max(20, bottom() - 4 - top));
    }

    /** Indices in {@link #shown} whose sections take a tab. */
    private List<Integer> tabbed() {
        List<Integer> at = new ArrayList<>(shown.size());
        for (int index = 0; index < shown.size(); index++) {
            if (shown.get(index).inStrip()) {
                at.add(index);
            }
        }
        return at;
    }

    // A single tab gets no strip: there is nothing to switch to.
    private boolean hasStrip() {
        return tabbed().size() > 1;
    }

    private void buildStrip(int top) {
        List<Integer> tabs = tabbed();
        int count = tabs.size();

        // Each tab is an equal share of the width, between 24 and TAB_MAX; at least one tab is
        // needed, and hasStrip ensures two.
        int width = Math.min(TAB_MAX, Math.max(24, contentWidth() / count));
        stripLeft = contentLeft();
        stripTop = top;
        stripRight = stripLeft;
        for (int position = 0; position < count; position++) {
            int left = contentLeft() + position * width;
            // A window too narrow for every tab shows fewer.
            if (left + width > contentRight() + 1) {
                break;
            }
            int at = tabs.get(position);
            PanelSection section = shown.get(at);
            GlassButton button = new GlassButton(
                    left, top, width, 18, section.title(), GlassButton.Tone.NEUTRAL, true, () -> turnTo(at));
            if (section.detail() != null) {
                button.setTooltip(List.of(section.title(), section.detail()));
            }
            button.setOn(at == index);
            addWidget(button.asTab());
            stripRight = left + width;
        }
    }

    @Override
    final void paint(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        // stripRight equals stripLeft when not even one tab fitted, and then no card is drawn.
        if (hasStrip() && stripRight > stripLeft) {
            // One card behind the whole strip.
            Draw.rounded(
                    graphics,
                    stripLeft - 1,
                    stripTop - 1,
                    stripRight + 1,
                    stripTop + 18 + 1,
                    Palette.CARD_FILL);
            Draw.roundedOutline(
                    graphics,
                    stripLeft - 1,
                    stripTop - 1,
                    stripRight + 1,
                    stripTop + 18 + 1,
                    Palette.CARD_BORDER);
        }
        PanelSection section = showing();
        if (section != null) {
            section.paint(graphics, font, mouseX, mouseY);
        }
    }

    @Override
    final void tick(PanelHost host) {
        PanelSection section = showing();
        if (section != null) {
            section.tick(host);
        }
    }

    /** Updates every section, shown or not, so one that comes back later is current. */
    void update(PanelHost host) {
        this.host = host;
        for (PanelSection section : all) {
            section.update(host);
        }
    }

    @Override
    Spot spot(String region) {
        if ("tabs".equals(region)) {
            return hasStrip() ? Spot.of(contentLeft(), contentTop() + 4, contentWidth(), 18) : Spot.NOWHERE;
        }
        PanelSection section = showing();
        Spot own = section == null ? Spot.NOWHERE : section.spot(region);
        // The section's own regions come first; the window-level body and the fallback apply only
        // to regions it does not claim.
        if (own.real()) {
            return own;
        }
        if ("body".equals(region) && hasStrip()) {
            // Under a strip, the body is the area below it.
            int top = contentTop() + 4 + STRIP;
            return Spot.of(contentLeft(), top, contentWidth(), Math.max(0, bottom() - 4 - top));
        }
        return super.spot(region);
    }

    /** Clicks go to the showing section. */
    @Override
    final boolean click(double mouseX, double mouseY) {
        PanelSection section = showing();
        return section != null && section.click(mouseX, mouseY);
    }

    @Override
    final boolean key(int keyCode) {
        PanelSection section = showing();
        return section != null && section.key(keyCode);
    }
}
