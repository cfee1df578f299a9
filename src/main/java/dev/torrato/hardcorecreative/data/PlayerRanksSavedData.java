/*
 * Persists per-player ranks in the overworld's saved data under hardcorecreative:player_ranks, as
 * a map from UUID to last known name and rank. Owner is kept out of this store: the codec reads an
 * unknown or OWNER rank string as MEMBER, setRank does the same on write, and a player without an
 * entry reads as MEMBER. Mutators build the new record, compare it with the old one and call
 * setDirty only on a real change. Saving writes the entries sorted by UUID string.
 */
package dev.torrato.hardcorecreative.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.torrato.hardcorecreative.permission.Rank;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class PlayerRanksSavedData extends SavedData {
	/**
	 * Decoding turns an unparsable or OWNER rank name into MEMBER; encoding writes the enum
	 * constant name.
	 */
	private static final Codec<Rank> RANK_CODEC = Codec.STRING.xmap(
			name -> {
				Rank parsed = Rank.byName(name);
				return parsed == null || parsed == Rank.OWNER ? Rank.MEMBER : parsed;
			},
			Enum::name);

	/**
	 * A missing name loads as "" and a missing rank as MEMBER; only the uuid field is required.
	 */
	private static final Codec<StoredEntry> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.STRING_CODEC.fieldOf("uuid").forGetter(StoredEntry::uuid),
			Codec.STRING.optionalFieldOf("name", "").forGetter(StoredEntry::name),
			RANK_CODEC.optionalFieldOf("rank", Rank.MEMBER).forGetter(StoredEntry::rank)).apply(instance,
					StoredEntry::new));

	/**
	 * A missing "entries" field loads as an empty store, and the list is converted to and from the
	 * UUID map through the two helpers below.
	 */
	private static final Codec<PlayerRanksSavedData> CODEC = ENTRY_CODEC.listOf()
			.optionalFieldOf("entries", List.of()).codec().xmap(PlayerRanksSavedData::fromStoredEntries,
					PlayerRanksSavedData::toStoredEntries);

	private static final SavedDataType<PlayerRanksSavedData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("hardcorecreative", "player_ranks"), PlayerRanksSavedData::new, CODEC,
			null);

	private final Map<UUID, Entry> entries = new HashMap<>();

	public static SavedDataType<PlayerRanksSavedData> type() {
		return TYPE;
	}

	public static PlayerRanksSavedData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/** The rank a player holds; anyone without an entry is a member. */
	public Rank rank(UUID uuid) {
		Entry entry = entries.get(uuid);
		return entry == null ? Rank.MEMBER : entry.rank();
	}

	public boolean hasEntry(UUID uuid) {
		return entries.containsKey(uuid);
	}

	/**
	 * Sets a rank without range checks. Owner is never stored here; it falls back
	 * to member.
	 */
	public void setRank(UUID uuid, String name, Rank rank) {
		Rank stored = rank == null || rank == Rank.OWNER ? Rank.MEMBER : rank;
		Entry current = entries.get(uuid);
		// A blank or null name keeps the name already stored; for example, setRank(id, "", VIP) on
		// an entry named Alex keeps Alex and changes only the rank.
		Entry updated = new Entry(normalize(name, current == null ? "" : current.name()), stored);

		// Record equality skips the write and the dirty flag when neither name nor rank changed.
		if (!updated.equals(current)) {
			entries.put(uuid, updated);
			setDirty();
		}
	}

	/** Remembers a player's name without changing their rank. */
	public void rememberName(UUID uuid, String name) {
		Entry current = entries.get(uuid);

		// Players without an entry are ignored, so remembering a name never creates a rank entry.
		if (current == null) {
			return;
		}

		Entry updated = new Entry(normalize(name, current.name()), current.rank());

		if (!updated.equals(current)) {
			entries.put(uuid, updated);
			setDirty();
		}
	}

	/** The last name recorded for this player, or their UUID when it is unknown. */
	public String getKnownName(UUID uuid) {
		Entry entry = entries.get(uuid);
		return entry == null || entry.name().isBlank() ? uuid.toString() : entry.name();
	}

	public int size() {
		return entries.size();
	}

	/** Drops every entry, back to everyone being a member. */
	public void forget() {
		if (!entries.isEmpty()) {
			entries.clear();
			setDirty();
		}
	}

	public void forget(UUID uuid) {
		if (entries.remove(uuid) != null) {
			setDirty();
		}
	}

	public List<RankedPlayer> ranked() {
		List<RankedPlayer> ranked = new ArrayList<>(entries.size());

		for (Map.Entry<UUID, Entry> entry : entries.entrySet()) {
			ranked.add(new RankedPlayer(entry.getKey(), getKnownName(entry.getKey()), entry.getValue().rank()));
		}

		// Highest rank level comes first, and ties are ordered by name ignoring case; the sort
		// name is the known name, which falls back to the UUID string.
		ranked.sort(Comparator.comparingInt((RankedPlayer player) -> player.rank().level()).reversed()
				.thenComparing(RankedPlayer::name, String.CASE_INSENSITIVE_ORDER));
		return ranked;
	}

	private static PlayerRanksSavedData fromStoredEntries(List<StoredEntry> stored) {
		PlayerRanksSavedData data = new PlayerRanksSavedData();

		for (StoredEntry entry : stored) {
			// A UUID listed twice in the file keeps the later entry, since the map put overwrites.
			data.entries.put(entry.uuid(), new Entry(normalize(entry.name(), ""), entry.rank()));
		}

		return data;
	}

	private List<StoredEntry> toStoredEntries() {
		List<StoredEntry> stored = new ArrayList<>(entries.size());

		// Sorting by UUID string keeps the saved list in a stable order between saves.
		entries.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(UUID::toString)))
				.forEach(entry -> stored.add(new StoredEntry(entry.getKey(), entry.getValue().name(),
						entry.getValue().rank())));
		return stored;
	}

	/**
	 * Returns the candidate unless it is null or blank, then the fallback, and "" when the
	 * fallback is null too.
	 */
	private static String normalize(String candidate, String fallback) {
		if (candidate != null && !candidate.isBlank()) {
			return candidate;
		}

		return fallback == null ? "" : fallback;
	}

	private record Entry(String name, Rank rank) {
	}

	private record StoredEntry(UUID uuid, String name, Rank rank) {
	}

	/** One entry of the ranked player list. */
	public record RankedPlayer(UUID uuid, String name, Rank rank) {
	}
}
