/*
 * Models one line of the settings list, either a group header or an editable row whose reading and
 * editing go through functions over ModSettings. The factory used decides which of state, value
 * and change are set. Toggle and switching rows carry a state predicate and draw an animated
 * switch. Choice rows carry value and colour functions and draw a value chip. Headers carry
 * neither and draw only a label and subtitle. The hover fade, switch position and fitted text
 * widths are kept on the row between frames, and a choice row's text stays empty until refresh is
 * called.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.ConfigPreset;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Lang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/** A single row in the settings list. */
final class SettingRow {
	/**
	 * Heading rows use this height, and every other row uses Palette.ROW_HEIGHT, as height()
	 * shows.
	 */
	static final int HEADER_HEIGHT = 16;
	private static final int SWITCH_WIDTH = 22;
	private static final int SWITCH_HEIGHT = 10;
	/**
	 * Easing rates handed to Draw.ease for the hover highlight and for the switch knob.
	 */
	private static final float HOVER_HALF_LIFE = 0.05f;
	private static final float SWITCH_HALF_LIFE = 0.06f;

	private final Component label;
	private final Component subtitle;
	private final List<Component> tooltip;
	/**
	 * Set only for toggle and switching rows, and draw picks the switch over the value chip when
	 * it is non-null.
	 */
	private final Predicate<ModSettings> state;
	/**
	 * Set together with valueColour only for choice rows, because refresh calls both once value is
	 * non-null.
	 */
	private final Function<ModSettings, String> value;
	private final Function<ModSettings, Integer> valueColour;
	/**
	 * Null for headers, so applyTo is only meaningful on rows that are not headings.
	 */
	private final UnaryOperator<ModSettings> change;
	private final Setting.Weight weight;
	private final boolean ownerOnly;
	private final boolean heading;
	/**
	 * Lower-cased text searched by matches; headers use an empty key, so they match only an empty
	 * filter.
	 */
	private final String searchKey;

	private Setting.Category group;
	private int top;
	/**
	 * Negative means the switch has not been drawn yet, so its first frame jumps straight to the
	 * current state instead of sliding from off.
	 */
	private float progress = -1f;
	private float hover;

	private Component valueText = Component.empty();
	private int valueColourArgb = Palette.FOREGROUND;

	private final Fit valueFit = new Fit();
	private final Fit labelFit = new Fit();
	private final Fit subtitleFit = new Fit();

	private SettingRow(
		Component label, Component subtitle, List<Component> tooltip, Predicate<ModSettings> state, Function<ModSettings, String> value,
		Function<ModSettings, Integer> valueColour, UnaryOperator<ModSettings> change, Setting.Weight weight, boolean ownerOnly,
		boolean heading, String searchKey
	) {
		this.label = label;
		this.subtitle = subtitle;
		this.tooltip = tooltip;
		this.state = state;
		this.value = value;
		this.valueColour = valueColour;
		this.change = change;
		this.weight = weight;
		this.ownerOnly = ownerOnly;
		this.heading = heading;
		this.searchKey = searchKey;
	}

	/** A group divider. */
	static SettingRow header(Lang lang, String labelKey, String detailKey) {
		// Upper-casing with Locale.ROOT keeps the header text independent of the default locale's
		// case rules.
		return new SettingRow(
			Component.literal(lang.raw(labelKey).toUpperCase(Locale.ROOT)), lang.text(detailKey), null, null, null, null, null,
			Setting.Weight.NORMAL, false, true, ""
		);
	}

	/** A switchable setting. */
	static SettingRow toggle(Lang lang, Setting setting, ConfigPreset preset, Font font) {
		String label = setting.labelIn(lang, preset);
		String description = lang.raw(setting.descriptionKey());
		// The search key joins the shown label, the raw label, the setting key, the category label
		// and the description, lower-cased, so a lower-case filter can hit any of them; flipping
		// reads the current value and writes its negation.
		return new SettingRow(
			Component.literal(label), null, describe(lang, label, description, setting, font), values -> values.is(setting),
			null, null, values -> values.with(setting, !values.is(setting)), setting.weight(), setting.ownerOnly(), false,
			(label + " " + lang.raw(setting.labelKey()) + " " + setting.key() + " "
				+ lang.raw(setting.category().labelKey()) + " " + description).toLowerCase(Locale.ROOT)
		);
	}

	/** A switchable setting whose name and meaning are supplied directly. */
	static SettingRow switching(
		Lang lang, String label, String description, boolean ownerOnly, Predicate<ModSettings> state,
		UnaryOperator<ModSettings> change, Font font
	) {
		return new SettingRow(
			Component.literal(label), null, describe(lang, label, description, null, font), state, null, null, change,
			Setting.Weight.NORMAL, ownerOnly, false, (label + " " + description).toLowerCase(Locale.ROOT)
		);
	}

	/** A cycling choice row. */
	static SettingRow choice(
		Lang lang, String key, boolean ownerOnly, Function<ModSettings, String> value, Function<ModSettings, Integer> valueColour,
		UnaryOperator<ModSettings> change, Font font
	) {
		String label = lang.raw(key);
		String description = lang.raw(key + ".desc");
		return new SettingRow(
			lang.text(key), null, describe(lang, label, description, null, font), null, value, valueColour, change,
			Setting.Weight.NORMAL, ownerOnly, false, (label + " " + description).toLowerCase(Locale.ROOT)
		);
	}

	/**
	 * Tooltip lines are the label, the description wrapped to 190 pixels, then, only when a
	 * Setting is given, its weight caption if that weight warns, the owner-only note, and the
	 * setting key last; the list is returned unmodifiable.
	 */
	private static List<Component> describe(Lang lang, String label, String description, Setting setting, Font font) {
		List<Component> lines = new ArrayList<>();
		lines.add(Component.literal(label));
		for (FormattedText line : font.splitIgnoringLanguage(Component.literal(description), 190)) {
			lines.add(Component.literal(line.getString()));
		}
		if (setting != null && setting.weight().warns()) {
			lines.add(lang.text(setting.weight().captionKey()));
		}
		if (setting != null && setting.ownerOnly()) {
			lines.add(lang.text("settings.owneronly"));
		}
		if (setting != null) {
			lines.add(Component.literal(setting.key()));
		}
		return List.copyOf(lines);
	}

	/**
	 * Returns this so it can be chained onto a factory call.
	 */
	SettingRow inGroup(Setting.Category value) {
		group = value;
		return this;
	}

	Setting.Category group() {
		return group;
	}

	boolean heading() {
		return heading;
	}

	boolean ownerOnly() {
		return ownerOnly;
	}

	boolean critical() {
		return weight == Setting.Weight.CRITICAL;
	}

	/**
	 * Case-sensitive substring test against the lower-cased key, so the caller must pass a
	 * lower-case filter.
	 */
	boolean matches(String filter) {
		return searchKey.contains(filter);
	}

	List<Component> tooltip() {
		return tooltip;
	}

	/**
	 * Produces the new settings for a click; the current object is handed to change unmodified.
	 */
	ModSettings applyTo(ModSettings current) {
		return change.apply(current);
	}

	int top() {
		return top;
	}

	void setTop(int value) {
		top = value;
	}

	void clearHover() {
		hover = 0f;
	}

	void refresh(ModSettings state) {
		if (value != null) {
			// Only choice rows are refreshed, and their text is upper-cased with Locale.ROOT like
			// header labels.
			valueText = Component.literal(value.apply(state).toUpperCase(Locale.ROOT));
			valueColourArgb = valueColour.apply(state);
		}
	}

	int height() {
		return heading ? HEADER_HEIGHT : Palette.ROW_HEIGHT;
	}

	void draw(GuiGraphicsExtractor g, Font font, int left, int right, int top, ModSettings settings, boolean canEdit, boolean hovered, boolean armed) {
		if (heading) {
			drawHeading(g, font, left, right, top);
			return;
		}
		// Fade the hover highlight in and out; rows that cannot be edited never light up.
		hover = Draw.ease(hover, hovered && canEdit ? 1f : 0f, HOVER_HALF_LIFE);
		// Below this threshold the faded highlight is skipped; above it the fill alpha follows the
		// eased hover value.
		if (hover > 0.01f) {
			g.fill(left + 1, top, right + 3, top + Palette.ROW_HEIGHT, Draw.withAlpha(Palette.ROW_HOVER, hover));
		}
		// A non-normal weight gets a bar at the left, in the DENIED colour for CRITICAL rows and
		// the OWNER colour for any other non-normal weight.
		if (weight != Setting.Weight.NORMAL) {
			Draw.accentBar(g, left + 1, top + 2, 16, weight == Setting.Weight.CRITICAL ? Palette.DENIED : Palette.OWNER);
		}
		int labelY = top + 6;
		int valueEdge;
		if (state != null) {
			drawSwitch(g, right, top, settings);
			// The switch takes the rightmost SWITCH_WIDTH pixels, so the label must end before
			// them.
			valueEdge = right - SWITCH_WIDTH;
		} else {
			int colour = canEdit ? valueColourArgb : Palette.TEXT_DISABLED;
			// The chip's return value becomes the label's right limit, and the row's horizontal
			// midpoint is passed as a bound; rows the viewer cannot edit draw the chip in the
			// disabled colour.
			valueEdge = Draw.valueChip(g, font, valueFit, valueText, right, left + (right - left) / 2, top + 4, top + Palette.ROW_HEIGHT - 4, colour);
		}
		// An armed row asks for a second click, which takes priority over showing the locked chip
		// on owner-only rows the viewer cannot edit.
		Component marker = armed ? Lang.active().text("settings.again")
			: ownerOnly && !canEdit ? Lang.active().text("settings.locked") : null;
		// Space reserved is the text width plus an 8-pixel gap, plus 8 more of chip padding when
		// the marker is the locked chip; for a 30-pixel text that is 38 when armed and 46 when
		// locked.
		int markerWidth = marker == null ? 0 : font.width(marker) + 8 + (armed ? 0 : 8);
		int labelLeft = left + 12;
		// Example: with left 0, right 200, a switch row and no marker, valueEdge is 178 and the
		// label may use 178 - 8 - 0 - 12 = 158 pixels.
		g.text(font, labelFit.to(font, label, Math.max(0, valueEdge - 8 - markerWidth - labelLeft)), labelLeft, labelY,
			canEdit ? Palette.FOREGROUND : Palette.MUTED);
		if (marker != null) {
			// labelFit.width() reflects the fit just made above, so the marker sits 8 pixels after
			// the possibly shortened label.
			int markerLeft = labelLeft + labelFit.width() + 8;
			if (armed) {
				g.text(font, marker, markerLeft, labelY, Palette.DENIED);
			} else {
				Draw.labelChip(g, font, marker, markerLeft, top + 4, Palette.OWNER);
			}
		}
	}

	private void drawHeading(GuiGraphicsExtractor g, Font font, int left, int right, int top) {
		int barHeight = 8;
		Draw.accentBar(g, left + 4, top + 4, barHeight, Palette.SELECTION);
		int labelLeft = left + 8;
		int textWidth = Math.max(0, right - labelLeft);
		// The header label gets half the width, but at least 24 and never more than all of it:
		// width 300 gives 150, 30 gives 24, and 10 gives 10.
		g.text(font, labelFit.to(font, label, Math.min(textWidth, Math.max(24, textWidth / 2))), labelLeft, top + 4, Palette.MUTED);
		// The subtitle starts after the fitted label and is cut to whatever remains.
		int subtitleLeft = labelLeft + labelFit.width() + 8;
		g.text(font, subtitleFit.to(font, subtitle, Math.max(0, right - subtitleLeft)), subtitleLeft, top + 4, Palette.TEXT_DISABLED);
	}

	private void drawSwitch(GuiGraphicsExtractor g, int right, int rowTop, ModSettings settings) {
		float target = state.test(settings) ? 1f : 0f;
		// The first draw takes the target directly, and later draws ease toward it.
		progress = progress < 0f ? target : Draw.ease(progress, target, SWITCH_HALF_LIFE);
		int colour = weight == Setting.Weight.CRITICAL ? Palette.SWITCH_TRACK_WARN : Palette.SWITCH_TRACK_ON;
		Draw.pillSwitch(g, right - SWITCH_WIDTH, rowTop + 5, SWITCH_WIDTH, SWITCH_HEIGHT, progress, colour);
	}
}
