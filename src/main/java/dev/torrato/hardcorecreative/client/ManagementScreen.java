/*
 * Runs the mod's management panel. The screen holds the latest server snapshot, an editable draft
 * of the settings, and the selected and marked players, and passes these to its windows through
 * the PanelHost methods. Snapshots come in through accept, which applies them to the open screen
 * or opens a new one. applySnapshot keeps an unsaved draft, drops marks for players that are no
 * longer listed, updates the windows, and asks for a relayout when permissions, rank or language
 * change. Each frame rebuilds widgets if a relayout is pending, ticks the windows, setup and tour,
 * and then draws everything scaled into panel space.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.ModConfig;
import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.log.LogEntry;
import dev.torrato.hardcorecreative.net.ManagedPlayer;
import dev.torrato.hardcorecreative.net.PanelRequestPayload;
import dev.torrato.hardcorecreative.net.PanelSyncPayload;
import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.net.SettingsUpdatePayload;
import dev.torrato.hardcorecreative.permission.Rank;
import dev.torrato.hardcorecreative.permission.RankPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The mod's management panel.
 *
 * <p>Itself it is only the stage. Everything on it is a {@link PanelWindow}; this class composes
 * them, owns the shared state (the snapshot, the draft, the selection) and fans ticks, layout
 * and input out to them.
 */
public final class ManagementScreen extends Screen implements PanelHost {

    /**
     * The screen between init and removed, or null when none is open; the static accept and
     * acceptLogEntry hooks reach the panel through this field.
     */
    private static ManagementScreen active;

    /** The windows open by default. */
    private static final Set<WindowId> DEFAULT_OPEN = EnumSet.of(WindowId.DOCK, WindowId.PLAYERS, WindowId.WORLD);
    /** How fast the backdrop fades in. */
    private static final float SCRIM_HALF_LIFE = 0.08F;

    /**
     * The screen to go back to on close; it is null when the panel was opened from a snapshot.
     */
    private final Screen parent;
    private final WindowManager manager;
    private final SetupOverlay setup;
    private final Tour tour;

    private final DockWindow dock;
    private final PlayersWindow players;
    private final WorldWindow world;
    private final ActivityWindow activity;
    private final SetupWindow setupWindow;

    /** The selected player, kept across screen opens. */
    private static UUID lastSelected;
    /** Whether the Players window acts on everyone, kept across screen opens. */
    private static boolean lastEveryone;
    /** The players checked for a group action, kept across screen opens. */
    private static final LinkedHashSet<UUID> marks = new LinkedHashSet<>();

    private PanelSyncPayload snapshot;
    /** The settings as edited, not yet saved. */
    private ModSettings edited;
    /**
     * Starts from the selection of the last screen; selected() returns null if that player is not
     * in the current snapshot.
     */
    private UUID selectedUuid = lastSelected;
    private float scrim;
    /**
     * Set while a settings update is waiting for the server's answer; the next snapshot clears it.
     */
    private boolean saving;
    private boolean guideOffered;
    private boolean everyone = lastEveryone;
    /**
     * Only ever turns true, so done(Deed.SELECT) stays true after a player is deselected.
     */
    private boolean everSelected;

    private ManagementScreen(PanelSyncPayload snapshot, Screen parent) {
        super(Component.literal("Hardcore Creative"));
        this.parent = parent;
        this.manager = new WindowManager();
        this.setup = new SetupOverlay();
        this.tour = new Tour();

        this.dock = new DockWindow();
        this.players = new PlayersWindow();
        this.world = new WorldWindow();
        this.activity = new ActivityWindow();
        this.setupWindow = new SetupWindow();

        PanelLayout.theme();

        // Setup can start the tour and request relayouts; when the tour finishes, it is marked as
        // seen.
        setup.handlers(this::beginTour, this::relayout);
        tour.onFinished(this::rememberTour);

        // With no snapshot yet, this first call counts as structural and copies the incoming
        // settings into the draft.
        applySnapshot(snapshot);
    }

    /** Applies a snapshot to the open panel, or opens the panel when the snapshot asks to. */
    public static void accept(Minecraft client, PanelSyncPayload snapshot) {
        if (active != null) {
            active.applySnapshot(snapshot);
        } else if (snapshot.open()) {
            // A snapshot arriving while no panel is open is ignored unless it asks to open one.
            client.setScreenAndShow(new ManagementScreen(snapshot, null));
        }
    }

    /** Passes a log entry to the activity window while the panel is open. */
    public static void acceptLogEntry(LogEntry entry) {
        if (active != null) {
            active.activity.append(entry);
        }
    }

    /**
     * Opens the panel on the local settings — Save applies them here instead of sending them.
     * When connected, a fresh snapshot is requested from the server.
     */
    public static Screen openLocal(Screen parent) {
        // A non-null player means the client is in a world.
        boolean connected = Minecraft.getInstance().player != null;
        // Offline the viewer is the owner with every permission; in a world it starts as a member
        // with no permission bits until the server's snapshot replaces this one, so editable()
        // stays false until then.
        PanelSyncPayload local = new PanelSyncPayload(
                ModConfig.current(),
                connected ? Rank.MEMBER : Rank.OWNER,
                connected ? 0 : PanelSyncPayload.pack(EnumSet.allOf(RankPermission.class)),
                "",
                ServerKind.LOCAL,
                0,
                true,
                false,
                false,
                List.of(),
                List.of());
        if (connected && ClientPlayNetworking.canSend(PanelRequestPayload.TYPE)) {
            ClientPlayNetworking.send(PanelRequestPayload.COMMAND);
        }

        return new ManagementScreen(local, parent);
    }

    private void applySnapshot(PanelSyncPayload incoming) {
        // A structural change needs the windows rebuilt: either the first snapshot, or a change in
        // permissions, rank or language.
        boolean structural = snapshot == null
                || snapshot.viewerPermissions() != incoming.viewerPermissions()
                || snapshot.viewerRank() != incoming.viewerRank()
                || snapshot.settings().language() != incoming.settings().language();
        // Measured against the previous snapshot, so a draft that already differed from the
        // server's settings survives unrelated snapshots, such as a player joining.
        boolean dirty = snapshot != null && !edited.equals(snapshot.settings());
        if (saving) {
            saving = false;
            // A pending save is confirmed only when the server sends back exactly the draft; the
            // dock is told, and the draft is then replaced by the incoming settings.
            if (incoming.settings().equals(edited)) {
                dock.saved();
                dirty = false;
            }
        }

        snapshot = incoming;
        if (!dirty) {
            edited = incoming.settings();
        }

        // The language is switched before the windows update, so their text comes out in the new
        // language.
        Lang.use(incoming.settings().language(), Minecraft.getInstance().options.languageCode);

        // Removes each marked UUID that is not in the incoming player list, by a linear scan for
        // each mark.
        marks.removeIf(uuid -> {
            for (ManagedPlayer player : incoming.players()) {
                if (player.uuid().equals(uuid)) {
                    return false;
                }
            }
            return true;
        });

        dock.update(this);
        players.update(this);
        world.update(this);
        activity.update(this);
        setupWindow.update(this);

        if (structural) {
            // This only sets a flag; the rebuild happens on the next frame in extractRenderState.
            manager.requestRelayout();
        }
    }

    @Override
    protected void init() {
        // init runs when the screen is first shown and again on every rebuildWidgets, so
        // everything here must be safe to repeat.
        active = this;
        Tip.clear();

        List<PanelWindow> shown = allWindows();
        // The manager is given all the windows, then their open state is restored, with
        // DEFAULT_OPEN used as the fallback.
        manager.present(shown);
        manager.restore(shown, DEFAULT_OPEN);
        offerFirstRun();

        // The layout uses the virtual size, that is, the screen size in panel units after scaling.
        manager.layout(PanelScale.virtual(width), PanelScale.virtual(height));

        for (PanelWindow window : manager.visible()) {
            // Widgets are cleared first, so a rebuild does not add a second copy of each one.
            window.clearWidgets();
            window.build(this);
            for (AbstractWidget widget : window.widgets()) {
                this.addWidget(widget);
            }
        }
    }

    /**
     * Once per screen: starts setup when the server needs it and the viewer may edit, otherwise
     * the tour if this client hasn't seen it and it is enabled.
     */
    private void offerFirstRun() {
        // The flag belongs to the instance, so repeated init calls on one screen offer the guide
        // only once.
        if (guideOffered) {
            return;
        }
        guideOffered = true;
        // Setup comes before the tour; when setup runs, the tour is not started here.
        if (snapshot.needsSetup() && editable()) {
            setup.start(this);
        } else if (!PanelLayout.guideSeen() && snapshot.settings().is(Setting.TUTORIAL_WINDOW)) {
            beginTour();
        }
    }

    private void beginTour() {
        tour.start();
        relayout();
    }

    private void rememberTour() {
        PanelLayout.markGuideSeen();
        PanelLayout.save();
        relayout();
    }

    /** Every window of the panel, in order. */
    private List<PanelWindow> allWindows() {
        // Five windows in a fixed order: dock, players, world, activity, setup.
        List<PanelWindow> shown = new ArrayList<>(5);
        shown.add(dock);
        shown.add(players);
        shown.add(world);
        shown.add(activity);
        shown.add(setupWindow);
        return shown;
    }

    // --- PanelHost ---------------------------------------------------------------------

    @Override
    public Font font() {
        return font;
    }

    @Override
    public PanelSyncPayload snapshot() {
        return snapshot;
    }

    @Override
    public ModSettings edited() {
        return edited;
    }

    @Override
    public void edit(ModSettings updated) {
        // Changes only the draft, nothing is saved; the dock, world and activity windows are
        // refreshed, but the players window is not.
        edited = updated;
        dock.changed();
        world.update(this);
        activity.update(this);
    }

    @Override
    public boolean dirty() {
        return !edited.equals(snapshot.settings());
    }

    @Override
    public boolean editable() {
        return snapshot.can(RankPermission.MANAGE_SETTINGS);
    }

    @Override
    public void save() {
        // Does nothing without MANAGE_SETTINGS or when the draft matches the snapshot.
        if (!editable() || !dirty()) {
            return;
        }
        if (snapshot.serverKind() == ServerKind.LOCAL) {
            // On a local save, a snapshot built from the draft is applied, so the draft equals its
            // settings and dirty() becomes false. A relayout is requested either way.
            if (ModConfig.apply(edited)) {
                applySnapshot(new PanelSyncPayload(
                        edited,
                        snapshot.viewerRank(),
                        snapshot.viewerPermissions(),
                        snapshot.ownerName(),
                        ServerKind.LOCAL,
                        0,
                        true,
                        false,
                        false,
                        List.of(),
                        List.of()));
                dock.saved();
            }
            manager.requestRelayout();
        } else if (ClientPlayNetworking.canSend(SettingsUpdatePayload.TYPE)) {
            // On a server, the save is confirmed only by the returning snapshot (see
            // applySnapshot); if the channel can't send, nothing happens.
            saving = true;
            ClientPlayNetworking.send(new SettingsUpdatePayload(edited));
        }
    }

    @Override
    public void revert() {
        // Resets the draft to the snapshot's settings, then relayouts so the widgets show the old
        // values again.
        edit(snapshot.settings());
        manager.requestRelayout();
    }

    @Override
    public ManagedPlayer selected() {
        if (selectedUuid == null) {
            return null;
        }
        // The player is looked up by UUID in the current snapshot, so a player who has left comes
        // back as null.
        for (ManagedPlayer player : snapshot.players()) {
            if (player.uuid().equals(selectedUuid)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public void select(ManagedPlayer player) {
        selectedUuid = player == null ? null : player.uuid();
        lastSelected = selectedUuid;
        everSelected |= player != null;
        players.update(this);
    }

    @Override
    public Set<UUID> marked() {
        return Collections.unmodifiableSet(marks);
    }

    @Override
    public void toggleMark(UUID uuid) {
        if (uuid == null) {
            return;
        }

        // remove returns false when the UUID is absent, so one call both checks and toggles; the
        // players window is not refreshed here.
        if (!marks.remove(uuid)) {
            marks.add(uuid);
        }
    }

    @Override
    public void clearMarks() {
        // The players window is refreshed only when something was actually cleared.
        if (!marks.isEmpty()) {
            marks.clear();
            players.update(this);
        }
    }

    @Override
    public boolean everyone() {
        return everyone;
    }

    @Override
    public void setEveryone(boolean everyone) {
        // Setting the same value again skips the refresh and the relayout.
        if (this.everyone == everyone) {
            return;
        }

        this.everyone = everyone;
        lastEveryone = everyone;
        players.update(this);
        manager.requestRelayout();
    }

    @Override
    public boolean done(Deed deed) {
        // Selection is tracked by this screen; every other deed is answered by the window manager.
        return deed == Deed.SELECT ? everSelected : manager.done(deed);
    }

    @Override
    public void relayout() {
        manager.requestRelayout();
    }

    @Override
    public void toggle(WindowId id) {
        manager.setOpen(id, !manager.isOpen(id));
    }

    @Override
    public void open(WindowId id) {
        manager.setOpen(id, true);
    }

    @Override
    public void showOption(WindowId id, int option) {
        // Opens the window, jumps a sectioned window to the given option index, then relayouts so
        // the change is shown.
        manager.setOpen(id, true);

        PanelWindow window = manager.find(id);
        if (window instanceof SectionedWindow sectioned) {
            sectioned.showAt(option);
        }

        relayout();
    }

    @Override
    public boolean isOpen(WindowId id) {
        return manager.isOpen(id);
    }

    @Override
    public List<WindowId> available() {
        List<WindowId> ids = new ArrayList<>(4);
        // Every window except the dock, so four IDs.
        for (PanelWindow window : allWindows()) {
            if (window.id() != WindowId.DOCK) {
                ids.add(window.id());
            }
        }

        return ids;
    }

    @Override
    public void dismiss() {
        onClose();
    }

    @Override
    public void showTour() {
        beginTour();
    }

    // --- Screen -----------------------------------------------------------------------

    @Override
    public List<? extends GuiEventListener> children() {
        // Topmost window first, so the front window gets the first chance at each event.
        return manager.childrenTopFirst();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Blur the world behind the panel when the menu blur option is on.
        if (this.minecraft != null && this.minecraft.options.getMenuBackgroundBlurriness() >= 1) {
            graphics.blurBeforeThisStratum();
        }
        // The scrim eases toward full strength every frame. A new screen starts at 0 and fades in,
        // while rebuilds keep the same instance and its value.
        scrim = Draw.ease(scrim, 1.0F, SCRIM_HALF_LIFE);
        graphics.fillGradient(
                0,
                0,
                this.width,
                this.height,
                Draw.withAlpha(Palette.SCRIM_TOP, scrim),
                Draw.withAlpha(Palette.SCRIM_BOTTOM, scrim));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Each relayout requested since the last frame is handled here, once, by rebuildWidgets,
        // which runs init again.
        if (manager.takeRelayout()) {
            this.rebuildWidgets();
        }
        for (PanelWindow window : manager.visible()) {
            window.tick(this);
        }
        setup.tick();
        tour.tick(this);

        // Everything drawn after this point is in panel units; mouse positions are converted with
        // toPanel to match.
        float scale = PanelScale.factor();
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);

        manager.draw(graphics, font, (int) PanelScale.toPanel(mouseX), (int) PanelScale.toPanel(mouseY), partialTick);
        int virtualWidth = PanelScale.virtual(this.width);
        int virtualHeight = PanelScale.virtual(this.height);
        // Drawing order puts the windows first, then the tour, then setup, with tooltips on top.
        tour.draw(graphics, font, manager, virtualWidth, virtualHeight);
        // Tooltips stay hidden while setup runs.
        if (setup.running()) {
            Tip.clear();
        }
        setup.draw(graphics, font, virtualWidth, virtualHeight);
        Tip.draw(graphics, font, virtualWidth, virtualHeight);

        graphics.pose().popMatrix();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The click is converted to panel coordinates once and that copy is used throughout.
        MouseButtonEvent local = PanelScale.toPanel(event);

        // Setup and the tour get the click before the windows.
        if (setup.click(local.x(), local.y()) || tour.click(local.x(), local.y())) {
            return true;
        }

        return manager.mouseClicked(this, local, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        // Drag distances are scaled as well as the position.
        double localDeltaX = PanelScale.toPanel(deltaX);
        double localDeltaY = PanelScale.toPanel(deltaY);
        MouseButtonEvent local = PanelScale.toPanel(event);
        return manager.mouseDragged(local.x(), local.y(), localDeltaX, localDeltaY)
                || super.mouseDragged(local, localDeltaX, localDeltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The manager handles a release first, for example to end dragging a window.
        return manager.mouseReleased() || super.mouseReleased(PanelScale.toPanel(event));
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(PanelScale.toPanel(mouseX), PanelScale.toPanel(mouseY));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the position is converted; the scroll amounts pass through unchanged.
        return manager.mouseScrolled(PanelScale.toPanel(mouseX), PanelScale.toPanel(mouseY), scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The Ctrl zoom keys are checked before anything else, even while setup or the tour runs.
        if (event.hasControlDown() && zoom(event.key())) {
            manager.requestRelayout();
            return true;
        }

        // Escape first clears the marks, then a second press clears the selection, and only after
        // that does it reach the default handling; none of this applies while setup or the tour
        // runs.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && !setup.running() && !tour.running()) {
            if (!marks.isEmpty() || manager.hasSelection()) {
                if (!marks.isEmpty()) {
                    clearMarks();
                } else {
                    manager.clearSelection();
                }

                return true;
            }
        }

        if (setup.key(event.key()) || tour.key(event.key())) {
            return true;
        }

        // Otherwise the focused window gets the key first, then the screen.
        PanelWindow front = manager.focused();
        // Keys held with Control skip the windows and go to the default handling.
        if (front != null && !event.hasControlDown() && front.key(event.key())) {
            return true;
        }

        return super.keyPressed(event);
    }

    /** Ctrl+- and Ctrl+= zoom the panel; Ctrl+0 resets the window layout. */
    private boolean zoom(int key) {
        switch (key) {
            case GLFW.GLFW_KEY_EQUAL -> PanelScale.zoom(1);
            case GLFW.GLFW_KEY_MINUS -> PanelScale.zoom(-1);
            case GLFW.GLFW_KEY_0 -> PanelLayout.resetWindows();
            default -> {
                // Any other key is left for keyPressed; each handled key leads keyPressed to
                // request a relayout.
                return false;
            }
        }

        return true;
    }

    @Override
    public void removed() {
        // Clearing active stops the static hooks from reaching a closed screen.
        active = null;
        // Where the windows were is a local preference, not a server setting.
        PanelLayout.save();
        super.removed();
    }

    @Override
    public void onClose() {
        // A panel opened through openLocal goes back to its parent; otherwise the default close
        // runs.
        if (this.minecraft != null && parent != null) {
            this.minecraft.setScreenAndShow(parent);
        } else {
            super.onClose();
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the panel is open.
        return false;
    }

    @Override
    public Component getNarrationMessage() {
        Lang lang = Lang.active();
        // A blank owner name is read out as the "nobody" text.
        return lang.text(
                "panel.narration",
                snapshot.ownerName().isBlank() ? lang.raw("world.nobody") : snapshot.ownerName(),
                lang.raw(snapshot.viewerRank().textKey()));
    }
}
