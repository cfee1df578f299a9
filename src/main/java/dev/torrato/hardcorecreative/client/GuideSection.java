/*
 * Builds the guide tab as a single option list with two rows, each showing a "show" label and
 * running an action when chosen. One replays the tour through the host; the other sends a command
 * to the server as the local player and then dismisses the panel.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/** The guide tab: a tour replay and a command reference. */
final class GuideSection implements PanelSection {
    @Override
    public Component title() {
        return Lang.active().text("panel.guide");
    }

    @Override
    public Component detail() {
        return Lang.active().text("panel.guide.detail");
    }

    @Override
    public void build(PanelHost host, PanelWindow window, int left, int top, int width, int height) {
        // The list fills the whole section rectangle and carries the tab's own title.
        window.addWidget(new OptionListWidget(left, top, width, height, window.age(), title(),
                rows(host)));
    }

    private List<OptionListWidget.Row> rows(PanelHost host) {
        Lang lang = Lang.active();
        List<OptionListWidget.Row> rows = new ArrayList<>();
        // Each row's value supplier always returns 0 and its label ignores that value, so the row
        // always shows the same show text.
        rows.add(OptionListWidget.Row.value(lang.text("setup.replay"),
                lang.text("setup.replay.desc"), () -> 0, any -> lang.text("setup.show"), host::showTour));
        rows.add(OptionListWidget.Row.value(lang.text("setup.chat"),
                lang.text("setup.chat.desc"), () -> 0, any -> lang.text("setup.show"),
                () -> showCommands(host)));
        return rows;
    }

    private static void showCommands(PanelHost host) {
        LocalPlayer player = Minecraft.getInstance().player;
        // With no local player nothing is sent and the panel stays open; otherwise the command is
        // sent and then the panel is closed.
        if (player != null) {
            player.connection.sendCommand("hccreative tutorial commands");
            host.dismiss();
        }
    }
}
