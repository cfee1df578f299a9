package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.net.ManagedPlayer;
import dev.torrato.hardcorecreative.net.PanelSyncPayload;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;

/**
 * What the panel windows' bodies can read from and ask of the screen that hosts them.
 */
interface PanelHost {
    Font font();

    /** The server's last synced state. */
    PanelSyncPayload snapshot();

    /** The settings as currently edited. */
    ModSettings edited();

    /**
     * Replaces the edited settings; dirty reports whether they differ from the snapshot.
     */
    void edit(ModSettings settings);

    boolean dirty();

    boolean editable();

    void save();

    void revert();

    ManagedPlayer selected();

    void select(ManagedPlayer player);

    Set<UUID> marked();

    void toggleMark(UUID id);

    void clearMarks();

    boolean everyone();

    void setEveryone(boolean enabled);

    /** A body changed how much room its content needs. */
    void relayout();

    void toggle(WindowId id);

    void open(WindowId id);

    /** {@link #open}, and point the window at the given option. */
    void showOption(WindowId id, int index);

    boolean isOpen(WindowId id);

    /** The windows worth offering. */
    List<WindowId> available();

    void dismiss();

    void showTour();

    /**
     * Reports whether the user has done the deed, for the tour.
     */
    boolean done(Deed deed);

    enum Deed {MOVE, RESIZE, OPEN, SELECT}
}
