package dev.torrato.hardcorecreative.mixin;

import dev.torrato.hardcorecreative.client.ChestWindow;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The chest title and "Inventory" labels sit over the vanilla panel, so on our screens they are
 * drawn by {@link ChestWindow} instead.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class ContainerScreenLabelMixin {

    @Inject(method = "extractLabels", at = @At("HEAD"), cancellable = true)
    private void hardcorecreative$glassLabels(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY, final CallbackInfo info) {
        // The double cast is needed because the mixin class is not declared as the target type at
        // compile time.
        final AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        if (ChestWindow.isOurs(screen)) {
            ChestWindow.labels(graphics, screen);
            // Cancelled only for our screens, so vanilla labels are neither drawn twice nor lost
            // elsewhere.
            info.cancel();
        }
    }
}
