/*
 * Keeps first-run setup state in overworld saved data under hardcorecreative:setup: the language
 * and preset as key strings, a configured flag, and the set of players marked as toured. An empty
 * string means no answer, and the getters return null for it without a lookup. configure sets both
 * answers and the flag together and always marks dirty, the remember methods change one answer
 * only when it differs, and forget resets everything.
 */
package dev.torrato.hardcorecreative.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.torrato.hardcorecreative.ConfigPreset;
import dev.torrato.hardcorecreative.i18n.Language;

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

/**
 * What the first-run setup decided, kept in one place: the language, the
 * preset, whether the setup was settled, and which players have had the tour.
 */
public final class SetupSavedData extends SavedData {
	/**
	 * Every field is optional, so a missing language or preset loads as "", configured as false
	 * and toured as empty.
	 */
	private static final Codec<SetupSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.optionalFieldOf("language", "").forGetter(data -> data.language),
			Codec.STRING.optionalFieldOf("preset", "").forGetter(data -> data.preset),
			Codec.BOOL.optionalFieldOf("configured", false).forGetter(data -> data.configured),
			UUIDUtil.STRING_CODEC.listOf().optionalFieldOf("toured", List.of()).forGetter(SetupSavedData::storedToured))
			.apply(instance, SetupSavedData::new));

	private static final SavedDataType<SetupSavedData> TYPE = new SavedDataType<>(
			Identifier.fromNamespaceAndPath("hardcorecreative", "setup"), SetupSavedData::new, CODEC, null);

	private String language;
	private String preset;
	private boolean configured;
	private final Set<UUID> toured = new HashSet<>();

	public SetupSavedData() {
		this("", "", false, List.of());
	}

	/**
	 * Null strings become "" so the isEmpty and equals checks elsewhere never meet null.
	 */
	private SetupSavedData(String language, String preset, boolean configured, List<UUID> toured) {
		this.language = language == null ? "" : language;
		this.preset = preset == null ? "" : preset;
		this.configured = configured;
		this.toured.addAll(toured);
	}

	public static SavedDataType<SetupSavedData> type() {
		return TYPE;
	}

	public static SetupSavedData get(MinecraftServer server) {
		return server.overworld().getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * Sorted by UUID string so the saved list keeps a stable order.
	 */
	private List<UUID> storedToured() {
		return toured.stream()
				.sorted(Comparator.comparing(UUID::toString))
				.toList();
	}

	/** Whether the setup has been settled through configure(). */
	public boolean configured() {
		return configured;
	}

	public Language language() {
		// An empty key returns null directly; any other key is passed to the lookup as stored.
		return language.isEmpty() ? null : Language.byKeyOrNull(language);
	}

	public ConfigPreset preset() {
		return preset.isEmpty() ? null : ConfigPreset.byName(preset);
	}

	/** Settles the setup with both answers at once. */
	public void configure(Language language, ConfigPreset preset) {
		this.language = language == null ? "" : language.key();
		this.preset = preset == null ? "" : preset.key();
		// The flag is set even when both answers are null, which then read back as null.
		this.configured = true;
		this.setDirty();
	}

	/** Remembers the language without marking the setup as settled. */
	public void rememberLanguage(Language language) {
		String wanted = language == null ? "" : language.key();

		// Comparing the key strings avoids marking the data dirty when the same language is chosen
		// again.
		if (!wanted.equals(this.language)) {
			this.language = wanted;
			this.setDirty();
		}
	}

	public void rememberPreset(ConfigPreset preset) {
		String wanted = preset == null ? "" : preset.key();

		if (!wanted.equals(this.preset)) {
			this.preset = wanted;
			this.setDirty();
		}
	}

	public boolean hasToured(UUID playerUuid) {
		// A null UUID counts as not toured.
		return playerUuid != null && toured.contains(playerUuid);
	}

	public boolean markToured(UUID playerUuid) {
		// Returns false for a null UUID or a player already in the set, and marks dirty only when
		// a player was newly added.
		if (playerUuid == null || !toured.add(playerUuid)) {
			return false;
		}

		this.setDirty();
		return true;
	}

	/** Takes the answers back and clears who has had the tour. */
	public void forget() {
		language = "";
		preset = "";
		configured = false;
		toured.clear();
		// Marks dirty even when nothing was set, unlike the conditional updates above.
		this.setDirty();
	}
}
