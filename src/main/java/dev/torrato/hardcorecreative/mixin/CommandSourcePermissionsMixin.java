package dev.torrato.hardcorecreative.mixin;

import dev.torrato.hardcorecreative.permission.VanillaPermissions;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.permissions.PermissionSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every permission question vanilla asks of a command source passes through here, so a player's
 * creative command authority counts wherever vanilla checks it.
 */
@Mixin(CommandSourceStack.class)
public abstract class CommandSourcePermissionsMixin {

    /**
     * Runs at the return, on the set vanilla settled on; only player sources are changed, and only
     * by adding to that set.
     */
    @Inject(method = "permissions", at = @At("RETURN"), cancellable = true)
    private void hardcorecreative$augmentPermissions(final CallbackInfoReturnable<PermissionSet> info) {
        // The double cast is needed because the mixin class is not declared as the target type at
        // compile time.
        final CommandSourceStack source = (CommandSourceStack) (Object) this;
        // The source is passed along so the result can depend on who is behind it. Vanilla's set
        // is the base that gets added to, and the result replaces what vanilla returns.
        info.setReturnValue(VanillaPermissions.augmentCommandPermissions(source, info.getReturnValue()));
    }
}
