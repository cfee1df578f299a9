/*
 * Wraps the settings list with a search field and, for those who may edit, Save and Revert
 * buttons. The list is given the edited settings and the host's edit method, so its changes go to
 * the host, and update later pushes the host's edited settings back into the list and enables Save
 * and Revert only while host.dirty() is true. tick records whether editing is allowed so the
 * subtitle can read "Read-only". The filter text is kept in a field so it survives rebuilds.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.permission.RankPermission;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Hosts {@link SettingsListWidget}, the editor itself; this adds the search field and, for
 * those who may edit, Save and Revert for the pending changes.
 */
final class SettingsWindow extends PanelWindow
{
    private static final Component SEARCH_HINT = Component.literal("Search settings");
    private static final Component SAVE = Component.literal("Save");
    private static final Component REVERT = Component.literal("Revert");
    private static final Component READ_ONLY = Component.literal("Read-only");

    private SettingsListWidget list;
    private EditBox search;
    private GlassButton save;
    private GlassButton revert;
    private String filter = "";
    /**
     * Starts true, so no Read-only subtitle shows before the first tick.
     */
    private boolean editable = true;

    SettingsWindow() { super(WindowId.SETTINGS); }

    @Override int minWidth() { return 200; }

    @Override int minHeight() { return 110; }

    @Override Component subtitle() { return editable ? null : READ_ONLY; }

    /**
     * Tracks editability so the subtitle can say when the settings are read-only.
     */
    @Override void tick(PanelHost host)
    {
        editable = host.editable();
    }

    @Override void build(PanelHost host)
    {
        boolean mayEdit = host.editable();
        int searchTop = contentTop() + 3;

        search = Fields.search(
            host.font(), contentLeft() + 4, searchTop, contentWidth() - 16, SEARCH_HINT, filter,
            value -> {
                filter = value;
                // The search field exists before the list, so early callbacks can see list still
                // null.
                if (list != null) list.setFilter(value);
            });

        addWidget(search);

        int footerTop = bottom() - 4 - 16;
        int listTop = searchTop + 14 + 4;
        int listHeight = Math.max(20, footerTop - 4 - listTop);

        list = new SettingsListWidget(
            contentLeft(), listTop, contentWidth(), listHeight, age(), host.edited(), host::edit);

        // The list receives both whether edits are allowed at all and whether MANAGE_SERVER is
        // held.
        list.setPermissions(mayEdit, host.snapshot().can(RankPermission.MANAGE_SERVER));
        list.setFilter(filter);
        addWidget(list);

        if (!mayEdit) return;  // Read-only holders get no Save or Revert

        // Capped at 56; with a content width of 200, (200 - 4) / 2 = 98, so 56 is used.
        int buttonWidth = Math.min(56, (contentWidth() - 4) / 2);

        save = new GlassButton(contentLeft(), footerTop, buttonWidth, 16, SAVE, GlassButton.Tone.POSITIVE, false,
            host::save);

        // Both buttons start enabled only when changes are pending; update keeps them in step
        // after that.
        save.active = host.dirty();
        addWidget(save);

        revert = new GlassButton(
            contentLeft() + buttonWidth + 4, footerTop, buttonWidth, 16, REVERT, GlassButton.Tone.NEUTRAL,
            false, host::revert);

        revert.active = host.dirty();
        addWidget(revert);
    }

    void update(PanelHost host)
    {
        // save and revert stay null for read-only holders, hence the checks.
        if (list != null) list.setSettings(host.edited());

        if (save != null) save.active = host.dirty();

        if (revert != null) revert.active = host.dirty();
    }

    @Override void paint(
        GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY)
    {
        // The frame spans the whole content width, 16 high, at the search field's y.
        if (search != null) Fields.frame(graphics, contentLeft(), search.getY(), contentRight(), 16, search.isFocused());
    }
}
