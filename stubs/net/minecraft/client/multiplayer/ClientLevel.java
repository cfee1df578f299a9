// Stand-in for Minecraft's ClientLevel (the host, not rebuilt here): the level the client sees; its
// registries and features are the Level's.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
