package dev.torrato.hardcorecreative.mixin;

import dev.torrato.hardcorecreative.permission.VanillaPermissions;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A player's own permissions, and the command source their commands run with: owners get
 * everything, authorized players what the mod gives them on top of vanilla's.
 */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerPermissionsMixin {

    /**
     * The set vanilla reads for the player directly, outside commands (the game mode switcher,
     * operator items).
     */
    @Inject(method = "permissions", at = @At("RETURN"), cancellable = true)
    private void hardcorecreative$augmentPermissions(final CallbackInfoReturnable<PermissionSet> info) {
        // The double cast is needed because the mixin class is not declared as ServerPlayer at
        // compile time.
        final ServerPlayer player = (ServerPlayer) (Object) this;
        info.setReturnValue(VanillaPermissions.augmentPlayerPermissions(player, info.getReturnValue()));
    }

    /**
     * The source built for the player's typed commands, and for the command tree the client is
     * sent, so the commands the mod allows also show up in completion.
     */
    @Inject(method = "createCommandSourceStack", at = @At("RETURN"), cancellable = true)
    private void hardcorecreative$augmentCommandSource(final CallbackInfoReturnable<CommandSourceStack> info) {
        // Only the finished source is passed. Whatever is added here applies to every command
        // typed through it and to the tree the client is sent.
        info.setReturnValue(VanillaPermissions.augmentCommandSource(info.getReturnValue()));
    }
}
