/*
 * Shows a panel section about the server: its kind and port, its owner, a row of preset tiles, and
 * two owner fields. build records the section's geometry and calls update to refill the status
 * lines and subtitle from the host snapshot and edited settings. It then adds the preset buttons
 * along the top and the two edit boxes anchored to the bottom. paint draws the status lines into
 * the gap between them, along with the field labels. Clicks and typing only stage changes through
 * host.edit, and are enabled only with the MANAGE_SERVER permission.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.ConfigPreset;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.PanelSyncPayload;
import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.permission.RankPermission;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/** A section that tells what kind of server this is, who owns it, and which
 *  configuration presets are offered for it, plus the server owner fields. */
final class WorldSection implements PanelSection {

    /**
     * Caps how many status lines paint draws; update always produces exactly three.
     */
    private static final int MAX_LINES = 3;
    private static final int PRESET_WIDTH = 58;

    /** {@code text} is the source string, so a refit can measure it again. */
    private static final class Line {
        private final Component text;
        private final int colour;
        /**
         * Each line keeps its own Fit, used in paint to shorten the text to the room available.
         */
        private final Fit fit = new Fit();
        private Line(String text, int colour) {
            this.text = Component.literal(text);
            this.colour = colour;
        }
    }

    private final List<Line> status = new ArrayList<>();
    private final List<ConfigPreset> presets = new ArrayList<>();
    private EditBox ownerName;
    private EditBox ownerUuid;
    private final Fit nameFit = new Fit();
    private final Fit uuidFit = new Fit();

    private int left;
    private int top;
    private int width;
    /**
     * Localized server kind returned as the subtitle; empty until the first update.
     */
    private Component kind = Component.empty();

    @Override
    public Component title() {
        return Lang.active().text("world.title");
    }

    @Override
    public Component detail() {
        return Lang.active().text("world.detail");
    }

    @Override
    public Component subtitle() {
        return kind;
    }

    @Override
    public void build(PanelHost host, PanelWindow window, int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        // Runs before any widget is built, so the subtitle and status lines already match the
        // snapshot.
        update(host);

        Lang lang = Lang.active();
        boolean elevated = host.snapshot().can(RankPermission.MANAGE_SERVER);

        // One tile per preset on offer, spread evenly across the content.
        buildPresets(lang, host, window, left, top, width, elevated);

        // The owner fields are anchored to the bottom of the section.
        int bottom = top + height;
        // For example, width 150 gives 142, width 300 is capped at 220, and width 50 is floored at
        // 60.
        int fieldWidth = Math.max(60, Math.min(220, width - 8));
        int uuidY = bottom - 14;
        // The name field sits 35 pixels above the uuid field, leaving room for the uuid field's
        // label. For example, bottom 200 gives uuidY 186 and nameY 151.
        int nameY = uuidY - 12 - 9 - 14;

        ModSettings settings = host.edited();
        ownerName = Fields.text(host.font(), left + 4, nameY, fieldWidth,
                lang.text("world.ownername"), settings.serverOwnerName(), elevated,
                ModSettings.MAX_OWNER_NAME_LENGTH, value -> host.edit(host.edited().withServerOwnerName(value)));
        ownerUuid = Fields.text(host.font(), left + 4, uuidY, fieldWidth,
                lang.text("world.owneruuid"), settings.serverOwnerUuid(), elevated,
                ModSettings.MAX_OWNER_UUID_LENGTH, value -> host.edit(host.edited().withServerOwnerUuid(value)));
        window.addWidget(ownerName);
        window.addWidget(ownerUuid);
    }

    private void buildPresets(Lang lang, PanelHost host, PanelWindow window, int left, int top,
            int width, boolean elevated) {
        ServerKind kind = host.snapshot().serverKind();
        // Cleared first so a repeated build does not pile up presets from the last one.
        presets.clear();
        presets.addAll(ConfigPreset.offeredFor(kind));

        // One tile per preset on offer, spread evenly across the content; the
        // description goes into the tooltip.
        Font font = host.font();
        int room = width - (presets.size() - 1) * 4;
        // Splits the row after 4-pixel gaps, floored at 28 and capped at PRESET_WIDTH. Width 200
        // with 3 presets gives 192 / 3 = 64, capped to 58; width 100 with 5 presets gives 84 / 5 =
        // 16, raised to 28.
        int size = Math.min(PRESET_WIDTH, Math.max(28, room / Math.max(1, presets.size())));
        for (int at = 0; at < presets.size(); at++) {
            ConfigPreset preset = presets.get(at);
            // A preset offered but not meant for this server kind gets the WARNING tone and an
            // extra tooltip line naming the kind.
            boolean fits = preset.appliesTo(kind);
            Component name = lang.text(preset.textKey());
            List<Component> tip = new ArrayList<>();
            tip.add(name);
            for (FormattedText line : font.splitIgnoringLanguage(
                    lang.text(preset.descriptionKey()), 170)) {
                tip.add(Component.literal(line.getString()));
            }
            if (!fits) {
                tip.add(lang.text("world.elsewhere", lang.raw(kind.textKey())));
            }
            // Every tooltip ends by saying a click only stages the preset until Settings saves it.
            tip.add(lang.text("world.staged"));
            int x = left + at * (size + 4);
            // With the one-pixel allowance and 28-pixel tiles in width 100, tiles at 0, 32 and 64
            // fit (64 + 28 = 92 ≤ 101), but the tile at 96 stops the row.
            if (x + size > left + width + 1) {
                break;   // stop at the first tile that would overflow the row
            }
            GlassButton button = new GlassButton(x, top, size, 16, name,
                    fits ? GlassButton.Tone.ACCENT : GlassButton.Tone.WARNING, false,
                    () -> host.edit(preset.applyTo(host.edited())));
            button.setTooltip(List.copyOf(tip));
            // Tiles are still shown without the permission, only inactive.
            button.active = elevated;
            window.addWidget(button);
        }
    }

    @Override
    public void update(PanelHost host) {
        Lang lang = Lang.active();
        PanelSyncPayload snapshot = host.snapshot();
        ModSettings settings = host.edited();
        kind = lang.text(snapshot.serverKind().textKey());
        status.clear();
        // The port is appended only when it is positive.
        status.add(new Line(lang.raw(snapshot.serverKind().textKey())
                + (snapshot.lanPort() > 0 ? "  :" + snapshot.lanPort() : ""), Palette.FOREGROUND));
        // Plural wording once there is more than one owner.
        status.add(new Line(lang.format(snapshot.ownerCount() > 1 ? "world.owners" : "world.owner",
                snapshot.ownerName().isBlank() ? lang.raw("world.nobody") : snapshot.ownerName()),
                Palette.OWNER));
        // The third line reports a configured owner first, then a LOCAL server, otherwise the
        // owner mode in use.
        if (settings.hasConfiguredServerOwner()) {
            status.add(new Line(lang.raw("world.pinned"), Palette.AUTHORIZED));
        } else if (snapshot.serverKind() == ServerKind.LOCAL) {
            status.add(new Line(lang.raw("world.noworld"), Palette.TEXT_DISABLED));
        } else {
            status.add(new Line(lang.format("world.notpinned",
                    lang.raw(settings.ownerMode().textKey())), Palette.TEXT_DISABLED));
        }
    }

    @Override
    public void paint(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        int x = left + 4;
        // The first line starts 24 pixels below the top, and lines are 11 pixels apart.
        int y = top + 16 + 8;
        int room = width - 8;
        // Status lines stop above the owner fields and their labels.
        int limit = ownerName == null ? y + 33 : ownerName.getY() - 9 - 8;
        for (int at = 0; at < status.size() && at < MAX_LINES && y + 9 <= limit; y += 11, at++) {
            Line line = status.get(at);
            graphics.text(font, line.fit.to(font, line.text, room), x, y, line.colour);
        }
        // Labels are drawn only once build has created both fields.
        if (ownerName != null) {
            Lang lang = Lang.active();
            Fields.labelled(graphics, font, ownerName, lang.text("world.ownername"), nameFit);
            Fields.labelled(graphics, font, ownerUuid, lang.text("world.owneruuid"), uuidFit);
        }
    }
}
