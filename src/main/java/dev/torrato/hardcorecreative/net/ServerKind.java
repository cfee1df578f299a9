/*
 * Classifies the hosting server for the panel, with an English label and a translation key per
 * kind. of picks LOCAL for a null server, DEDICATED for a dedicated one, LAN when published, else
 * SINGLEPLAYER. STREAM_CODEC sends the ordinal, and byId turns unknown ids into LOCAL.
 */
package dev.torrato.hardcorecreative.net;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;

public enum ServerKind {
    LOCAL("Not in a world"),
    SINGLEPLAYER("Singleplayer"),
    LAN("Open to LAN"),
    DEDICATED("Dedicated server");

    private static final ServerKind[] VALUES = values();

    public static final StreamCodec<ByteBuf, ServerKind> STREAM_CODEC = ByteBufCodecs.idMapper(
            ServerKind::byId, Enum::ordinal);

    private final String label;

    ServerKind(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public String textKey() {
        // LAN gives "kind.lan"; Locale.ROOT keeps the lowercasing the same under any default
        // locale.
        return "kind." + name().toLowerCase(Locale.ROOT);
    }

    public static ServerKind byId(int id) {
        return id < 0 || id >= VALUES.length ? LOCAL : VALUES[id];
    }

    public static ServerKind of(MinecraftServer server) {
        if (server == null) {
            return LOCAL;
        }
        if (server.isDedicatedServer()) {
            return DEDICATED;
        }
        return server.isPublished() ? LAN : SINGLEPLAYER;
    }
}
