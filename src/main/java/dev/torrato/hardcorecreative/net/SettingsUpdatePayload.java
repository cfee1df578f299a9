/*
 * Wraps one whole ModSettings value under the id hardcorecreative:settings_update. It uses the
 * same SettingsCodec as the panel sync payload, so settings encode identically in both packets.
 */
package dev.torrato.hardcorecreative.net;

import dev.torrato.hardcorecreative.ModSettings;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SettingsUpdatePayload(ModSettings settings) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SettingsUpdatePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("hardcorecreative", "settings_update"));

    public static final StreamCodec<ByteBuf, SettingsUpdatePayload> STREAM_CODEC =
            StreamCodec.composite(SettingsCodec.INSTANCE, SettingsUpdatePayload::settings, SettingsUpdatePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
