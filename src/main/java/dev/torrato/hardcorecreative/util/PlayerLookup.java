/*
 * Turns a typed player reference into a game profile plus the connected player, if any. `resolve`
 * tries an online player by name, then the input as a UUID, then as a name. The UUID path checks
 * online players, then the server's name/id cache, then the remote profile resolver. The name path
 * checks the cache, then the resolver. Remotely fetched profiles are added to the cache and saved
 * before being returned.
 */
package dev.torrato.hardcorecreative.util;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.UserNameToIdResolver;

public final class PlayerLookup {
    /**
     * Static helpers only, so the class is never instantiated.
     */
    private PlayerLookup() {
    }

    // Tries an online player by name first, then the input as a UUID, then as a player name.
    public static Optional<ResolvedPlayer> resolve(MinecraftServer server, String input) {
        // A connected player with this name is returned straight away, with no cache or remote
        // lookup.
        ServerPlayer online = server.getPlayerList().getPlayerByName(input);
        if (online != null) {
            return Optional.of(new ResolvedPlayer(online.getGameProfile(), online));
        }

        Optional<ResolvedPlayer> byUuid = resolveUuid(server, input);
        if (byUuid.isPresent()) {
            return byUuid;
        }

        return resolveName(server, input);
    }

    private static Optional<ResolvedPlayer> resolveUuid(MinecraftServer server, String input) {
        UUID uuid;
        try {
            uuid = UUID.fromString(input);
        } catch (IllegalArgumentException notAUuid) {
            return Optional.empty();
        }

        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return Optional.of(new ResolvedPlayer(online.getGameProfile(), online));
        }

        UserNameToIdResolver cache = server.services().nameToIdCache();
        // The remote fetch inside `or` runs only when the cache has no entry for this UUID.
        return cache.get(uuid)
                .map(cached -> fromNameAndId(server, cached))
                .or(() -> server.services().profileResolver().fetchById(uuid)
                        .map(profile -> remember(server, cache, profile)));
    }

    private static Optional<ResolvedPlayer> resolveName(MinecraftServer server, String input) {
        UserNameToIdResolver cache = server.services().nameToIdCache();
        return cache.get(input)
                .map(cached -> fromNameAndId(server, cached))
                .or(() -> server.services().profileResolver().fetchByName(input)
                        .map(profile -> remember(server, cache, profile)));
    }

    // Stores a freshly fetched profile in the name/id cache so later lookups skip the fetch.
    private static ResolvedPlayer remember(MinecraftServer server, UserNameToIdResolver cache, GameProfile profile) {
        cache.add(new NameAndId(profile));
        cache.save();
        // The online player is null when the fetched player is not connected.
        return new ResolvedPlayer(profile, server.getPlayerList().getPlayer(profile.id()));
    }

    private static ResolvedPlayer fromNameAndId(MinecraftServer server, NameAndId profile) {
        // Only the cached id and name are carried into the new profile.
        return new ResolvedPlayer(new GameProfile(profile.id(), profile.name()),
                server.getPlayerList().getPlayer(profile.id()));
    }

    public record ResolvedPlayer(GameProfile profile, ServerPlayer onlinePlayer) {
        /**
         * Reflects whether the player was connected when the lookup ran.
         */
        public boolean isOnline() {
            return onlinePlayer != null;
        }
    }
}
