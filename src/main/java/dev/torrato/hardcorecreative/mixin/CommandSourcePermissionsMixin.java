package dev.torrato.hardcorecreative.mixin;

import dev.torrato.hardcorecreative.permission.VanillaPermissions;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.permissions.PermissionSet;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every permission question vanilla asks of a command source passes through here, so a player's
 * creative command authority counts wherever vanilla checks it.
 */
@Mixin(CommandSourceStack.class)
public abstract class CommandSourcePermissionsMixin {

    /** Who sent the command; {@code execute as} changes the entity but keeps this. */
    @Shadow
    @Final
    private CommandSource source;

    /**
     * Runs at the return, on the set vanilla settled on, which is only ever added to.
     */
    @Inject(method = "permissions", at = @At("RETURN"), cancellable = true)
    private void hardcorecreative$augmentPermissions(final CallbackInfoReturnable<PermissionSet> info) {
        // The double cast is needed because the mixin class is not declared as the target type at
        // compile time.
        final CommandSourceStack stack = (CommandSourceStack) (Object) this;
        // Only a player's own commands: "execute as <owner>" from a command block or another
        // player must not borrow the owner's authority.
        if (stack.getEntity() != source) {
            return;
        }
        info.setReturnValue(VanillaPermissions.augmentCommandPermissions(stack, info.getReturnValue()));
    }
}
