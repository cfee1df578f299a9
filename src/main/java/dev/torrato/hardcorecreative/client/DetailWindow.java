/*
 * Shows the player currently selected on the host, with their rank badge as the subtitle, and
 * forwards the panel's button presses. build creates a DetailPanel over the content area and feeds
 * it the host's selection and snapshot, and update repeats that feed afterwards. The inner Wiring
 * reads the panel's target when a button is pressed, so every action and copy applies to whoever
 * is shown at that moment. Before build runs, or while nothing is selected, the subtitle is null.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.net.ManagedPlayer;
import dev.torrato.hardcorecreative.net.PlayerAction;
import dev.torrato.hardcorecreative.net.PlayerActionPayload;
import dev.torrato.hardcorecreative.permission.Rank;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Shows the selected player and the actions that can be taken on them.
 */
final class DetailWindow extends PanelWindow
{
    private DetailPanel panel;

    DetailWindow() { super(WindowId.DETAIL); }

    @Override int minWidth() { return 190; }

    @Override int minHeight() { return 90; }

    @Override Component subtitle()
    {
        ManagedPlayer target = panel == null ? null : panel.target();
        return target == null ? null : target.rank().badge();
    }

    @Override void build(PanelHost host)
    {
        // Starts 2 below the content top, and the height never drops under 20, however small the
        // window is.
        panel = new DetailPanel(contentLeft(), contentTop() + 2, contentWidth(),
            Math.max(20, contentHeight() - 2), age(), new Wiring());
        panel.update(host.selected(), host.snapshot());
        addWidget(panel);
    }

    void update(PanelHost host)
    {
        if (panel != null) panel.update(host.selected(), host.snapshot());
    }

    /// Sends the panel's actions for the current target to the server, when the server accepts them.
    private final class Wiring implements DetailPanel.Actions
    {
        @Override public void act(PlayerAction action, Rank rank)
        {
            ManagedPlayer target = panel == null ? null : panel.target();
            // Does nothing when there is no target or the server has not registered the payload
            // type.
            if (target == null || !ClientPlayNetworking.canSend(PlayerActionPayload.TYPE)) return;
            // Only SET_RANK carries the rank argument; any other action sends only the action, and
            // the rank passed in is ignored.
            ClientPlayNetworking.send(
                action == PlayerAction.SET_RANK
                    ? new PlayerActionPayload(target.uuid(), rank)
                    : new PlayerActionPayload(target.uuid(), action));
        }

        @Override public void copyUuid()
        {
            ManagedPlayer target = panel == null ? null : panel.target();
            if (target != null)
                Minecraft.getInstance().keyboardHandler.setClipboard(target.uuid().toString());
        }
    }
}
