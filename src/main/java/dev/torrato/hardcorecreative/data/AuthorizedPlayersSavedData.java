package dev.torrato.hardcorecreative.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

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

/**
 * Players authorized for creative one by one, stored with the overworld. Ranks that carry creative
 * need no entry here; this holds only the per-person grants.
 */
public final class AuthorizedPlayersSavedData extends SavedData {
	/**
	 * The name is optional and defaults to "", so an entry holding only a UUID still loads.
	 */
	private static final Codec<AuthorizedEntry> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.STRING_CODEC.fieldOf("uuid").forGetter(AuthorizedEntry::uuid),
			Codec.STRING.optionalFieldOf("name", "").forGetter(AuthorizedEntry::name)).apply(instance,
					AuthorizedEntry::new));

	/**
	 * A missing "entries" field loads as an empty store, so nobody is authorized by grant.
	 */
	private static final Codec<AuthorizedPlayersSavedData> CODEC = ENTRY_CODEC.listOf()
			.optionalFieldOf("entries", List.of()).codec().xmap(AuthorizedPlayersSavedData::fromStoredEntries,
					AuthorizedPlayersSavedData::toStoredEntries);

	/**
	 * No data-fix type, so the stored form is read as written, with no version upgrade.
	 */
	private static final SavedDataType<AuthorizedPlayersSavedData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("hardcorecreative", "authorized_players"), AuthorizedPlayersSavedData::new,
			CODEC, null);

	/** UUID to the last name recorded, "" when none is known. */
	private final Map<UUID, String> names = new HashMap<>();

	public static SavedDataType<AuthorizedPlayersSavedData> type() {
		return TYPE;
	}

	public static AuthorizedPlayersSavedData get(MinecraftServer server) {
		// Kept in the overworld's storage, so there is one store per world; it is created empty on
		// first use.
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public boolean isAuthorized(UUID uuid) {
		// Any entry counts, even one with a blank name.
		return names.containsKey(uuid);
	}

	/**
	 * Authorizes a player. Granting someone already authorized only refreshes the name; a blank name
	 * keeps the one recorded.
	 */
	public void grant(UUID uuid, String name) {
		String current = names.get(uuid);
		// For someone new, current is null, so even a blank name differs and the player is added
		// under "".
		String updated = normalize(name, current);

		// Writing the same name for someone already authorized leaves the data clean.
		if (!updated.equals(current)) {
			names.put(uuid, updated);
			setDirty();
		}
	}

	public void revoke(UUID uuid) {
		if (names.remove(uuid) != null) {
			setDirty();
		}
	}

	/** Remembers a player's name without authorizing them. */
	public void rememberName(UUID uuid, String name) {
		String current = names.get(uuid);

		// Only authorized players get their name updated; nobody is authorized here.
		if (current == null) {
			return;
		}

		String updated = normalize(name, current);

		if (!updated.equals(current)) {
			names.put(uuid, updated);
			setDirty();
		}
	}

	/** The last name recorded for this player, or their UUID when it is unknown. */
	public String getKnownName(UUID uuid) {
		String name = names.get(uuid);
		// A missing entry and a blank name both fall back to the UUID text.
		return name == null || name.isBlank() ? uuid.toString() : name;
	}

	/** Every authorized player, by name ignoring case; unnamed players sort by their UUID text. */
	public List<AuthorizedEntry> entries() {
		List<AuthorizedEntry> entries = new ArrayList<>(names.size());

		for (UUID uuid : names.keySet()) {
			// Unnamed players carry their UUID text as the name, so they sort in among the real
			// names by that text.
			entries.add(new AuthorizedEntry(uuid, getKnownName(uuid)));
		}

		// Names equal but for case keep the HashMap's order, which may differ between calls.
		entries.sort(Comparator.comparing(AuthorizedEntry::name, String.CASE_INSENSITIVE_ORDER));
		return entries;
	}

	public int size() {
		return names.size();
	}

	/** Drops every grant. */
	public void forget() {
		if (!names.isEmpty()) {
			names.clear();
			setDirty();
		}
	}

	private static AuthorizedPlayersSavedData fromStoredEntries(List<AuthorizedEntry> stored) {
		AuthorizedPlayersSavedData data = new AuthorizedPlayersSavedData();

		for (AuthorizedEntry entry : stored) {
			// If a UUID appears twice in the file, the later entry wins, since put overwrites.
			data.names.put(entry.uuid(), normalize(entry.name(), ""));
		}

		return data;
	}

	private List<AuthorizedEntry> toStoredEntries() {
		List<AuthorizedEntry> stored = new ArrayList<>(names.size());

		// Sorted by UUID text so the saved list comes out in the same order on every save,
		// independent of HashMap iteration.
		names.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(UUID::toString)))
				.forEach(entry -> stored.add(new AuthorizedEntry(entry.getKey(), entry.getValue())));
		return stored;
	}

	/**
	 * Returns the candidate unless it is null or blank, then the fallback, and never null.
	 */
	private static String normalize(String candidate, String fallback) {
		if (candidate != null && !candidate.isBlank()) {
			return candidate;
		}

		// A null fallback, as for a player not yet recorded, becomes "".
		return fallback == null ? "" : fallback;
	}

	/** One authorized player; the name is the UUID text when no name is known. */
	public record AuthorizedEntry(UUID uuid, String name) {
	}
}
