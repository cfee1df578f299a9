// Stand-in for Fabric API's PacketSender (the host's loader, not rebuilt here): sends payloads to the other side.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PacketSender {
	void sendPacket(CustomPacketPayload payload);
}
