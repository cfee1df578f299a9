package dev.torrato.hardcorecreative.mixin;

import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.permission.PermissionService;
import dev.torrato.hardcorecreative.permission.VanillaPermissions;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundChangeGameModePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * F3+F4, Minecraft's own game mode switcher, answered on the server: owners and authorized players
 * may use it, and their switch goes through the mod like any other, so it is logged and announced.
 * Anyone else gets vanilla's own check.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class GameModeSwitcherMixin {

    /**
     * The listener's own player, the one who sent the packet.
     */
    @Shadow
    public ServerPlayer player;

    /**
     * Runs right after vanilla's thread check: off the server thread that check schedules the
     * packet again and throws, so this only ever runs on the server thread, where modes change.
     */
    @Inject(method = "handleChangeGameMode", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread",
            shift = At.Shift.AFTER), cancellable = true)
    private void hardcorecreative$gameModeSwitcher(final ServerboundChangeGameModePacket packet,
            final CallbackInfo info) {
        // Players the mod does not let use the switcher fall through untouched, so vanilla handles
        // them as usual.
        if (!VanillaPermissions.canUseGameModeSwitcher(player)) {
            return;
        }
        // The same path as setmode, so the same modes are allowed and the creative wish is kept.
        String refused = PermissionService.get().switchOwnMode(player, packet.mode(), "with the game mode switcher");
        // A refusal is reported only to this player. The mode stays as it was and nothing is
        // recorded.
        if (refused != null) {
            // The refusal key is turned into English text, whatever language the menus use.
            player.sendSystemMessage(Component.literal(Lang.english().raw(refused)).withStyle(ChatFormatting.RED));
        }
        // Cancelled only for players the mod lets switch, so vanilla's permission check and its
        // own change do not run a second time.
        info.cancel();
    }
}
