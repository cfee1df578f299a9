package dev.torrato.hardcorecreative.inventory;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.net.ModNetworking;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public final class ExtraInventoryMenu extends ChestMenu {
    public static final Component TITLE = Component.literal("Extra inventory (+30 slots)");
    private static final int ROWS = 4;

    public ExtraInventoryMenu(int syncId, Inventory playerInv, ExtraInventoryContainer container) {
        super(MenuType.GENERIC_9x4, syncId, playerInv, container, ROWS);
        // The last six container slots are locked.
        for (int i = ExtraInventorySavedData.SLOTS; i < ExtraInventoryContainer.SIZE; i++) {
            Slot vanilla = slots.get(i);
            // Replaced in place at the same index and position, so slot numbering and layout stay
            // as the vanilla menu built them.
            slots.set(i, new LockedExtraInventorySlot(container, i, vanilla.x, vanilla.y));
        }
    }

    /**
     * A pick-up or quick-move click on slot 35 opens the panel, when the setting allows it.
     */
    @Override
    public void clicked(int slotId, int button, ContainerInput containerInput, Player player) {
        // Only on the server side; the client still runs the vanilla click and is corrected by the
        // resync.
        if (slotId == ExtraInventoryContainer.PANEL_SLOT
                && (containerInput == ContainerInput.PICKUP || containerInput == ContainerInput.QUICK_MOVE)
                && ModConfig.is(Setting.PANEL_IN_EXTRA_SLOTS)
                && player instanceof ServerPlayer serverPlayer) {
            openPanel(serverPlayer);
            return;
        }
        super.clicked(slotId, button, containerInput, player);
    }

    /**
     * Resyncs the menu, then opens the panel as a separate task on the server thread rather than
     * inside the click.
     */
    private void openPanel(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        // The click was swallowed, so the client gets the real contents back.
        broadcastFullState();
        // Deferred so the new menu opens after this click is handled, not while this menu is still
        // being clicked.
        server.execute(() -> ModNetworking.openPanel(player));
    }

    /**
     * Writes the container back to its data when the menu closes.
     */
    @Override
    public void removed(Player player) {
        super.removed(player);
        // Saved after super.removed so the container is written back once the menu is closed.
        if (getContainer() instanceof ExtraInventoryContainer container) {
            container.saveToData();
        }
    }
}
