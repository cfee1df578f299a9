package dev.torrato.hardcorecreative.data;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The world's recorded owners, stored with the overworld. The first owner is the one the world was
 * claimed by or handed to; co-owners follow in the order they were added.
 */
public final class WorldOwnerSavedData extends SavedData {
	/**
	 * The name is optional, so an owner configured by UUID alone loads with "".
	 */
	private static final Codec<Owner> OWNER_CODEC = RecordCodecBuilder.create(instance -> instance.group(
			UUIDUtil.STRING_CODEC.fieldOf("uuid").forGetter(Owner::uuid),
			Codec.STRING.optionalFieldOf("name", "").forGetter(Owner::name)).apply(instance, Owner::new));

	/**
	 * A missing "owners" field loads as a world nobody owns yet.
	 */
	private static final Codec<WorldOwnerSavedData> CODEC = OWNER_CODEC.listOf()
			.optionalFieldOf("owners", List.of()).codec().xmap(WorldOwnerSavedData::fromStoredOwners,
					WorldOwnerSavedData::owners);

	private static final SavedDataType<WorldOwnerSavedData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("hardcorecreative", "world_owner"), WorldOwnerSavedData::new, CODEC,
			null);

	/** In the order the owners were recorded, which is also the order they are saved in. */
	private final List<Owner> owners = new ArrayList<>();

	public static SavedDataType<WorldOwnerSavedData> type() {
		return TYPE;
	}

	public static WorldOwnerSavedData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	public boolean isOwner(UUID uuid) {
		return indexOf(uuid) >= 0;
	}

	public boolean hasOwner() {
		return !owners.isEmpty();
	}

	/** Makes this account the world's only owner. */
	public void setOwner(GameProfile profile) {
		setOwner(profile.id(), profile.name());
	}

	/**
	 * Makes this account the world's only owner, replacing every owner recorded before. A blank
	 * name keeps the name already recorded for the same account.
	 */
	public void setOwner(UUID uuid, String name) {
		int at = indexOf(uuid);
		// A blank name keeps the name recorded for this account; an account not yet recorded gets
		// "".
		Owner updated = new Owner(uuid, normalize(name, at < 0 ? "" : owners.get(at).name()));

		// Already the sole owner under the same name: nothing changes and nothing is saved.
		if (owners.size() == 1 && owners.get(0).equals(updated)) {
			return;
		}

		owners.clear();
		owners.add(updated);
		setDirty();
	}

	/** Adds a co-owner; false when the account already owns the world. */
	public boolean addOwner(UUID uuid, String name) {
		// Refusing duplicates keeps each UUID in the list once, which indexOf relies on.
		if (isOwner(uuid)) {
			return false;
		}

		owners.add(new Owner(uuid, normalize(name, "")));
		setDirty();
		return true;
	}

	/**
	 * Removes a co-owner; false when the account is not an owner or is the last one, so the world is
	 * never left without an owner from here.
	 */
	public boolean removeOwner(UUID uuid) {
		int at = indexOf(uuid);

		// The last owner cannot be removed here; only forget() leaves the world without an owner.
		if (at < 0 || owners.size() == 1) {
			return false;
		}

		owners.remove(at);
		setDirty();
		return true;
	}

	/** Every owner, first recorded first. */
	public List<Owner> owners() {
		// An unmodifiable copy; the codec also saves through this, so the saved order is the list
		// order.
		return List.copyOf(owners);
	}

	public int ownerCount() {
		return owners.size();
	}

	/** Every owner's display name, joined with commas; blank when nobody owns the world. */
	public String ownerNames() {
		// For example "Alice, Bob", with the UUID text in place of any owner without a name.
		return owners.stream().map(Owner::display).collect(Collectors.joining(", "));
	}

	/** The first owner's display name; blank when nobody owns the world. */
	public String ownerName() {
		return owners.isEmpty() ? "" : owners.get(0).display();
	}

	/** Drops every owner, so the seat is vacant again. */
	public void forget() {
		if (!owners.isEmpty()) {
			owners.clear();
			setDirty();
		}
	}

	private int indexOf(UUID uuid) {
		for (int i = 0; i < owners.size(); i++) {
			if (owners.get(i).uuid().equals(uuid)) {
				return i;
			}
		}

		// -1 when the account is not an owner.
		return -1;
	}

	private static WorldOwnerSavedData fromStoredOwners(List<Owner> stored) {
		WorldOwnerSavedData data = new WorldOwnerSavedData();

		for (Owner owner : stored) {
			// A UUID listed twice in a hand-edited file is kept once, at its first place.
			if (!data.isOwner(owner.uuid())) {
				// Unlike the other stores, the first place wins, so the first owner stays first.
				data.owners.add(new Owner(owner.uuid(), normalize(owner.name(), "")));
			}
		}

		return data;
	}

	/**
	 * Returns the candidate unless it is null or blank, then the fallback, and never null.
	 */
	private static String normalize(String candidate, String fallback) {
		if (candidate != null && !candidate.isBlank()) {
			return candidate;
		}

		return fallback == null ? "" : fallback;
	}

	/** One owner; the name is blank when only the UUID is known, as for a configured UUID. */
	public record Owner(UUID uuid, String name) {
		/** The name, or the UUID when no name is known. */
		public String display() {
			return name.isBlank() ? uuid.toString() : name;
		}
	}
}
