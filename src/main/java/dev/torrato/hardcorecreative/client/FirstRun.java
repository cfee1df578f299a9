package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.net.PanelRequestPayload;
import dev.torrato.hardcorecreative.permission.RankPermission;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

/**
 * Asks the server for the dashboard a moment after being armed, as long as the guide has not
 * been seen yet.
 */
public final class FirstRun
{
    private FirstRun() {}

    /**
     * At 20 ticks a second this is about four seconds.
     */
    private static final int DELAY_TICKS = 80;
    /** Ticks left until the request; negative when nothing is pending. */
    private static int countdown = -1;

    public static void armed()
    {
        // Once the guide has been seen, arming leaves nothing pending.
        countdown = PanelLayout.guideSeen() ? -1 : DELAY_TICKS;
    }

    public static void reset() { countdown = -1; }

    /**
     * Called once per client tick.
     *
     * When the countdown runs out, requests the dashboard if a player is present and no other
     * screen is open; either way the countdown is then spent.
     */
    public static void tick(Minecraft client)
    {
        if (countdown < 0) return;

        // Decrements first, so the request fires on the DELAY_TICKS-th call after arming: 80
        // calls, not 81.
        if (--countdown > 0) return;

        // Spent before the checks below, so a missing player or an open screen cancels the request
        // rather than postponing it.
        countdown = -1;

        if (client.player == null || client.gui.screen() != null) return;

        // Needs both local permission and a server channel; failing either, nothing is sent and
        // nothing retries.
        if (ClientAuthority.can(RankPermission.OPEN_PANEL) && ClientPlayNetworking.canSend(PanelRequestPayload.TYPE))
            ClientPlayNetworking.send(PanelRequestPayload.COMMAND);
    }
}
