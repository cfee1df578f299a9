package dev.torrato.hardcorecreative.mixin;

import dev.torrato.hardcorecreative.client.ChestWindow;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Paints the replacement chest background in place of the vanilla one for our own chest screens.
 *
 * <p>{@code ContainerScreen} overrides {@code extractBackground} itself, so that override is the
 * target here.
 */
@Mixin(ContainerScreen.class)
public abstract class ContainerScreenGlassMixin extends AbstractContainerScreen<ChestMenu> {

    /**
     * Required to extend the screen class; a mixin is never constructed itself.
     */
    private ContainerScreenGlassMixin(final ChestMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void hardcorecreative$glassBackground(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY, final float partialTick, final CallbackInfo info) {
        // Screens that are not ours keep the vanilla chest background untouched.
        if (!ChestWindow.isOurs(this)) {
            return;
        }
        // Keep AbstractContainerScreen's background, then paint our panel instead of the chest texture.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Height of the chest part: 18 pixels per row plus 17 for the title band, so 3 rows give
        // 71 and 6 rows give 125.
        ChestWindow.paint(graphics, this, menu.getRowCount() * 18 + 17);
        // Cancelling skips the vanilla chest texture. The super call above has already run, so
        // only the texture is replaced.
        info.cancel();
    }
}
