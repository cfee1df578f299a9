package dev.torrato.hardcorecreative.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Whether each player wants creative, stored with the overworld: what they were last left in when
 * they logged out, or what staff set for them since. Read when they next join, and shown for them
 * while they are away.
 */
public final class PlayerCreativeState extends SavedData {
	/**
	 * A missing flag defaults to false, so an entry holding only a UUID loads as not wanting
	 * creative.
	 */
	private static final Codec<StoredState> STATE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.STRING_CODEC.fieldOf("uuid").forGetter(StoredState::uuid),
			Codec.BOOL.optionalFieldOf("creativeRequested", false).forGetter(StoredState::creativeRequested))
			.apply(instance, StoredState::new));

	/**
	 * A missing "players" field loads as an empty store, so nobody's wish is known yet.
	 */
	private static final Codec<PlayerCreativeState> CODEC = STATE_CODEC.listOf()
			.optionalFieldOf("players", List.of()).codec().xmap(PlayerCreativeState::fromStoredStates,
					PlayerCreativeState::toStoredStates);

	/**
	 * No data-fix type, so the stored form is read as written.
	 */
	private static final SavedDataType<PlayerCreativeState> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("hardcorecreative", "creative_state"), PlayerCreativeState::new, CODEC,
			null);

	private final Map<UUID, StateRecord> states = new HashMap<>();

	public static SavedDataType<PlayerCreativeState> type() {
		return TYPE;
	}

	public static PlayerCreativeState get(MinecraftServer server) {
		// One store per world, in the overworld's storage, created empty on first use.
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/** What is known of this player, empty for someone never recorded. */
	public Optional<StateRecord> get(UUID uuid) {
		// Empty means never recorded, which differs from a recorded wish of false.
		return Optional.ofNullable(states.get(uuid));
	}

	public void setCreativeRequested(UUID uuid, boolean creativeRequested) {
		StateRecord updated = new StateRecord(creativeRequested);

		// Records compare by value, so writing the same wish again saves nothing.
		if (!updated.equals(states.get(uuid))) {
			states.put(uuid, updated);
			setDirty();
		}
	}

	public void remove(UUID uuid) {
		// Marked dirty only when there was something to remove.
		if (states.remove(uuid) != null) {
			setDirty();
		}
	}

	/** Drops every record. */
	public void forget() {
		if (!states.isEmpty()) {
			states.clear();
			setDirty();
		}
	}

	private static PlayerCreativeState fromStoredStates(List<StoredState> stored) {
		PlayerCreativeState data = new PlayerCreativeState();

		for (StoredState state : stored) {
			// If a UUID appears twice in the file, the later entry wins.
			data.states.put(state.uuid(), new StateRecord(state.creativeRequested()));
		}

		return data;
	}

	private List<StoredState> toStoredStates() {
		List<StoredState> stored = new ArrayList<>(states.size());

		// Sorted by UUID text so the saved list comes out in the same order on every save,
		// independent of HashMap iteration.
		states.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(UUID::toString)))
				.forEach(entry -> stored.add(new StoredState(entry.getKey(), entry.getValue().creativeRequested())));
		return stored;
	}

	private record StoredState(UUID uuid, boolean creativeRequested) {
	}

	/** One player's recorded wish: whether they should be in creative. */
	public record StateRecord(boolean creativeRequested) {
	}
}
