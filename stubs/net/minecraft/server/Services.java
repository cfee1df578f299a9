// Stand-in for Minecraft's Services (the host, not rebuilt here): the name/id cache and the profile
// lookup.
package net.minecraft.server;

import net.minecraft.server.players.ProfileResolver;
import net.minecraft.server.players.UserNameToIdResolver;

public record Services(UserNameToIdResolver nameToIdCache, ProfileResolver profileResolver) {
}
