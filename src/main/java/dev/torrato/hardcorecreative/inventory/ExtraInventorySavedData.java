package dev.torrato.hardcorecreative.inventory;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Each player's thirty extra slots, stored with the overworld: the items, whether the slots were
 * unlocked for them one by one, and the name they were last seen under. Slots a rank provides need
 * no unlock here, but their items are kept here all the same.
 */
public final class ExtraInventorySavedData extends SavedData {
	/** How many slots each player has. */
	public static final int SLOTS = 30;

	/**
	 * Items go through ItemStack's own codec, so whatever ops the caller passes decide how their
	 * registry entries are written; only filled slots are stored, each with its index.
	 */
	private static final Codec<StoredItem> ITEM_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT.fieldOf("slot").forGetter(StoredItem::slot),
			ItemStack.CODEC.fieldOf("stack").forGetter(StoredItem::stack)).apply(instance, StoredItem::new));

	/**
	 * Only the uuid is required. An entry with nothing else loads as nameless, locked and empty.
	 */
	private static final Codec<StoredEntry> ENTRY_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.STRING_CODEC.fieldOf("uuid").forGetter(StoredEntry::uuid),
			Codec.STRING.optionalFieldOf("name", "").forGetter(StoredEntry::name),
			Codec.BOOL.optionalFieldOf("unlocked", false).forGetter(StoredEntry::unlocked),
			ITEM_CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(StoredEntry::items)).apply(instance,
					StoredEntry::new));

	/**
	 * A missing "entries" field loads as an empty store: nothing unlocked, nothing kept.
	 */
	private static final Codec<ExtraInventorySavedData> CODEC = ENTRY_CODEC.listOf()
			.optionalFieldOf("entries", List.of()).codec().xmap(ExtraInventorySavedData::fromStoredEntries,
					ExtraInventorySavedData::toStoredEntries);

	/**
	 * ExtraInventorySavedData::new gives the empty store used when no saved file exists yet.
	 */
	private static final SavedDataType<ExtraInventorySavedData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("hardcorecreative", "extra_inventory"), ExtraInventorySavedData::new,
			CODEC, null);

	private final Map<UUID, Entry> entries = new HashMap<>();

	public static SavedDataType<ExtraInventorySavedData> type() {
		return TYPE;
	}

	public static ExtraInventorySavedData get(MinecraftServer server) {
		// The store is always kept with the overworld, whichever dimension the player is in, and
		// is created on first use.
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/** Whether the slots were unlocked for this player by hand; a rank's slots do not count here. */
	public boolean isUnlocked(UUID uuid) {
		Entry entry = entries.get(uuid);
		return entry != null && entry.unlocked();
	}

	public void unlock(UUID uuid, String name) {
		Entry current = entries.get(uuid);
		// Unlocking keeps any items already kept, so slots locked earlier come back with their
		// contents.
		put(uuid, new Entry(normalize(name, current), true, current == null ? emptySlots() : current.items()));
	}

	/** Locks the slots again; the items stay, for whenever they are unlocked next. */
	public void lock(UUID uuid, String name) {
		Entry current = entries.get(uuid);
		put(uuid, new Entry(normalize(name, current), false, current == null ? emptySlots() : current.items()));
	}

	/** Empties the slots, locked or not. */
	public void clearItems(UUID uuid, String name) {
		Entry current = entries.get(uuid);
		// The unlocked flag stays as it was. If the player was locked, put then drops the whole
		// entry.
		put(uuid, new Entry(normalize(name, current), current != null && current.unlocked(), emptySlots()));
	}

	/** A copy of the player's thirty stacks, empty ones included; all empty for someone unknown. */
	public List<ItemStack> items(UUID uuid) {
		Entry entry = entries.get(uuid);
		List<ItemStack> copies = new ArrayList<>(SLOTS);

		for (int i = 0; i < SLOTS; i++) {
			// Every entry holds exactly thirty stacks, from emptySlots, setItems or a load, so
			// get(i) is in range. Each stack is copied so callers cannot change the store.
			copies.add(entry == null ? ItemStack.EMPTY : entry.items().get(i).copy());
		}

		return copies;
	}

	/**
	 * Keeps copies of the first thirty stacks given, so later changes to them do not reach the
	 * store without another call.
	 */
	public void setItems(UUID uuid, String name, List<ItemStack> items) {
		Entry current = entries.get(uuid);
		List<ItemStack> copies = new ArrayList<>(SLOTS);

		for (int i = 0; i < SLOTS; i++) {
			// A shorter list is padded with EMPTY and a longer one is cut. A 36-slot menu list
			// keeps only its first thirty.
			copies.add(i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
		}

		// Writing items never changes the unlocked flag. A new player is stored as locked, and
		// kept only if something is filled.
		put(uuid, new Entry(normalize(name, current), current != null && current.unlocked(),
				Collections.unmodifiableList(copies)));
	}

	/** The last name recorded for this player, or their UUID when it is unknown. */
	public String getKnownName(UUID uuid) {
		Entry entry = entries.get(uuid);
		// A blank recorded name falls back to the UUID text, just as a missing entry does.
		return entry == null || entry.name().isBlank() ? uuid.toString() : entry.name();
	}

	/** How many players have slots unlocked or items kept. */
	public int size() {
		return entries.size();
	}

	/** Drops every player's slots and items. */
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

	/**
	 * Stores an entry, or drops it when it is locked and holds nothing, since such an entry says
	 * nothing a missing one would not.
	 */
	private void put(UUID uuid, Entry updated) {
		// forget marks the data dirty only when an entry was actually there, so writing to an
		// empty, unknown player changes nothing.
		if (!updated.unlocked() && updated.items().stream().allMatch(ItemStack::isEmpty)) {
			forget(uuid);
			return;
		}

		// Stacks have no value equality, so the items are compared slot by slot; an identical write
		// leaves the data clean.
		if (!updated.sameAs(entries.get(uuid))) {
			entries.put(uuid, updated);
			setDirty();
		}
	}

	private static List<ItemStack> emptySlots() {
		// The list is immutable and shares one EMPTY instance. This holds only because entries are
		// never changed in place.
		return Collections.nCopies(SLOTS, ItemStack.EMPTY);
	}

	private static ExtraInventorySavedData fromStoredEntries(List<StoredEntry> stored) {
		ExtraInventorySavedData data = new ExtraInventorySavedData();

		for (StoredEntry entry : stored) {
			// A mutable copy, so the saved indexes can be filled in.
			List<ItemStack> items = new ArrayList<>(emptySlots());

			for (StoredItem item : entry.items()) {
				// An index outside the thirty slots, from a hand-edited file, is skipped rather than
				// failing the load.
				if (item.slot() >= 0 && item.slot() < SLOTS) {
					// When two saved items share an index, the later one wins.
					items.set(item.slot(), item.stack());
				}
			}

			// Loaded entries are kept as they are, even locked and empty ones. put prunes them
			// only on that player's next change.
			data.entries.put(entry.uuid(), new Entry(normalize(entry.name(), null), entry.unlocked(),
					Collections.unmodifiableList(items)));
		}

		return data;
	}

	private List<StoredEntry> toStoredEntries() {
		List<StoredEntry> stored = new ArrayList<>(entries.size());

		// Sorted by UUID text so the saved list comes out in the same order on every save,
		// independent of HashMap iteration.
		entries.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(UUID::toString)))
				.forEach(entry -> stored.add(new StoredEntry(entry.getKey(), entry.getValue().name(),
						entry.getValue().unlocked(), storedItems(entry.getValue().items()))));
		return stored;
	}

	private static List<StoredItem> storedItems(List<ItemStack> items) {
		List<StoredItem> stored = new ArrayList<>();

		for (int i = 0; i < items.size(); i++) {
			// Empty slots are left out, and a load fills the gaps with EMPTY again, so a save-load
			// round trip keeps every index.
			if (!items.get(i).isEmpty()) {
				stored.add(new StoredItem(i, items.get(i)));
			}
		}

		return stored;
	}

	/**
	 * Returns the candidate unless it is null or blank, then the name already recorded, and never
	 * null.
	 */
	private static String normalize(String candidate, Entry current) {
		if (candidate != null && !candidate.isBlank()) {
			return candidate;
		}

		// An empty string rather than null, so sameAs can compare names with equals.
		return current == null ? "" : current.name();
	}

	/** The thirty stacks are never changed in place: every change stores a new entry. */
	private record Entry(String name, boolean unlocked, List<ItemStack> items) {
		boolean sameAs(Entry other) {
			if (other == null || !name.equals(other.name) || unlocked != other.unlocked) {
				return false;
			}

			for (int i = 0; i < SLOTS; i++) {
				// matches compares item, count and components, so two separate but equal stacks
				// count as the same and the data is not marked dirty.
				if (!ItemStack.matches(items.get(i), other.items.get(i))) {
					return false;
				}
			}

			return true;
		}
	}

	private record StoredItem(int slot, ItemStack stack) {
	}

	private record StoredEntry(UUID uuid, String name, boolean unlocked, List<StoredItem> items) {
	}
}
