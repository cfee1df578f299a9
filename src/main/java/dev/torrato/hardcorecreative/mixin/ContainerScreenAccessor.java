/*
 * Exposes private layout fields of AbstractContainerScreen through getters and setters that Mixin
 * generates, so other code can read the screen's position, size, label offsets and inventory
 * title. Only leftPos and topPos can be written; the rest are read-only.
 */
package dev.torrato.hardcorecreative.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Just enough vanilla access to lay out and paint the replacement window. */
@Mixin(AbstractContainerScreen.class)
public interface ContainerScreenAccessor {

    @Accessor("leftPos")
    int getLeftPos();

    /**
     * Writes the field directly. No vanilla layout code runs on the change, so it lasts until the
     * screen next sets leftPos itself.
     */
    @Accessor("leftPos")
    void setLeftPos(final int value);

    @Accessor("topPos")
    int getTopPos();

    @Accessor("topPos")
    void setTopPos(final int value);

    @Accessor("imageWidth")
    int getImageWidth();

    @Accessor("imageHeight")
    int getImageHeight();

    @Accessor("titleLabelX")
    int getTitleLabelX();

    @Accessor("titleLabelY")
    int getTitleLabelY();

    @Accessor("inventoryLabelX")
    int getInventoryLabelX();

    @Accessor("inventoryLabelY")
    int getInventoryLabelY();

    @Accessor("playerInventoryTitle")
    Component getPlayerInventoryTitle();
}
