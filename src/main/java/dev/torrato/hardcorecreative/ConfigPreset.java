package dev.torrato.hardcorecreative;

import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.permission.OwnerMode;
import dev.torrato.hardcorecreative.permission.Rank;

import java.util.List;
import java.util.Locale;

/**
 * Bundles of settings for the way a server is actually run, because nobody wants to read twenty
 * options to have a creative server that works.
 *
 * Each preset is a small opinionated shape laid over {@link ModSettings#DEFAULTS}. It leaves alone
 * the things that are different on every server: the owner's name and UUID, and the language.
 *
 * The L10n key for each preset is {@code preset.} followed by its {@link #key()}.
 */
public enum ConfigPreset {
	/**
	 * Guests are turned off here, so nobody is notified on join and no chest panel is offered to
	 * players without the mod.
	 */
	SINGLEPLAYER("Singleplayer", "solo",
		"Your own world, nobody else joining. You own it, creative comes back when you log in, and everything about guests is off.") {
		@Override
		ModSettings shape(ModSettings base) {
			return base
				.with(Setting.AUTO_AUTHORIZE_HOST, true)
				.with(Setting.AUTO_RESTORE_CREATIVE, true)
				.with(Setting.AUTO_OPEN_PANEL_FOR_OWNER, true)
				.with(Setting.CHEST_PANEL_FOR_VANILLA, false)
				.with(Setting.SHOW_OFFLINE_PLAYERS, false)
				.with(Setting.SHOW_TUTORIAL, false)
				.with(Setting.LOG_JOINS, false)
				.with(Setting.NOTIFY_OWNER_ON_JOIN, false)
				.withOwnerMode(OwnerMode.AUTO);
		}
	},

	LAN("LAN game", "lan",
		"A world open to friends. Guests arrive as VIP with creative, and the ones without the mod still get the panel as a chest.") {
		@Override
		ModSettings shape(ModSettings base) {
			return base
				.with(Setting.AUTO_AUTHORIZE_HOST, true)
				.with(Setting.AUTO_RESTORE_CREATIVE, true)
				.with(Setting.ANNOUNCE_LAN_PUBLISH, true)
				.with(Setting.CHEST_PANEL_FOR_VANILLA, true)
				.with(Setting.VIP_CAN_USE_CREATIVE, true)
				.with(Setting.EXTRA_SLOTS_FOR_VIP, true)
				.with(Setting.NOTIFY_OWNER_ON_JOIN, true)
				.with(Setting.NOTIFY_OWNER_ON_CREATIVE, true)
				.with(Setting.SHOW_TUTORIAL, true)
				.with(Setting.LOG_JOINS, true)
				.withLanGuestRank(Rank.VIP)
				.withOwnerMode(OwnerMode.AUTO);
		}
	},

	/**
	 * With the console operator as owner, nobody joining is made the host or granted anything on
	 * first join, and sharing is off, so this install's settings stay in its own instance file.
	 */
	DEDICATED("Dedicated server", "server",
		"People connect, nobody is sitting at the machine. The console operator owns it, admins cannot touch the settings or move the world, and this install keeps a settings file of its own.") {
		@Override
		ModSettings shape(ModSettings base) {
			return base
				.with(Setting.AUTO_AUTHORIZE_HOST, false)
				.with(Setting.GRANT_ON_FIRST_JOIN, false)
				.with(Setting.OPS_ARE_ADMINS, true)
				.with(Setting.ADMIN_CAN_EDIT_SETTINGS, false)
				.with(Setting.ADMIN_CAN_TRANSFER_OWNER, false)
				.with(Setting.CHEST_PANEL_FOR_VANILLA, true)
				.with(Setting.CONFIRM_DANGEROUS, true)
				.with(Setting.SHOW_OFFLINE_PLAYERS, true)
				.with(Setting.NOTIFY_OWNER_ON_JOIN, false)
				.with(Setting.ANNOUNCE_RANK_CHANGES, true)
				.with(Setting.LOG_JOINS, true)
				.with(Setting.LOG_SETTINGS_CHANGES, true)
				.with(Setting.LOG_TO_FILE, true)
				.with(Setting.SHARE_CONFIG, false)
				.withDefaultRank(Rank.MEMBER)
				.withLanGuestRank(Rank.MEMBER)
				.withOwnerMode(OwnerMode.OPERATOR);
		}
	};

	/** The English name of the preset. */
	private final String label;

	/** What {@link #byName(String)} accepts, and the suffix of the L10n keys. */
	private final String key;
	/** The English description of the preset. */
	private final String description;

	ConfigPreset(String label, String key, String description) {
		this.label = label;
		this.key = key;
		this.description = description;
	}

	/** The L10n key for this preset's name. */
	public String textKey() { return "preset." + key; }

	/** The L10n key of the preset's description, for tooltips and other lengthy descriptions of the preset. */
	public String descriptionKey() { return textKey() + ".desc"; }

	/** The English name of this preset. */
	public String label() { return label; }

	public String key() { return key; }

	/** The English description of this preset. */
	public String description() { return description; }

	/**
	 * Applies this preset to the current settings, keeping the server owner's name and UUID and the language.
	 * @param current the current settings, so that the identity and language settings are not lost.
	 * @return the preset's settings, carrying over those parts of {@code current}.
	 */
	public ModSettings applyTo(ModSettings current) {
		// The preset is laid over DEFAULTS, not over current, so every setting the preset leaves
		// out goes back to its default; only the owner name, owner UUID and language survive from
		// current.
		return this.shape(ModSettings.DEFAULTS)
			.withServerOwnerName(current.serverOwnerName())
			.withServerOwnerUuid(current.serverOwnerUuid())
			.withLanguage(current.language())
			.withPreset(this);
	}

	/**
	 * The pure policy this preset represents, before the bits that are always the server's own are applied.
	 * @param base default settings, which this preset forks.
	 * @return the base settings with the settings of this preset applied to them.
	 */
	abstract ModSettings shape(ModSettings base);

	/**
	 * The presets offered for this server kind.
	 * @param kind the server family to offer presets for.
	 * @return every preset, whatever the kind.
	 */
	public static List<ConfigPreset> offeredFor(ServerKind kind) {
		// The kind is ignored here, so filtering by kind is left to appliesTo.
		return List.of(values());
	}

	/**
	 * Does this preset make sense on {@code kind}?
	 * @param kind the server family; {@code null} and {@link ServerKind#LOCAL} accept every preset.
	 * @return {@code true} if the preset can be offered on this kind, otherwise {@code false}.
	 */
	public boolean appliesTo(ServerKind kind) {
		// A null or LOCAL kind accepts every preset, so callers that cannot tell the server kind
		// yet still see all three.
		if (kind == null || kind == ServerKind.LOCAL) {
			return true;
		}
		// The switch has no default branch, so a new constant must be added here or this method
		// stops compiling.
		return switch (this) {
			case SINGLEPLAYER -> kind != ServerKind.DEDICATED;
			case LAN -> kind != ServerKind.DEDICATED;
			case DEDICATED -> kind == ServerKind.DEDICATED;
		};
	}

	/**
	 * Finds a preset by its command-line name, which can accept friendlier ones.
	 * Either {@link #key()} or the enum constant's name works, ignoring case and surrounding spaces.
	 * @param name the name which will match the key or the constant's name.
	 * @return the preset that matches the name, {@code null} if the name does not match any.
	 */
	public static ConfigPreset byName(String name) {
		// A null name becomes the empty string, which no key or constant name equals, so the loop
		// finds nothing and null is returned.
		String wanted = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
		for (ConfigPreset preset : values()) {
			// Keys are compared as stored, so they must stay lower case to match the lower-cased
			// input; "SERVER", " server " and "dedicated" all find DEDICATED.
			if (preset.key.equals(wanted) || preset.name().toLowerCase(Locale.ROOT).equals(wanted)) {
				return preset;
			}
		}
		return null;
	}
}
