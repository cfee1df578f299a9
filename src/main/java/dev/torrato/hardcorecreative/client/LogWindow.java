/*
 * Shows the operation log in a filterable list, with Follow and Write buttons and, for those who
 * may edit, a button that cycles the log policy. build lays out the search field, the list and the
 * footer, and the filter text is kept in a field so it survives rebuilds. tick keeps the subtitle
 * in step with the edited settings: "No file" while logging to disk is off, otherwise the trigger
 * text. update replaces the list's entries and Follow's state from the snapshot, and append adds
 * single entries between updates.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.log.LogOptions;
import dev.torrato.hardcorecreative.log.LogPolicy;
import dev.torrato.hardcorecreative.net.LogPayloads;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * The operation log, with a search field, Follow and Write, and for those who may edit
 * settings a button that cycles the log policy.
 */
final class LogWindow extends PanelWindow
{
    private static final Component SEARCH_HINT = Component.literal("Search the log");
    private static final Component FOLLOW = Component.literal("Follow");
    private static final Component WRITE = Component.literal("Write");
    private static final Component OFF = Component.literal("No file");

    private LogListWidget list;
    private EditBox search;
    private GlassButton follow;
    /**
     * Kept across rebuilds so the search text and the list's filter are restored after a relayout.
     */
    private String filter = "";

    /**
     * Subtitle telling when the log goes to file; rebuilt only when the trigger changes.
     */
    private Component trigger = Component.empty();
    /**
     * Cleared while disk logging is off so that turning it back on always rebuilds the subtitle.
     */
    private String triggerFor = "";

    LogWindow() { super(WindowId.LOG); }

    @Override int minWidth() { return 210; }

    @Override int minHeight() { return 100; }

    @Override Component subtitle() { return trigger; }

    @Override void tick(PanelHost host)
    {
        LogOptions options = host.edited().log();

        if (!host.edited().is(Setting.LOG_TO_DISK)) {
            triggerFor = "";
            trigger = OFF;

            return;
        }

        String said = options.trigger();

        // Only builds a new component when the trigger text differs from the last one seen.
        if (!said.equals(triggerFor)) {
            triggerFor = said;
            trigger = Component.literal("file " + said);
        }
    }

    @Override void build(PanelHost host)
    {
        int searchTop = contentTop() + 3;

        search = Fields.search(
            host.font(), contentLeft() + 4, searchTop, contentWidth() - 16, SEARCH_HINT, filter,
            value -> {
                filter = value;
                // The search field is created before the list, so the first callbacks can arrive
                // while list is still null.
                if (list != null) list.setFilter(value);
            });

        addWidget(search);

        int footerTop = bottom() - 4 - 16;
        int listTop = searchTop + 14 + 4;

        // Fills the space between the search field and the footer, with 4 of clearance and never
        // less than 20 high.
        list = new LogListWidget(
            contentLeft(), listTop, contentWidth(),
            Math.max(20, footerTop - 4 - listTop), age());

        list.setEntries(host.snapshot().log());
        // Entries are set before the filter is applied again, so a rebuilt list opens already
        // filtered.
        list.setFilter(filter);
        addWidget(list);

        buildFooter(host, footerTop);
    }

    /**
     * Read-only holders get Follow and Write only, sized for two slots.
     */
    private void buildFooter(PanelHost host, int footerTop)
    {
        boolean mayEdit = host.editable();
        int slots = mayEdit ? 3 : 2;
        // With a content width of 210 and three slots, (210 - 8) / 3 = 67, capped to 66.
        int width = Math.min(66, (contentWidth() - 4 * (slots - 1)) / slots);
        int x = contentLeft();

        follow = new GlassButton(x, footerTop, width, 16, FOLLOW, GlassButton.Tone.ACCENT, true, this::toggleFollow);
        follow.setOn(host.snapshot().following());
        addWidget(follow);
        x += width + 4;

        GlassButton write = new GlassButton(x, footerTop, width, 16, WRITE, GlassButton.Tone.NEUTRAL, false,
            LogWindow::writeNow);
        // Fixed at build time from the edited settings; it only changes on the next build.
        write.active = host.edited().is(Setting.LOG_TO_DISK);
        addWidget(write);
        x += width + 4;

        if (!mayEdit) return;

        LogPolicy policy = host.edited().log().policy();

        // The label shows the current policy, and the relayout after each press rebuilds it with
        // the new one.
        GlassButton cycle = new GlassButton(x, footerTop, width, 16, Component.literal(policy.label()),
            GlassButton.Tone.NEUTRAL, false, () -> cyclePolicy(host));
        addWidget(cycle);
    }

    private static void cyclePolicy(PanelHost host)
    {
        LogPolicy[] policies = LogPolicy.values();
        LogOptions options = host.edited().log();
        // Steps to the next policy in declaration order and wraps from the last back to the first.
        LogPolicy next = policies[(options.policy().ordinal() + 1) % policies.length];

        // The change is applied to the edited settings, saved straight away and the footer is
        // rebuilt, so the cycle button needs no Save.
        host.edit(host.edited().withLog(options.withPolicy(next)));
        host.save();
        host.relayout();
    }

    private static void writeNow()
    {
        if (ClientPlayNetworking.canSend(LogPayloads.Write.TYPE))
            ClientPlayNetworking.send(LogPayloads.Write.INSTANCE);
    }

    private void toggleFollow()
    {
        if (ClientPlayNetworking.canSend(LogPayloads.Follow.TYPE))
            ClientPlayNetworking.send(new LogPayloads.Follow(follow == null || !follow.isOn()));
    }

    void update(PanelHost host)
    {
        if (list != null) list.setEntries(host.snapshot().log());
        if (follow != null) follow.setOn(host.snapshot().following());
    }

    void append(LogEntry entry)
    {
        if (list != null) list.append(entry);
    }

    @Override void paint(
        GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY)
    {
        // Draws the frame across the whole content width, wider than the field itself, and marks
        // it when the field has focus.
        if (search != null) Fields.frame(graphics, contentLeft(), search.getY(), contentRight(), 16, search.isFocused());
    }
}
