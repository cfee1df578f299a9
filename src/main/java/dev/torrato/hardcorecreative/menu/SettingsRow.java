/*
 * Builds the cells of the settings panel from a ModSettings snapshot. Each row has its icon, a
 * function that turns the current settings into the changed ones, or null for rows that are only
 * information, and a flag for critical changes. build adds one toggle per setting relevant to the
 * preset, then the three rank choices except in singleplayer, then owner mode, language, log size,
 * a server-owner info row, and finally a count of hidden settings. Icon text is read at build time
 * in the settings' own language, so rows must be rebuilt after a change for the icons to update.
 */
package dev.torrato.hardcorecreative.menu;

import dev.torrato.hardcorecreative.ConfigPreset;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One cell of the panel's settings grid: what it looks like, what a click
 * does to the proposed settings, and whether that change is critical.
 *
 * <p>The toggle rows are derived from {@link Setting#all()}, filtered by
 * relevance to the chosen preset.
 */
record SettingsRow(ItemStack icon, UnaryOperator<ModSettings> change, boolean critical) {

    /**
     * Builds the rows shown to a viewer of the given rank. Settings not relevant
     * to the preset, and the rank choices in singleplayer, are counted as hidden.
     */
    static List<SettingsRow> build(ModSettings settings, Rank viewer, ServerKind kind) {
        ConfigPreset preset = settings.preset();
        Lang lang = Lang.of(settings.language());
        List<SettingsRow> rows = new ArrayList<>();
        int hidden = 0;

        // Keeps the order of Setting.all(), so the grid order follows that list.
        for (Setting setting : Setting.all()) {
            if (!setting.relevantTo(preset)) {
                hidden++;
                continue;
            }
            // Settings the viewer may not edit still appear, as read-only rows.
            rows.add(toggleRow(lang, settings, setting, RankService.mayEdit(viewer, setting), preset));
        }

        if (kind != ServerKind.SINGLEPLAYER) {
            rows.add(rankRow(lang, "choice.newplayer", settings.defaultRank(), ModSettings::withDefaultRank));
            rows.add(rankRow(lang, "choice.langguest", settings.lanGuestRank(), ModSettings::withLanGuestRank));
            rows.add(rankRow(lang, "choice.panelneeds", settings.panelMinimumRank(), ModSettings::withPanelMinimumRank));
        } else {
            // Counts the three rank rows left out above, so the hidden total includes them.
            hidden += 3;
        }

        rows.add(new SettingsRow(PanelIcons.of(Items.COMPASS, ChatFormatting.GOLD,
                lang.raw("choice.ownermode") + ": " + lang.raw(settings.ownerMode().textKey()),
                lang.raw(settings.ownerMode().descriptionKey()), "", lang.raw("chest.ownermode.note"),
                lang.raw("chest.nextvalue")),
                current -> current.withOwnerMode(current.ownerMode().next()), true));

        rows.add(new SettingsRow(PanelIcons.of(Items.WRITTEN_BOOK, ChatFormatting.AQUA,
                lang.raw("choice.language") + ": " + settings.language().label(),
                lang.raw("choice.language.desc"), "", lang.raw("chest.nextvalue")),
                current -> current.withLanguage(current.language().next()), false));

        rows.add(new SettingsRow(PanelIcons.of(Items.BOOK, ChatFormatting.WHITE,
                lang.raw("choice.logsize") + ": " + lang.format("settings.lines", settings.logLimit()),
                lang.raw("choice.logsize.desc"), "", lang.raw("chest.nextvalue")),
                current -> current.withLogLimit(nextLogLimit(current.logLimit())), false));

        rows.add(new SettingsRow(PanelIcons.of(Items.NAME_TAG, ChatFormatting.WHITE,
                lang.raw("chest.serverowner"),
                settings.hasConfiguredServerOwner()
                        ? lang.format("chest.pinnedto", settings.serverOwnerUuid().isBlank()
                                ? settings.serverOwnerName() : settings.serverOwnerUuid())
                        : lang.format("chest.notpinned", lang.raw(settings.ownerMode().textKey())),
                "", lang.raw("chest.serverowner.where")), null, false));

        if (hidden > 0) {
            // Tells the viewer how many settings are not shown here.
            rows.add(new SettingsRow(PanelIcons.of(Items.PAPER, ChatFormatting.DARK_GRAY,
                    lang.format("chest.hidden", hidden), lang.raw("chest.hidden.why"), "",
                    lang.raw("chest.hidden.where")), null, false));
        }
        return rows;
    }

    private static SettingsRow toggleRow(Lang lang, ModSettings settings, Setting setting, boolean editable, ConfigPreset preset) {
        boolean on = settings.is(setting);
        String label = setting.labelIn(lang, preset);
        String description = lang.raw(setting.descriptionKey());
        // Settings whose weight does not warn get "", which wrap turns into a blank lore line.
        String warning = setting.weight().warns() ? lang.raw(setting.weight().captionKey()) : "";

        if (!editable) {
            // A read-only row has grey paper, no change and no critical flag, whatever the
            // setting's weight.
            return new SettingsRow(PanelIcons.of(Items.PAPER, ChatFormatting.DARK_GRAY,
                    label + ": " + lang.raw(on ? "chest.on" : "chest.off"),
                    description, "", lang.raw("settings.owneronly")), null, false);
        }
        return new SettingsRow(PanelIcons.toggle(on, label, lang.raw(on ? "chest.on" : "chest.off"),
                description, warning, "",
                lang.raw(setting.weight() == Setting.Weight.CRITICAL
                        ? (on ? "chest.clicktwiceoff" : "chest.clicktwiceon")
                        : (on ? "chest.clickoff" : "chest.clickon"))),
                current -> current.with(setting, !current.is(setting)),
                setting.weight() == Setting.Weight.CRITICAL);
    }

    private static SettingsRow rankRow(Lang lang, String key, Rank value, BiFunction<ModSettings, Rank, ModSettings> setter) {
        return new SettingsRow(PanelIcons.rankBadge(value,
                lang.raw(key) + ": " + lang.raw(value.textKey()),
                lang.raw(key + ".desc"), "", lang.raw("chest.nextvalue")),
                current -> setter.apply(current, nextRank(value)), false);
    }

    private static Rank nextRank(Rank current) {
        // Cycles through the assignable ranks, starting over at the first.
        Rank[] choices = Rank.ASSIGNABLE;
        // A rank not found among the assignable ones maps to the first choice. The last choice
        // wraps to the first.
        for (int index = 0; index < choices.length; index++) {
            if (choices[index] == current) {
                return choices[(index + 1) % choices.length];
            }
        }
        return choices[0];
    }

    private static int nextLogLimit(int current) {
        // Steps up to the next limit above the current one. For example, 100 becomes 120, and 500
        // or more wraps to 20.
        int[] steps = {20, 60, 120, 250, 500};
        for (int step : steps) {
            if (current < step) {
                return step;
            }
        }
        return steps[0];
    }
}
