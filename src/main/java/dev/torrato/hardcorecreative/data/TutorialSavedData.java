/*
 * Records in overworld saved data which players have been marked as having seen the tutorial,
 * stored under hardcorecreative:tutorial_state as a list of UUID strings. markSeen adds one player
 * and reports whether they were new, forget clears the whole set, and both call setDirty only when
 * the set actually changed.
 */
package dev.torrato.hardcorecreative.data;

import com.mojang.serialization.Codec;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class TutorialSavedData extends SavedData {
	/**
	 * A missing seenPlayers field loads as an empty set, and saving writes the UUIDs sorted by
	 * their string form.
	 */
	private static final Codec<TutorialSavedData> CODEC = UUIDUtil.STRING_CODEC.listOf()
			.optionalFieldOf("seenPlayers", List.of()).codec()
			.xmap(TutorialSavedData::fromStoredPlayers, TutorialSavedData::toStoredPlayers);

	private static final SavedDataType<TutorialSavedData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("hardcorecreative", "tutorial_state"), TutorialSavedData::new, CODEC,
			null);

	private final Set<UUID> seenPlayers = new HashSet<>();

	public static SavedDataType<TutorialSavedData> type() {
		return TYPE;
	}

	public static TutorialSavedData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	private static TutorialSavedData fromStoredPlayers(List<UUID> storedPlayers) {
		TutorialSavedData data = new TutorialSavedData();
		data.seenPlayers.addAll(storedPlayers);
		return data;
	}

	private List<UUID> toStoredPlayers() {
		return seenPlayers.stream()
				.sorted(Comparator.comparing(UUID::toString))
				.toList();
	}

	public void forget() {
		// An empty set is left alone, so forgetting twice does not mark the data dirty again.
		if (!seenPlayers.isEmpty()) {
			seenPlayers.clear();
			this.setDirty();
		}
	}

	public boolean markSeen(UUID playerUuid) {
		// A null UUID is rejected without touching the set.
		if (playerUuid == null) {
			return false;
		}

		// The set's add result is both the dirty trigger and the return value, so a repeat call
		// returns false.
		boolean changed = seenPlayers.add(playerUuid);

		if (changed) {
			this.setDirty();
		}

		return changed;
	}
}
