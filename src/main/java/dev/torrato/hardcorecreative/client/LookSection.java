/*
 * Holds the client's own look settings: the theme and the panel scale. Each is one option row that
 * shows the current value and moves to the next value when clicked. Both click actions end with
 * host.relayout(), so the windows are rebuilt with the new look on the next frame. Neither row
 * sends anything to the server.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.i18n.Lang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The client's own look: theme and scale. */
final class LookSection implements PanelSection {

    @Override
    public Component title() {
        return Lang.active().text("panel.look");
    }

    @Override
    public Component detail() {
        return Lang.active().text("panel.look.detail");
    }

    @Override
    public void build(PanelHost host, PanelWindow window, int left, int top, int width, int height) {
        window.addWidget(new OptionListWidget(left, top, width, height, window.age(), title(), rows(host)));
    }

    private List<OptionListWidget.Row> rows(PanelHost host) {
        Lang lang = Lang.active();
        List<OptionListWidget.Row> rows = new ArrayList<>();
        rows.add(OptionListWidget.Row.value(
                lang.text("setup.theme"),
                lang.text("setup.theme.desc"),
                () -> Palette.active().ordinal(),
                index -> Component.literal(Theme.all()[index].label()),
                () -> {
                    // The chosen theme is stored in the layout file and saved at once.
                    PanelLayout.setTheme(Palette.active().next());
                    PanelLayout.save();
                    host.relayout();
                }));
        rows.add(OptionListWidget.Row.value(
                lang.text("setup.scale"),
                lang.text("setup.scale.desc"),
                PanelScale::percent,
                percent -> Component.literal(percent + "%"),
                () -> {
                    // The scale moves through its steps, and the relayout then places the windows
                    // at the new size.
                    PanelScale.cycle();
                    host.relayout();
                }));
        return rows;
    }
}
