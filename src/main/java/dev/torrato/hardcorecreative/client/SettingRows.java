/*
 * Builds the row lists for one settings category and for the log page. Each list starts with
 * toggle rows for that category's settings. Settings not relevant to the preset are skipped and
 * counted unless showAll is set. Fixed choice rows follow, and some of them appear only on
 * non-single-player servers. Each choice row cycles its value through a helper that wraps back to
 * the first option after the last, and the returned Group pairs the rows with the count left out.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.ConfigPreset;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.log.LogOptions;
import dev.torrato.hardcorecreative.log.LogPolicy;
import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.permission.Rank;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

/** Builds the rows shown for each settings group. */
final class SettingRows {
	private SettingRows() {}

	/**
	 * hidden counts skipped setting and choice rows; headers left out with them are not counted.
	 */
	record Group(List<SettingRow> rows, int hidden) {}

	static Group forGroup(Setting.Category category, ConfigPreset preset, ServerKind kind, boolean showAll, Font font) {
		Lang tongue = Lang.active();
		List<SettingRow> rows = new ArrayList<>();
		int hidden = 0;
		for (Setting setting : Setting.all()) {
			if (setting.category() != category) {
				continue;
			}
			// showAll overrides the preset filter, so every setting in the category becomes a row.
			if (!showAll && !setting.relevantTo(preset)) {
				hidden++;
			} else {
				rows.add(SettingRow.toggle(tongue, setting, preset, font));
			}
		}
		switch (category) {
			case ACCESS:
				// The ownership header and its choice are dropped together on single player,
				// counting as one hidden row.
				if (showAll || kind != ServerKind.SINGLEPLAYER) {
					rows.add(SettingRow.header(tongue, "group.ownership", "group.ownership.desc"));
					rows.add(SettingRow.choice(
						tongue, "choice.ownermode", true, values -> tongue.raw(values.ownerMode().textKey()),
						values -> Palette.OWNER, values -> values.withOwnerMode(values.ownerMode().next()), font
					));
				} else {
					hidden++;
				}
				break;
			case RANKS:
				if (showAll || kind != ServerKind.SINGLEPLAYER) {
					rows.add(SettingRow.header(tongue, "group.starting", "group.starting.desc"));
					rows.add(SettingRow.choice(
						tongue, "choice.newplayer", false, values -> tongue.raw(values.defaultRank().textKey()),
						values -> Palette.semantic(values.defaultRank().argb()),
						values -> values.withDefaultRank(nextRank(values.defaultRank())), font
					));
					rows.add(SettingRow.choice(
						tongue, "choice.langguest", false, values -> tongue.raw(values.lanGuestRank().textKey()),
						values -> Palette.semantic(values.lanGuestRank().argb()),
						values -> values.withLanGuestRank(nextRank(values.lanGuestRank())), font
					));
				} else {
					// Both rank choices are counted, while their header is not.
					hidden += 2;
				}
				break;
			case PANEL:
				rows.add(SettingRow.header(tongue, "group.limits", "group.limits.desc"));
				rows.add(SettingRow.choice(
					tongue, "choice.language", true, values -> values.language().label(), values -> Palette.SELECTION,
					values -> values.withLanguage(values.language().next()), font
				));
				// The minimum rank row is hidden on single player worlds unless everything is shown.
				if (showAll || kind != ServerKind.SINGLEPLAYER) {
					rows.add(SettingRow.choice(
						tongue, "choice.panelneeds", true, values -> tongue.raw(values.panelMinimumRank().textKey()),
						values -> Palette.semantic(values.panelMinimumRank().argb()),
						values -> values.withPanelMinimumRank(nextRank(values.panelMinimumRank())), font
					));
				} else {
					hidden++;
				}
				break;
			default:
				break;
		}
		return new Group(rows, hidden);
	}

	static Group logRows(ConfigPreset preset, ServerKind kind, boolean showAll, Font font) {
		Lang tongue = Lang.active();
		List<SettingRow> rows = new ArrayList<>();
		int hidden = 0;
		// The log switches sit first, followed by the schedule and the kept entry kinds.
		for (Setting setting : Setting.all()) {
			if (setting.category() != Setting.Category.LOG) {
				continue;
			}
			if (!showAll && !setting.relevantTo(preset)) {
				hidden++;
			} else {
				rows.add(SettingRow.toggle(tongue, setting, preset, font));
			}
		}
		// The schedule, interval and size rows are always added, regardless of showAll or server
		// kind.
		rows.add(SettingRow.header(tongue, "group.schedule", "group.schedule.desc"));
		rows.add(SettingRow.choice(
			tongue, "choice.logpolicy", false, values -> tongue.raw(values.log().policy().textKey()),
			values -> Palette.SELECTION, values -> values.withLog(values.log().withPolicy(nextPolicy(values.log().policy()))), font
		));
		// The interval row's text, colour and step all depend on the current log policy.
		rows.add(SettingRow.choice(tongue, "choice.logevery", false, SettingRows::intervalOf, SettingRows::intervalColour, SettingRows::nextInterval, font));
		rows.add(SettingRow.choice(
			tongue, "choice.logsize", false, values -> tongue.format("settings.lines", values.logLimit()),
			values -> Palette.FOREGROUND, values -> values.withLogLimit(nextLogLimit(values.logLimit())), font
		));
		rows.add(SettingRow.header(tongue, "group.kept", "group.kept.desc"));
		// Adds one switch per LogEntry.Kind, and each switch flips whether the log keeps that kind
		// of entry.
		for (LogEntry.Kind entry : LogEntry.Kind.values()) {
			rows.add(SettingRow.switching(
				tongue, tongue.raw(kindKey(entry)), tongue.raw(kindKey(entry) + ".desc"), false,
				values -> values.log().keeps(entry), values -> values.withLog(values.log().withKept(entry, !values.log().keeps(entry))), font
			));
		}
		return new Group(rows, hidden);
	}

	/**
	 * The description key is this key with ".desc" appended.
	 */
	static String kindKey(LogEntry.Kind kind) {
		return "logkind." + kind.verb();
	}

	/** The interval row shows whatever number actually applies to the chosen policy. */
	private static String intervalOf(ModSettings values) {
		LogOptions log = values.log();
		Lang tongue = Lang.active();
		// Only TIME and EVENT have a number, so ALWAYS and MANUAL show the policy's own name.
		return switch (log.policy()) {
			case TIME -> tongue.format("settings.seconds", log.flushSeconds());
			case EVENT -> tongue.format("settings.actions", log.flushEvents());
			case ALWAYS, MANUAL -> tongue.raw(log.policy().textKey());
		};
	}

	private static int intervalColour(ModSettings values) {
		// Greyed out when the policy is not automatic, matching the interval text, which has no
		// number then.
		return values.log().policy().automatic() ? Palette.FOREGROUND : Palette.TEXT_DISABLED;
	}

	/**
	 * For TIME and EVENT a click steps through fixed values, for example 30 seconds becomes 60;
	 * for ALWAYS or MANUAL a click switches the policy to EVENT instead, giving the row a number
	 * to step.
	 */
	private static ModSettings nextInterval(ModSettings values) {
		LogOptions log = values.log();
		return switch (log.policy()) {
			case TIME -> values.withLog(log.withFlushSeconds(next(new int[] { 5, 15, 30, 60, 300, 900, 3600 }, log.flushSeconds())));
			case EVENT -> values.withLog(log.withFlushEvents(next(new int[] { 1, 5, 10, 20, 50, 100, 500 }, log.flushEvents())));
			case ALWAYS, MANUAL -> values.withLog(log.withPolicy(LogPolicy.EVENT));
		};
	}

	private static LogPolicy nextPolicy(LogPolicy current) {
		LogPolicy[] choices = LogPolicy.values();
		// Steps in declaration order and wraps from the last policy to the first.
		return choices[(current.ordinal() + 1) % choices.length];
	}

	/**
	 * Cycles through Rank.ASSIGNABLE; a rank not in that array restarts at its first entry.
	 */
	private static Rank nextRank(Rank current) {
		Rank[] choices = Rank.ASSIGNABLE;
		for (int index = 0; index < choices.length; index++) {
			if (choices[index] == current) {
				return choices[(index + 1) % choices.length];
			}
		}
		return choices[0];
	}

	private static int nextLogLimit(int current) {
		return next(new int[] { 20, 60, 120, 250, 500 }, current);
	}

	/**
	 * Returns the first choice strictly greater than current, which relies on the ascending arrays
	 * passed here: 60 gives 120, an unlisted 37 snaps up to 60, and 500 or more wraps to 20 for
	 * the log sizes.
	 */
	private static int next(int[] choices, int current) {
		for (int choice : choices) {
			if (current < choice) {
				return choice;
			}
		}
		return choices[0];
	}
}
