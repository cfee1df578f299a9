/*
 * Shows the log as a panel section: a search field on top, a list of entries filled from the
 * host's snapshot, and a footer with follow and write buttons. The search callback and build share
 * one filter string, so typed text is kept when the section is rebuilt. filledFrom records which
 * snapshot log the list holds, which lets build and update tell a new snapshot apart from a
 * rebuild on the same one. tick rebuilds the subtitle only when the trigger or the kept count
 * changes, and the two buttons send payloads only when the channel can carry them.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.log.LogOptions;
import dev.torrato.hardcorecreative.net.LogPayloads;
import dev.torrato.hardcorecreative.permission.RankPermission;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The log: incoming entries, a search, follow, and write. */
final class LogSection implements PanelSection {

    /**
     * Widest a footer button gets; buildFooter narrows both buttons below this when the section is
     * narrow.
     */
    private static final int BUTTON_WIDTH = 56;

    /**
     * Null until the first build; append, update and the search callback skip their work while it
     * is null.
     */
    private LogListWidget list;
    /** The snapshot's log the list was filled from; entries that arrived live since then stay until another comes. */
    private List<LogEntry> filledFrom;
    private EditBox search;
    private GlassButton follow;
    /**
     * The last search text, passed to each new EditBox and list so it carries over a rebuild.
     */
    private String filter = "";

    /**
     * Cached subtitle. triggerFor is the key it was built for, as "trigger/keptCount", so the text
     * is rebuilt only when either part changes.
     */
    private Component trigger = Component.empty();
    private String triggerFor = "";
    /**
     * Horizontal bounds from the last build, which paint uses to frame the search row.
     */
    private int left;
    private int right;

    @Override
    public Component title() {
        return Lang.active().text("log.title");
    }

    @Override
    public Component detail() {
        return Lang.active().text("log.detail");
    }

    @Override
    public Component subtitle() {
        return trigger;
    }

    @Override
    public boolean visibleTo(PanelHost host) {
        return host.snapshot().can(RankPermission.VIEW_LOG);
    }

    @Override
    public void tick(PanelHost host) {
        LogOptions options = host.edited().log();
        // With disk logging off, the key is cleared. A real key always contains "/", so it can
        // never equal "" and the text is rebuilt once logging is back on.
        if (!host.edited().is(Setting.LOG_TO_DISK)) {
            triggerFor = "";
            trigger = Lang.active().text("log.nofile");
            return;
        }
        String said = options.trigger() + "/" + options.keptCount();
        if (!said.equals(triggerFor)) {
            triggerFor = said;
            // When every kind is kept, the short form is shown; otherwise it shows the kept count
            // out of all kinds, for example 2 of 5.
            trigger = options.keptCount() == LogEntry.Kind.values().length
                    ? Lang.active().text("log.file", options.trigger())
                    : Lang.active().text(
                            "log.filesome",
                            options.trigger(),
                            options.keptCount(),
                            LogEntry.Kind.values().length);
        }
    }

    @Override
    public void build(PanelHost host, PanelWindow window, int left, int top, int width, int height) {
        this.left = left;
        this.right = left + width;

        // The footer is a 16-pixel row at the bottom of the section.
        int footerTop = top + height - 16;
        buildSearch(host, window, left, top, width);

        // The list starts below the 14-pixel search row plus a 4-pixel gap, and leaves 4 pixels
        // above the footer. It is never shorter than 20 pixels, even when the section is smaller
        // than that.
        int listTop = top + 14 + 4;
        int listHeight = Math.max(20, footerTop - 4 - listTop);
        // The old list is kept so its entries can be carried into the new one.
        LogListWidget shown = list;
        list = new LogListWidget(left, listTop, width, listHeight, window.age());
        // The filter is set after the entries so a rebuilt list keeps the search typed before the
        // rebuild. A rebuild on the same snapshot keeps the entries that arrived live too.
        list.setEntries(shown != null && host.snapshot().log() == filledFrom ? shown.entries() : host.snapshot().log());
        filledFrom = host.snapshot().log();
        list.setFilter(filter);
        window.addWidget(list);

        buildFooter(host, window, left, footerTop, width);
    }

    /**
     * The field starts 4 pixels in and ends 12 pixels short of the right edge. Each change is
     * stored in filter and, once the list exists, applied to it at once.
     */
    private void buildSearch(PanelHost host, PanelWindow window, int left, int top, int width) {
        search = Fields.search(
                host.font(),
                left + 4,
                top,
                width - 16,
                Lang.active().text("log.search"),
                filter,
                value -> {
                    filter = value;
                    if (list != null) {
                        list.setFilter(value);
                    }
                });
        window.addWidget(search);
    }

    private void buildFooter(PanelHost host, PanelWindow window, int left, int footerTop, int width) {
        Lang lang = Lang.active();
        // Each button takes half the width minus the gap, capped at BUTTON_WIDTH and floored at
        // 26. For example, width 100 gives (100 - 4) / 2 = 48.
        int size = Math.min(BUTTON_WIDTH, Math.max(26, (width - 4) / 2));

        follow = new GlassButton(
                left, footerTop, size, 16, lang.text("log.follow"), GlassButton.Tone.ACCENT, true, this::toggleFollow);
        follow.setTooltip(List.of(lang.text("log.follow"), lang.text("log.follow.desc")));
        // The on state comes from the snapshot's following flag, not from the click; update sets
        // it again when the next snapshot arrives.
        follow.setOn(host.snapshot().following());
        window.addWidget(follow);

        GlassButton write = new GlassButton(
                left + size + 4,
                footerTop,
                size,
                16,
                lang.text("log.write"),
                GlassButton.Tone.NEUTRAL,
                false,
                LogSection::writeNow);
        write.setTooltip(List.of(lang.text("log.write"), lang.text("log.write.desc")));
        // Writing needs disk logging on in the draft; the button only checks this when the section
        // is built.
        write.active = host.edited().is(Setting.LOG_TO_DISK);
        window.addWidget(write);
    }

    private static void writeNow() {
        // If the server has not registered the channel, the click does nothing.
        if (ClientPlayNetworking.canSend(LogPayloads.Write.TYPE)) {
            ClientPlayNetworking.send(LogPayloads.Write.INSTANCE);
        }
    }

    private void toggleFollow() {
        if (ClientPlayNetworking.canSend(LogPayloads.Follow.TYPE)) {
            // Asks the server for the opposite of the shown state; before the button exists it
            // asks to follow.
            ClientPlayNetworking.send(new LogPayloads.Follow(follow == null || !follow.isOn()));
        }
    }

    @Override
    public void update(PanelHost host) {
        // An edit updates the window too, with the same snapshot.
        if (list != null && host.snapshot().log() != filledFrom) {
            filledFrom = host.snapshot().log();
            list.setEntries(filledFrom);
        }
        if (follow != null) {
            follow.setOn(host.snapshot().following());
        }
    }

    /** Adds one new entry to the list, if the list is built. */
    void append(LogEntry entry) {
        // Entries that arrive before the first build are not kept here.
        if (list != null) {
            list.append(entry);
        }
    }

    @Override
    public void paint(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        if (search != null) {
            // The frame spans the full section width and is 16 pixels high at the field's row; it
            // is highlighted while the field has focus.
            Fields.frame(graphics, left, search.getY(), right, 16, search.isFocused());
        }
    }
}
