package dev.torrato.hardcorecreative.mixin;

import dev.torrato.hardcorecreative.permission.VanillaPermissions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * The permission level the client is told it has. The client decides from it alone whether F3+F4
 * and operator-only screens are offered, so an authorized player needs it raised there too.
 */
@Mixin(PlayerList.class)
public abstract class PlayerListPermissionLevelMixin {

    /**
     * Replaces the level at the head of the method that sends it, before the packet is built from
     * it; the level is only ever raised.
     */
    @ModifyVariable(method = "sendPlayerPermissionLevel(Lnet/minecraft/server/level/ServerPlayer;"
            + "Lnet/minecraft/server/permissions/LevelBasedPermissionSet;)V", at = @At("HEAD"), argsOnly = true)
    private LevelBasedPermissionSet hardcorecreative$clientPermissionLevel(final LevelBasedPermissionSet vanilla,
            final ServerPlayer player) {
        // With argsOnly at HEAD, the returned value replaces the parameter. Everything after this
        // point, the packet included, sees the level returned here rather than vanilla's.
        return VanillaPermissions.effectiveClientPermissionLevel(player, vanilla);
    }
}
