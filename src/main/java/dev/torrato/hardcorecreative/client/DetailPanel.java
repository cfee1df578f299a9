/*
 * Shows one selected player as a card: a header with the player's head, bold name, rank badge and
 * status chips, an optional scope bar, and a scrollable grid of action cells. update() rebuilds
 * all derived state from a ManagedPlayer and a PanelSyncPayload snapshot: chips, scope label, and
 * cells with their enabled flags and tooltips. Rendering and clicks only read that state. Clicks
 * go out through the Actions interface. When the CONFIRM_DANGEROUS setting is on, dangerous
 * actions need a second click while the cell is still armed. Drawing and hit testing use the same
 * layout helpers, so they always agree.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.ClientBuild;
import dev.torrato.hardcorecreative.net.ManagedPlayer;
import dev.torrato.hardcorecreative.net.PanelSyncPayload;
import dev.torrato.hardcorecreative.net.PlayerAction;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * The detail card: a panel summarising the selected member (identity, mode,
 * access, flags) and an action grid. Disabled cells explain themselves on
 * hover; dangerous actions need a second click while armed.
 */
final class DetailPanel extends AbstractWidget {
    private static final int PAD = 8;
    private static final int HEAD = 16;
    private static final int GAP = 3;
    private static final int SCROLL_W = 3;
    /**
     * Height of the header band. The scope bar and the grid both start this far below the widget's
     * top.
     */
    private static final int HEADER_H = 40;
    /**
     * Height of one action cell. Rows are CELL + GAP apart, both in drawing and in cellAt.
     */
    private static final int CELL = 16;
    /**
     * Minimum cell width. columns() uses it to decide whether two columns fit.
     */
    private static final int CELL_MIN_W = 84;
    private static final int SCOPE_H = 15;
    /**
     * Easing parameter passed to Draw.ease when a cell's hover amount moves toward 1 or 0.
     */
    private static final float HOVER_HALF_LIFE = 0.05f;
    /** 3 seconds at 20 ticks — the arm window before a dangerous action runs. */
    private static final float CONFIRM_TICKS = 60f;

    /** Seams the card uses to act on the game, kept out of GUI code. */
    interface Actions {
        /**
         * Runs a server action. Cells that are not rank changes all pass Rank.MEMBER here, so only
         * SET_RANK cells carry a meaningful rank.
         */
        void act(PlayerAction action, Rank rank);
        void copyUuid();
        /** Open the item manager for the selected member. */
        void openItems();
        /** Whether board actions reach everyone (vs {@link #marked}). */
        boolean everyone();
        void setEveryone(boolean everyone);
        /** How many players are marked, so the scope line can name the batch. */
        int marked();
        /** Drop the marks, returning actions to the selection. */
        void clearMarks();
    }

    /**
     * Cell behaviours handled on the client through Actions instead of being sent as a
     * PlayerAction. Each cell carries either an action or a local, never both.
     */
    private enum Local { COPY_UUID, OPEN_ITEMS }

    /**
     * A status label in the header. Its pixel width is measured once when chips are built, so
     * drawHeader can test fit without measuring again.
     */
    private static final class Chip {
        final Component label;
        final int colour;
        final int width;

        Chip(Component label, int colour, Font font) {
            this.label = label;
            this.colour = colour;
            this.width = font.width(label);
        }
    }

    /** One action button; label and tip are built once per update. */
    private static final class Cell {
        final Component label;
        final List<Component> tip;
        final GlassButton.Tone tone;
        final PlayerAction action;
        final Rank rank;
        final Local local;
        final boolean enabled;
        /**
         * Each cell keeps its own Fit, which draw uses to trim the label to w - 8 pixels.
         */
        final Fit fit = new Fit();
        /**
         * Built lazily by confirmTip() and kept for the life of the cell. Cells are rebuilt on
         * every update, so it never goes stale.
         */
        List<Component> confirmTip;
        /**
         * Hover amount, moved toward 1 or 0 by drawGrid each frame. It is reset to 0 when the cell
         * scrolls out of view, so it fades in fresh on return.
         */
        float hover;

        Cell(Component label, List<Component> tip, GlassButton.Tone tone,
             PlayerAction action, Rank rank, Local local, boolean enabled) {
            this.label = label;
            this.tip = tip;
            this.tone = tone;
            this.action = action;
            this.rank = rank;
            this.local = local;
            this.enabled = enabled;
        }

        /**
         * Tooltip shown while armed: the label line (tip() always puts it first) followed by the
         * confirm prompt. Any disabled-reason lines are dropped.
         */
        List<Component> confirmTip() {
            if (confirmTip == null) {
                confirmTip = List.of(tip.get(0),
                        Lang.active().text("card.confirm"));
            }
            return confirmTip;
        }

        /**
         * Armed takes priority over enabled. An armed cell gets the destructive fill and the
         * denied outline and text, whatever its tone. The glow and hover overlay are skipped below
         * 0.01 hover. Text is inset 4 px and centred for an 8 px line: (16 - 8) / 2 = 4.
         */
        void draw(GuiGraphicsExtractor g, Font font, int x, int y, int w, boolean armed) {
            int x1 = x + w, y1 = y + CELL;
            int fill = armed ? Palette.TONE_DESTRUCTIVE
                    : enabled ? tone.fill() : Palette.BUTTON_DISABLED;
            if (hover > 0.01f) {
                Draw.glow(g, x, y, x1, y1,
                        Draw.withAlpha(armed ? Palette.DENIED : tone.text(), 0.12f * hover), 3);
            }
            Draw.lift(g, x, y, x1, y1, hover);
            Draw.rounded(g, x, y, x1, y1, fill);
            if (hover > 0.01f) {
                Draw.rounded(g, x, y, x1, y1, Draw.withAlpha(Palette.BUTTON_HOVER, hover));
            }
            Draw.roundedOutline(g, x, y, x1, y1,
                    armed ? Palette.DENIED : enabled ? Palette.BORDER : Palette.BUTTON_DISABLED);
            int c = armed ? Palette.DENIED : enabled ? tone.text() : Palette.TEXT_DISABLED;
            g.text(font, fit.to(font, label, w - 8), x + 4, y + (CELL - 8) / 2, c);
        }
    }

    private final Actions actions;
    private final List<Cell> cells = new ArrayList<>();
    private final Pane pane;
    private final List<Chip> chips = new ArrayList<>();

    private final Fit nameFit = new Fit();
    private final Fit badgeFit = new Fit();
    private final Fit scopeFit = new Fit();
    private final Fit emptyFit = new Fit();
    private final Fit emptyHintFit = new Fit();
    /**
     * Null means no one is selected; render then shows only the empty message.
     */
    private ManagedPlayer target;
    /**
     * Kept so onClick can read the CONFIRM_DANGEROUS setting after update.
     */
    private PanelSyncPayload snapshot;
    private ItemStack head = ItemStack.EMPTY;
    private Component name = Component.empty();
    /**
     * Recomputed only when the target's UUID changes. buildChips reads it to add the "you" chip.
     */
    private boolean isViewer;
    private boolean showScope;
    private Component scopeLabel = Component.empty();
    private List<Component> scopeTip;
    /**
     * The marked state the cached scopeTip was built for. drawScope rebuilds the tip when this
     * differs.
     */
    private boolean scopeTipBatch;
    private Cell armed;
    /**
     * Ticks left before the armed cell disarms. Counted down each frame by the render pass.
     */
    private float armedFor;

    DetailPanel(int x, int y, int width, int height, float bodyAge, Actions actions) {
        super(x, y, width, height, Lang.active().text("card.title"));
        this.actions = actions;
        this.pane = new Pane(bodyAge);
    }

    ManagedPlayer target() {
        return target;
    }

    /** Re-derive everything from the latest snapshot. */
    void update(ManagedPlayer target, PanelSyncPayload snapshot) {
        // The same member is detected by UUID, so a refreshed ManagedPlayer for that player keeps
        // the scroll position, head item and name.
        ManagedPlayer previous = this.target;
        boolean sameTarget = previous != null && target != null
                && previous.uuid().equals(target.uuid());
        this.target = target;
        this.snapshot = snapshot;
        // Any arm is cleared because the cells are rebuilt below. The old armed Cell would never
        // match a new one by identity.
        this.armed = null;
        this.armedFor = 0f;
        cells.clear();

        // With no target the cell list is already empty, so clicks find nothing. The old chips
        // stay but are never drawn.
        if (target == null) {
            head = ItemStack.EMPTY;
            // With no one behind the card there is no scope line, so its band is no button either.
            showScope = false;
            return;
        }

        if (!sameTarget) {
            // A different member: reset the scroll and rebuild the identity.
            pane.snapTo(0, 0);
            head = new ItemStack(Items.PLAYER_HEAD);
            // The head item takes its profile from the UUID alone, in unresolved form.
            head.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved(target.uuid()));
            name = Component.literal(target.name()).withStyle(ChatFormatting.BOLD);
            LocalPlayer viewer = Minecraft.getInstance().player;
            // Compared with the local player. A null player (no world loaded) counts as not the
            // viewer.
            isViewer = viewer != null && viewer.getUUID().equals(target.uuid());
        }

        buildChips(target);
        Lang lang = Lang.active();
        // The scope bar exists only for viewers with MANAGE_PLAYERS, and scopeHeight() depends on
        // it.
        showScope = snapshot.can(RankPermission.MANAGE_PLAYERS);
        if (showScope) {
            // Counts online players across the whole snapshot for the "everyone" label.
            int online = 0;
            for (ManagedPlayer p : snapshot.players()) {
                if (p.online()) {
                    online++;
                }
            }
            int marked = this.actions.marked();
            // Label priority: everyone first, then the marked count, then the target alone. For
            // example, everyone false and 3 marked gives the marked label with 3.
            scopeLabel = this.actions.everyone()
                    ? lang.text("card.scope.all", online)
                    : marked > 0
                            ? lang.text("card.scope.marked", marked)
                            : lang.text("card.scope.one", target.name());
            // Rebuilt on the next hover, since the label may have changed.
            scopeTip = null;
        }
        // Cells are rebuilt before clamping. A different cell count or a change in the scope bar
        // can shrink maxScroll below the current offset.
        buildCells(lang, target, snapshot);
        clampScroll();
    }

    /**
     * Chip order is presence or game mode, access, then optional extra slots, vanilla-client and
     * "you" chips. It reads isViewer, so update must set that field first.
     */
    private void buildChips(ManagedPlayer target) {
        Lang lang = Lang.active();
        Font font = ClientTiming.font();
        chips.clear();
        chips.add(new Chip(target.online()
                ? mode(lang, target.gameMode()) : lang.text("card.offline"),
                target.online() ? Palette.AUTHORIZED : Palette.TEXT_DISABLED, font));
        chips.add(new Chip(lang.text(target.authorized() ? "card.creative" : "card.noaccess"),
                target.authorized() ? Palette.SELECTION : Palette.DENIED, font));
        if (target.extraSlots()) {
            chips.add(new Chip(lang.text("card.slots"), Palette.MUTED, font));
        }
        if (target.build() == ClientBuild.VANILLA) {
            chips.add(new Chip(lang.text("card.nomod"),
                    target.mismatched() ? Palette.OWNER : Palette.TEXT_DISABLED, font));
        }
        if (isViewer) {
            chips.add(new Chip(lang.text("card.you"), Palette.OWNER, font));
        }
    }

    /**
     * If lang.raw returns the key unchanged, there is no translation, so the game mode string is
     * shown as-is.
     */
    private static Component mode(Lang lang, String gameMode) {
        String key = "mode." + gameMode;
        String live = lang.raw(key);
        return live.equals(key) ? Component.literal(gameMode) : lang.text(key);
    }

    /**
     * Enabled flags come from the viewer's permissions combined with rank. outranks needs a
     * strictly higher level. peers lets one owner act on another owner who is not themselves. acts
     * is either of these. Rank changes and forgetting use outranks alone. So at equal levels only
     * the owner-peer case unlocks anything, and never rank changes.
     */
    private void buildCells(Lang lang, ManagedPlayer target, PanelSyncPayload snapshot) {
        boolean outranks = snapshot.viewerRank().level() > target.rank().level();
        boolean peers = snapshot.viewerRank() == Rank.OWNER
                && target.owner() && !isViewer(target);
        boolean acts = outranks || peers;
        boolean managePlayers = snapshot.can(RankPermission.MANAGE_PLAYERS) && acts;
        boolean manageRanks = snapshot.can(RankPermission.MANAGE_RANKS) && acts;
        // Rank changes stay out of reach for peers too.
        boolean rankChanges = snapshot.can(RankPermission.MANAGE_RANKS) && outranks;
        boolean manageServer = snapshot.can(RankPermission.MANAGE_SERVER) && acts;
        boolean otherModes = snapshot.settings().is(Setting.ALLOW_OTHER_MODES);
        // Moderators change game modes only when the setting allows it.
        boolean modes = managePlayers
                && (snapshot.viewerRank() != Rank.MODERATOR
                || snapshot.settings().is(Setting.MODERATOR_CAN_SET_MODE));

        // Reasons shown on disabled cells.
        String reason = lang.raw(outranks ? "card.why.rank"
                : peers ? "card.why.peer" : "card.why.outranked");
        String modeReason = modes ? reason : lang.raw("card.why.modes");
        String offline = lang.raw("card.why.offline");

        // Cells are added in display order and the grid fills left to right. With two columns,
        // GRANT and REVOKE share the first row and SET_CREATIVE starts the second.
        add(lang, "card.grant", GlassButton.Tone.POSITIVE, PlayerAction.GRANT,
                managePlayers && !target.authorized(),
                target.authorized() ? lang.format("card.why.hasaccess", target.name()) : reason);
        add(lang, "card.revoke", GlassButton.Tone.DESTRUCTIVE, PlayerAction.REVOKE,
                managePlayers && target.authorized() && !target.owner(),
                target.owner() ? lang.raw("card.why.owneraccess") : reason);
        // Setting creative needs prior authorization. Until then the tip asks for access to be
        // granted first.
        add(lang, "card.setcreative", GlassButton.Tone.ACCENT, PlayerAction.SET_CREATIVE,
                modes && target.authorized() && !target.inCreative(),
                target.authorized() ? modeReason : lang.raw("card.why.authfirst"));
        add(lang, "card.setsurvival", GlassButton.Tone.NEUTRAL, PlayerAction.SET_SURVIVAL,
                modes && target.online() && !"survival".equals(target.gameMode()), modeReason);
        // Adventure and spectator cells appear only when ALLOW_OTHER_MODES is on. This shifts
        // every later cell's grid position.
        if (otherModes) {
            add(lang, "card.setadventure", GlassButton.Tone.NEUTRAL, PlayerAction.SET_ADVENTURE,
                    modes && target.online(), target.online() ? modeReason : offline);
            add(lang, "card.setspectator", GlassButton.Tone.NEUTRAL, PlayerAction.SET_SPECTATOR,
                    modes && target.online(), target.online() ? modeReason : offline);
        }
        add(lang, "card.heal", GlassButton.Tone.POSITIVE, PlayerAction.REVIVE,
                managePlayers && target.online(), target.online() ? reason : offline);
        add(lang, "card.kill", GlassButton.Tone.DESTRUCTIVE, PlayerAction.KILL,
                managePlayers && target.online(), target.online() ? reason : offline);
        // A toggle: label, tone and action all flip on whether the target already has extra slots.
        add(lang, target.extraSlots() ? "card.takeslots" : "card.giveslots",
                target.extraSlots() ? GlassButton.Tone.NEUTRAL : GlassButton.Tone.POSITIVE,
                target.extraSlots() ? PlayerAction.TAKE_EXTRA_SLOTS : PlayerAction.GIVE_EXTRA_SLOTS,
                managePlayers, reason);
        // Emptying slots and inventories requires MANAGE_RANKS, not MANAGE_PLAYERS.
        add(lang, "card.emptyslots", GlassButton.Tone.DESTRUCTIVE, PlayerAction.CLEAR_EXTRA_SLOTS,
                manageRanks && target.extraSlots(),
                target.extraSlots() ? reason : lang.raw("card.why.noslots"));
        add(lang, "card.emptybags", GlassButton.Tone.DESTRUCTIVE, PlayerAction.CLEAR_INVENTORY,
                manageRanks && target.online(),
                target.online() ? reason : lang.raw("card.why.noinventory"));
        add(lang, "card.inventory", GlassButton.Tone.ACCENT, PlayerAction.EDIT_INVENTORY,
                manageRanks && target.online(),
                target.online() ? reason : lang.raw("card.why.noinventory"));
        add(lang, "card.items", GlassButton.Tone.ACCENT, Local.OPEN_ITEMS,
                managePlayers, reason);

        // promoted() returning the same rank marks the top of the ladder. Promotion also needs the
        // viewer to stay above the new rank. For example, viewer level 3 and target level 1
        // promoting to level 2 is allowed; a step to level 3 is not.
        Rank up = target.rank().promoted();
        boolean canPromote = rankChanges
                && up != target.rank() && snapshot.viewerRank().level() > up.level();
        rankCell(lang.text("card.promote", lang.raw(up.textKey())),
                GlassButton.Tone.POSITIVE, up, canPromote, lang.raw("card.why.nextrank"));
        // Members cannot be demoted and owners are excluded. The label is still built from
        // demoted() so the cell always shows a destination.
        Rank down = target.rank().demoted();
        boolean canDemote = rankChanges
                && target.rank() != Rank.MEMBER && !target.owner();
        rankCell(lang.text("card.demote", lang.raw(down.textKey())),
                GlassButton.Tone.NEUTRAL, down, canDemote,
                target.owner() ? lang.raw("card.why.ownertransfer") : reason);

        add(lang, "card.dashboard", GlassButton.Tone.ACCENT, PlayerAction.OPEN_PANEL,
                managePlayers && target.online(),
                target.online() ? reason : lang.raw("card.why.noscreen"));
        // Always enabled with an empty reason, so tip() gives just the label.
        add(lang, "card.uuid", GlassButton.Tone.NEUTRAL, Local.COPY_UUID, true, "");
        // Forgetting is limited to offline non-owners. An online target gets its own reason
        // instead of the general one.
        add(lang, "card.forget", GlassButton.Tone.DESTRUCTIVE, PlayerAction.FORGET,
                rankChanges && !target.online() && !target.owner(),
                target.online() ? lang.raw("card.why.leftonly") : reason);

        // An owner can be dropped only while more than one owner exists. The reason tells apart
        // dropping yourself, lacking permission, and being the last owner.
        if (target.owner()) {
            boolean several = snapshot.ownerCount() > 1;
            boolean self = isViewer(target);
            add(lang, "card.dropowner", GlassButton.Tone.WARNING, PlayerAction.DROP_OWNER,
                    manageServer && several,
                    self ? lang.raw("card.why.ownerself")
                            : several ? lang.raw("card.why.owneronly") : lang.raw("card.why.lastowner"));
        } else {
            add(lang, "card.makeowner", GlassButton.Tone.WARNING, PlayerAction.MAKE_OWNER,
                    manageServer, lang.raw("card.why.owneronly"));
        }
    }

    /**
     * Reads the current local player on every call, unlike the isViewer field, which is cached per
     * target.
     */
    private static boolean isViewer(ManagedPlayer target) {
        LocalPlayer me = Minecraft.getInstance().player;
        return me != null && me.getUUID().equals(target.uuid());
    }

    /**
     * Rank cells always send SET_RANK with the rank to move to. A disabled cell's tip carries the
     * given reason.
     */
    private void rankCell(Component label, GlassButton.Tone tone, Rank rank,
                          boolean enabled, String why) {
        cells.add(new Cell(label, tip(label, enabled ? null : why), tone,
                PlayerAction.SET_RANK, rank, null, enabled));
    }

    private void add(Lang lang, String key, GlassButton.Tone tone, PlayerAction action,
                     boolean enabled, String why) {
        Component label = lang.text(key);
        cells.add(new Cell(label, tip(label, enabled ? null : why), tone,
                action, Rank.MEMBER, null, enabled));
    }

    private void add(Lang lang, String key, GlassButton.Tone tone, Local local,
                     boolean enabled, String why) {
        Component label = lang.text(key);
        cells.add(new Cell(label, tip(label, enabled ? null : why), tone,
                null, Rank.MEMBER, local, enabled));
    }

    /**
     * A null or empty reason gives a one-line tip. Otherwise the reason is wrapped to 170 pixels
     * and placed under the label. The result is an immutable copy.
     */
    private static List<Component> tip(Component label, String why) {
        if (why == null || why.isEmpty()) {
            return List.of(label);
        }
        // Wrap the reason in pixels, below the label.
        Font font = ClientTiming.font();
        List<Component> out = new ArrayList<>();
        out.add(label);
        for (FormattedText line : font.splitIgnoringLanguage(Component.literal(why), 170)) {
            out.add(Component.literal(line.getString()));
        }
        return List.copyOf(out);
    }

    /**
     * Two columns only when they fit at the minimum width. For a 200 px widget, inner is 184 and
     * (184 + 3) / 87 = 2. For 180 px, (164 + 3) / 87 = 1.
     */
    private int columns() {
        int inner = getWidth() - PAD * 2;
        return Math.clamp((inner + GAP) / (CELL_MIN_W + GAP), 1, 2);
    }

    /**
     * Splits the inner width between the columns and the gaps between them, never below 20 px. For
     * a 200 px widget with two columns: (200 - 16 - 3) / 2 = 90.
     */
    private int cellWidth() {
        int cols = columns();
        return Math.max(20, (getWidth() - PAD * 2 - GAP * (cols - 1)) / cols);
    }

    /**
     * Rows are rounded up, and a 4 px bottom margin is added. For example, 17 cells in two columns
     * make 9 rows: 9 * 19 + 4 = 175.
     */
    private int contentHeight() {
        int cols = columns();
        int rows = (cells.size() + cols - 1) / cols;
        return rows == 0 ? 0 : rows * (CELL + GAP) + 4;
    }

    private int scopeHeight() {
        return showScope ? SCOPE_H : 0;
    }

    private int gridTop() {
        return getY() + HEADER_H + scopeHeight();
    }

    /**
     * Clamped so a widget shorter than its header never yields a negative grid.
     */
    private int gridHeight() {
        return Math.max(0, getHeight() - HEADER_H - scopeHeight());
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - gridHeight());
    }

    private void clampScroll() {
        pane.clamp(maxScroll());
    }

    /**
     * Returns false when nothing is scrollable, so the scroll can reach other widgets. A positive
     * deltaY (wheel up) lowers the offset.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (!isMouseOver(mouseX, mouseY) || contentHeight() <= gridHeight()) {
            return false;
        }
        pane.by(-deltaY * Pane.STEP, maxScroll());
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean dbl) {
        // Click positions are truncated to whole pixels, matching cellAt's integer layout.
        int mx = (int) event.x();
        int my = (int) event.y();

        // The scope line above the grid is itself a button: marks take
        // precedence, so clicking it clears the marks first; only then
        // does it flip between one and everyone.
        if (showScope && my >= getY() + HEADER_H && my < gridTop()) {
            // Any scope click cancels a pending confirmation.
            armed = null;
            if (actions.marked() > 0 && !actions.everyone()) {
                actions.clearMarks();
            } else {
                actions.setEveryone(!actions.everyone());
            }
            return;
        }

        // A click on a gap, outside the grid, or on a disabled cell cancels the arm.
        Cell cell = cellAt(mx, my);
        if (cell == null || !cell.enabled) {
            armed = null;
            return;
        }
        // Local cells act at once and never go through confirmation.
        if (cell.local != null) {
            switch (cell.local) {
                case COPY_UUID -> actions.copyUuid();
                case OPEN_ITEMS -> actions.openItems();
            }
            return;
        }
        // Confirmation applies only when the action is dangerous and the snapshot's
        // CONFIRM_DANGEROUS setting is on.
        boolean dangerous = cell.action.dangerous() && snapshot != null
                && snapshot.settings().is(Setting.CONFIRM_DANGEROUS);
        // The first click arms the cell for CONFIRM_TICKS. A second click on the same cell runs
        // it. A click on a different dangerous cell moves the arm there instead.
        if (dangerous && armed != cell) {
            armed = cell;
            armedFor = CONFIRM_TICKS;
            return;
        }
        armed = null;
        actions.act(cell.action, cell.rank);
    }

    /**
     * Inverse of drawGrid's layout. It returns null for points above or below the grid, in column
     * or row gaps, or past the last cell of a partial final row.
     */
    private Cell cellAt(int mx, int my) {
        int top = gridTop();
        if (my < top || my >= top + gridHeight()) {
            return null;
        }
        int cols = columns();
        int cellW = cellWidth();
        int gridX = getX() + PAD;
        int col = (mx - gridX) / (cellW + GAP);
        // The mx < gridX test is needed because integer division truncates toward zero, so offsets
        // from -1 to -92 would otherwise give column 0. With cellW 90, an offset of 92 gives
        // column 0 but 92 % 93 >= 90, a gap.
        if (mx < gridX || col < 0 || col >= cols
                || (mx - gridX) % (cellW + GAP) >= cellW) {
            return null;
        }
        // The scroll offset is added so the row is found in content space, not on screen.
        int scrolled = my - top + pane.offset();
        int row = scrolled / (CELL + GAP);
        if (scrolled < 0 || scrolled % (CELL + GAP) >= CELL) {
            return null;
        }
        int index = row * cols + col;
        return index >= 0 && index < cells.size() ? cells.get(index) : null;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        Font font = ClientTiming.font();
        int x0 = getX(), y0 = getY(), x1 = x0 + getWidth(), y1 = y0 + getHeight();
        boolean hovered = mx >= x0 && mx < x1 && my >= y0 && my < y1;
        // The pane's state advances every frame with whether the card is hovered.
        pane.advance(hovered);

        Draw.windowSheer(g, x0, y0, x1, y1, pane.appear());

        // The empty state shows two centred lines, 11 px apart, around the middle of the card.
        if (target == null) {
            Lang lang = Lang.active();
            int cx = x0 + getWidth() / 2;
            int base = y0 + getHeight() / 2 - 9;
            int inner = getWidth() - PAD * 2;
            Draw.centred(g, font, emptyFit, lang.text("card.empty"), cx, inner, base, Palette.MUTED);
            Draw.centred(g, font, emptyHintFit, lang.text("card.empty.hint"),
                    cx, inner, base + 9 + 2, Palette.TEXT_DISABLED);
            return;
        }

        // The arm window shrinks by the ticks elapsed since the last frame. At zero the cell
        // disarms, so a late second click counts as a new first click.
        armedFor = Math.max(0, armedFor - ClientTiming.deltaTicks());
        if (armedFor <= 0) {
            armed = null;
        }

        drawHeader(g, font, x0, x1, y0);
        if (showScope) {
            drawScope(g, font, x0, x1, y0 + HEADER_H, mx, my);
        }
        drawGrid(g, font, x0, x1, mx, my, hovered);
    }

    /**
     * The drawn bar is SCOPE_H - 4 px tall, so hover and highlight cover its top 11 px. The
     * warning colours show while the scope reaches everyone or the marked players.
     */
    private void drawScope(GuiGraphicsExtractor g, Font font, int x0, int x1, int y0,
                           int mx, int my) {
        boolean everyone = actions.everyone();
        boolean marked = !everyone && actions.marked() > 0;
        int bx0 = x0 + PAD, bx1 = x1 - PAD, bh = SCOPE_H - 4;
        boolean hot = mx >= bx0 && mx < bx1 && my >= y0 && my < y0 + bh;
        if (everyone || marked) {
            Draw.glow(g, bx0, y0, bx1, y0 + bh, Draw.withAlpha(Palette.OWNER, 0.12f), 3);
        }
        Draw.rounded(g, bx0, y0, bx1, y0 + bh,
                everyone || marked ? Palette.TONE_WARNING : Palette.BUTTON);
        if (hot) {
            Draw.rounded(g, bx0, y0, bx1, y0 + bh, Palette.BUTTON_HOVER);
        }
        Draw.roundedOutline(g, bx0, y0, bx1, y0 + bh,
                everyone || marked ? Palette.OWNER : Palette.BORDER);
        g.text(font, scopeFit.to(font, scopeLabel, bx1 - 4 - (bx0 + 4)),
                bx0 + 4, y0 + 1,
                everyone || marked ? Palette.OWNER : Palette.MUTED);

        if (hot) {
            Lang lang = Lang.active();
            // The cached tip is reused until update clears it or the marked state flips. The
            // second line then switches between the clear-marks text and the scope description.
            if (scopeTip == null || scopeTipBatch != marked) {
                scopeTipBatch = marked;
                scopeTip = List.of(scopeLabel,
                        lang.text(marked ? "card.scope.clear" : "items.scope.desc"),
                        lang.text("card.why.holdmark"));
            }
            Tip.show(scopeTip, mx, my);
        }
    }

    /**
     * The head sits at PAD. The name and rank badge stand beside it at px + HEAD + 8. The chip row
     * starts at y0 + PAD + HEAD + 2, i.e. 26 px down.
     */
    private void drawHeader(GuiGraphicsExtractor g, Font font, int x0, int x1, int y0) {
        int by = y0 + HEADER_H - 4;
        Draw.glow(g, x0 + 1, y0 + 1, x1 - 1, by,
                Draw.withAlpha(Palette.semantic(target.rank().argb()), 0.10f), 4);
        Draw.rounded(g, x0 + 1, y0 + 1, x1 - 1, by, Palette.SURFACE_RAISED);
        Draw.innerHighlight(g, x0 + 1, y0 + 1, x1 - 1);
        Draw.divider(g, x0 + PAD, x1 - PAD, by);

        int px = x0 + PAD;
        g.item(head, px, y0 + 4 + 1);

        int right = x1 - PAD;
        int tx = px + HEAD + 8;
        g.text(font, nameFit.to(font, name, right - tx),
                tx, y0 + 4 + 1, Palette.FOREGROUND);
        Draw.labelChip(g, font, badgeFit, Lang.active().text(target.rank().badgeKey()),
                tx, y0 + 4 + 11, right,
                Palette.semantic(target.rank().argb()));

        // Chips flow beneath the name, stopping at the content edge.
        int cx = px, cy = y0 + PAD + HEAD + 2;
        for (Chip chip : chips) {
            // Layout stops at the first chip that would cross the right edge. Later chips are
            // hidden even if they are shorter.
            if (cx + chip.width + PAD > right) {
                break;
            }
            cx = Draw.labelChip(g, font, chip.label, cx, cy, chip.colour, chip.width);
        }

        Draw.divider(g, x0 + PAD, x1 - PAD, y0 + HEADER_H - 3);
    }

    /**
     * Cells are clipped to the grid band. Cells entirely outside it are skipped, and their hover
     * is zeroed. Hover and tooltip apply only while the card itself is hovered.
     */
    private void drawGrid(GuiGraphicsExtractor g, Font font, int x0, int x1,
                          int mx, int my, boolean hovered) {
        int top = gridTop(), bottom = top + gridHeight();
        int cols = columns();
        int cellW = cellWidth();
        Cell hot = hovered ? cellAt(mx, my) : null;
        int scrollY = pane.offset();

        g.enableScissor(x0 + 1, top, x1 - 1, bottom);
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            int cx = x0 + PAD + (i % cols) * (cellW + GAP);
            int cy = top + (i / cols) * (CELL + GAP) - scrollY;
            // A cell counts as visible when any part of it lies between top and bottom. Partly
            // covered rows are still drawn and trimmed by the scissor.
            if (cy + CELL < top || cy > bottom) {
                cell.hover = 0;
                continue;
            }
            cell.hover = Draw.ease(cell.hover, cell == hot && cell.enabled ? 1 : 0, HOVER_HALF_LIFE);
            cell.draw(g, font, cx, cy, cellW, cell == armed);
        }
        g.disableScissor();

        Draw.scrollbar(g, x1, top, bottom, SCROLL_W, pane.scroll(),
                contentHeight(), pane.bar());
        if (hot != null) {
            // A hovered armed cell shows its confirm prompt instead of its normal tip.
            Tip.show(hot == armed ? hot.confirmTip() : hot.tip, mx, my);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // Narrates the member's name, or the empty-card message when no one is selected.
        output.add(NarratedElementType.TITLE,
                target == null ? Lang.active().text("card.empty") : name);
    }
}
