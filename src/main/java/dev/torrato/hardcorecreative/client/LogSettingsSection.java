/*
 * Shows the log options as setting rows. build asks SettingRows for the log rows that match the
 * draft's preset and the server kind. Every change made in the list is passed to host.edit and
 * then host.save straight away, so nothing waits for a separate save. update pushes the host's
 * current draft back into the list.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.permission.RankPermission;

import net.minecraft.network.chat.Component;

/** The log options, shown as setting rows. */
final class LogSettingsSection implements PanelSection {

    private SettingsListWidget options;

    @Override
    public Component title() {
        return Lang.active().text("log.settings");
    }

    @Override
    public Component detail() {
        return Lang.active().text("log.settings.desc");
    }

    @Override
    public boolean visibleTo(PanelHost host) {
        return host.snapshot().can(RankPermission.VIEW_LOG);
    }

    @Override
    public void build(PanelHost host, PanelWindow window, int left, int top, int width, int height) {
        Lang lang = Lang.active();
        // The third argument is fixed to false for this section.
        SettingRows.Group built = SettingRows.logRows(
                host.edited().preset(), host.snapshot().serverKind(), false, host.font());
        options = new SettingsListWidget(
                left,
                top,
                width,
                height,
                window.age(),
                host.edited(),
                built.rows(),
                updated -> {
                    // The edit goes into the draft first so that save sees it as a change.
                    host.edit(updated);
                    host.save();
                },
                lang.text("log.nooptions"),
                lang.text("log.nooptions.hint"));
        // Editing follows host.editable(), and the MANAGE_SERVER permission is passed separately.
        options.setPermissions(host.editable(), host.snapshot().can(RankPermission.MANAGE_SERVER));
        window.addWidget(options);
    }

    @Override
    public void update(PanelHost host) {
        if (options != null) {
            options.setSettings(host.edited());
        }
    }
}
