package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.Uninstall;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.net.SetupPayload;
import dev.torrato.hardcorecreative.permission.RankPermission;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Every destructive chore, each two-click: the first click arms that specific
 * row, the second runs it. Server-side chores appear only with
 * {@link RankPermission#MANAGE_SERVER}, and the server-files one only on a
 * dedicated server.
 */
final class EraseSection implements PanelSection {

    /** The chores, in display order — the armed one is tracked by constant, never by label. */
    private enum Erase {
        /** Local erase; its outcome is reported in chat. */
        MINE {
            @Override void run() {
                String outcome = Uninstall.eraseLocal();
                LocalPlayer player = Minecraft.getInstance().player;
                if (player != null) player.sendSystemMessage(Component.literal(outcome));
            }
        },
        /** Asks the server to erase its world data. */
        WORLD {
            @Override void run() { send(SetupPayload.Chore.ERASE_WORLD); }
        },
        /** Asks the dedicated server to erase its files. */
        SERVER {
            @Override void run() { send(SetupPayload.Chore.ERASE_SERVER_FILES); }
        };

        abstract void run();
    }

    /**
     * Holds at most one armed chore. Null means nothing is armed, so a second click always has to
     * land on the same row.
     */
    private Erase armed;

    @Override public Component title() { return Lang.active().text("panel.erase"); }
    @Override public Component detail() { return Lang.active().text("panel.erase.detail"); }

    @Override
    public void build(PanelHost host, PanelWindow window, int left, int top, int width, int height) {
        window.addWidget(new OptionListWidget(
            left, top, width, height, window.age(), title(), rows(host)));
    }

    private List<OptionListWidget.Row> rows(PanelHost host) {
        Lang lang = Lang.active();
        List<OptionListWidget.Row> rows = new ArrayList<>();
        addErase(rows, lang, host, Erase.MINE, "setup.erase.mine");
        if (host.snapshot().can(RankPermission.MANAGE_SERVER)) {
            addErase(rows, lang, host, Erase.WORLD, "setup.erase.world");
            if (host.snapshot().serverKind() == ServerKind.DEDICATED) {
                addErase(rows, lang, host, Erase.SERVER, "setup.erase.server");
            }
        }
        return rows;
    }

    private void addErase(List<OptionListWidget.Row> rows, Lang lang, PanelHost host,
                          Erase which, String key) {
        rows.add(OptionListWidget.Row.value(
            lang.text(key), lang.text(key + ".desc"),
            () -> armed == which ? 1 : 0,
            state -> lang.text(state == 1 ? "setup.erase.sure" : "setup.erase"),
            () -> armed == which ? Palette.DENIED : Palette.MUTED,
            () -> {
                // A first click, or a click on a different row, only arms or re-arms the row. Only
                // a repeat click on the armed row runs the chore.
                if (armed != which) { armed = which; return; }
                // Disarmed before running, so a chore that fails or triggers a relayout leaves
                // nothing armed.
                armed = null;
                which.run();
                host.relayout();
            }));
    }

    @Override
    public void update(PanelHost host) {
        // Any fresh snapshot disarms the row, so a confirmation never carries over into changed
        // server state.
        armed = null;
    }

    private static void send(SetupPayload.Chore chore) {
        // When the channel is unavailable the request is silently dropped.
        if (ClientPlayNetworking.canSend(SetupPayload.TYPE)) {
            ClientPlayNetworking.send(new SetupPayload(chore));
        }
    }
}
