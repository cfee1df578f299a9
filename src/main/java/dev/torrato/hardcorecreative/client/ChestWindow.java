/*
 * Restyles container screens whose title starts with the brand prefix or equals the extra-slot
 * menu title, and lets the player drag them by the title bar. onInit recognises the screen, places
 * it using the saved offset and registers click, drag, release and close handlers. These handlers
 * share static state that tracks one styled screen at a time. paint and labels then draw from the
 * left and top position that place last set.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.inventory.ExtraInventoryMenu;
import dev.torrato.hardcorecreative.mixin.ContainerScreenAccessor;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.util.Util;
import net.minecraft.world.inventory.Slot;
import org.lwjgl.glfw.GLFW;

/**
 * Restyles the mod's own container screens: a rounded panel with a draggable title bar
 * (double-click resets its position) and an accent-marked title. The panel offset is kept in
 * {@link PanelLayout} and saved when a drag ends or the screen closes.
 */
public final class ChestWindow {
  /**
   * Height in pixels of the strip at the panel top that accepts drags; paint draws its lower edge
   * one row above this.
   */
  private static final int TITLE_BAR = 17;
  private static final long DOUBLE_CLICK_MILLIS = 250L;
  private static final String BRAND = "Hardcore Creative";
  /** Title of the extra-slot inventory menu. */
  private static final String SLOTS_TITLE = ExtraInventoryMenu.TITLE.getString();

  private static final Fit TITLE_FIT = new Fit();
  private static final Fit INVENTORY_FIT = new Fit();

  /**
   * The one screen currently restyled; it is cleared on every init and on close, so isOurs is
   * false for any other screen.
   */
  private static Screen styled;
  private static boolean dragging;
  private static long lastPress;
  /**
   * Drag movement below one pixel that has not been applied yet, because the panel only moves in
   * whole pixels.
   */
  private static double carriedX;
  private static double carriedY;

  private ChestWindow() {}

  public static boolean isOurs(Screen screen) {
    return screen != null && screen == styled;
  }

  /**
   * Called for every screen the client opens; container screens recognised by their title get
   * placed at the saved offset and receive the title-bar drag handlers.
   */
  public static void onInit(Screen screen) {
    // Cleared first so that a screen that does not match leaves no stale styled reference.
    styled = null;
    if (!(screen instanceof AbstractContainerScreen<?> chest) || !named(screen)) return;
    styled = screen;
    dragging = false;
    place(chest);
    // press, drag and release return true when they consume the event, so each allow callback
    // negates that result to stop the screen's own handling.
    ScreenMouseEvents.allowMouseClick(screen).register((s, click) -> !press(chest, click.x(), click.y(), click.button()));
    ScreenMouseEvents.allowMouseDrag(screen).register((s, click, relX, relY) -> !drag(chest, relX, relY));
    ScreenMouseEvents.allowMouseRelease(screen).register((s, click) -> !release());
    // Closing drops the shared state and persists the offset even if no drag ended.
    ScreenEvents.remove(screen).register(s -> {
      styled = null;
      dragging = false;
      PanelLayout.save();
    });
  }

  private static boolean named(Screen screen) {
    String title = screen.getTitle().getString();
    return title.startsWith(BRAND) || title.equals(SLOTS_TITLE);
  }

  private static void place(AbstractContainerScreen<?> chest) {
    ContainerScreenAccessor access = (ContainerScreenAccessor) chest;
    int centreX = (chest.width - access.getImageWidth()) / 2;
    int centreY = (chest.height - access.getImageHeight()) / 2;
    // With screen width 400 and image width 176 the centre is 112; a saved offset of 300 gives
    // 412, clamped to 224. The Math.max keeps the upper bound at zero when the image is wider than
    // the screen.
    int x = Math.clamp(centreX + PanelLayout.chestX(), 0, Math.max(0, chest.width - access.getImageWidth()));
    int y = Math.clamp(centreY + PanelLayout.chestY(), 0, Math.max(0, chest.height - access.getImageHeight()));
    // Stores the clamped offset back (112 in that example), so the saved offset never points
    // off-screen.
    PanelLayout.setChest(x - centreX, y - centreY);
    access.setLeftPos(x);
    access.setTopPos(y);
  }

  private static boolean press(AbstractContainerScreen<?> chest, double x, double y, int button) {
    ContainerScreenAccessor access = (ContainerScreenAccessor) chest;
    boolean onBar = button == GLFW.GLFW_MOUSE_BUTTON_LEFT
        && x >= access.getLeftPos() && x < access.getLeftPos() + access.getImageWidth()
        && y >= access.getTopPos() && y < access.getTopPos() + TITLE_BAR;
    if (!onBar) return false;
    long now = Util.getMillis();
    // lastPress is updated on every bar press, so a press within 250 ms of the previous one resets
    // the offset instead of starting a drag.
    boolean doubleClick = now - lastPress < DOUBLE_CLICK_MILLIS;
    lastPress = now;
    if (doubleClick) PanelLayout.resetChest();
    dragging = !doubleClick;
    carriedX = 0;
    carriedY = 0;
    place(chest); // snap to the clamped home before the drag accumulates from it
    return true;
  }

  private static boolean drag(AbstractContainerScreen<?> chest, double relX, double relY) {
    if (!dragging) return false;
    carriedX += relX;
    carriedY += relY;
    // The cast truncates toward zero: carried 1.7 moves 1 pixel and keeps 0.7, while -0.4 moves
    // nothing and stays carried.
    int dx = (int) carriedX;
    int dy = (int) carriedY;
    carriedX -= dx;
    carriedY -= dy;
    if (dx != 0 || dy != 0) {
      PanelLayout.setChest(PanelLayout.chestX() + dx, PanelLayout.chestY() + dy);
      place(chest);
    }
    return true;
  }

  private static boolean release() {
    if (!dragging) return false;
    dragging = false;
    PanelLayout.save();
    return true;
  }

  public static void paint(GuiGraphicsExtractor graphics, AbstractContainerScreen<?> chest, int splitBelowTop) {
    ContainerScreenAccessor access = (ContainerScreenAccessor) chest;
    int left = access.getLeftPos();
    int top = access.getTopPos();
    int right = left + access.getImageWidth();
    int bottom = top + access.getImageHeight();
    Draw.window(graphics, left, top, right, bottom, 1f);
    graphics.horizontalLine(left + 1, right - 2, top + TITLE_BAR - 1, Palette.BORDER_BRIGHT);
    int gridTop = top + splitBelowTop;
    Draw.divider(graphics, left + 8, right - 8, gridTop - 3);
    // Grip marks: four muted dots centred in the title bar.
    int grip = (left + right) / 2;
    // Offsets -8, -4, 0 and 4 around the centre give four dots, each 2 pixels wide and 1 pixel
    // tall.
    for (int i = -2; i < 2; i++) {
      int gx = grip + i * 4;
      graphics.fill(gx, top + 2, gx + 2, top + 3, Draw.withAlpha(Palette.MUTED, 0.45f));
    }
    for (Slot slot : chest.getMenu().slots) {
      if (slot.isActive()) well(graphics, left + slot.x, top + slot.y);
    }
  }

  /** A slot as a shallow well: filled face, hairline rim. */
  private static void well(GuiGraphicsExtractor graphics, int slotX, int slotY) {
    // An 18-pixel square around the 16-pixel slot, so the rim sits one pixel outside the item
    // area.
    Draw.rounded(graphics, slotX - 1, slotY - 1, slotX + 17, slotY + 17, Palette.CARD_FILL);
    Draw.roundedOutline(graphics, slotX - 1, slotY - 1, slotX + 17, slotY + 17, Palette.CARD_BORDER);
  }

  public static void labels(GuiGraphicsExtractor graphics, AbstractContainerScreen<?> chest) {
    ContainerScreenAccessor access = (ContainerScreenAccessor) chest;
    Minecraft client = Minecraft.getInstance();
    Draw.accentBar(graphics, access.getTitleLabelX() - 4, access.getTitleLabelY() - 1, 10, Palette.SELECTION);
    // The space from the title's x position to 8 pixels before the panel's right edge; the title
    // is fitted into it.
    int width = access.getImageWidth() - access.getTitleLabelX() - 8;
    graphics.text(client.font, TITLE_FIT.to(client.font, chest.getTitle(), width),
        access.getTitleLabelX(), access.getTitleLabelY(), Palette.FOREGROUND);
    int inventoryWidth = access.getImageWidth() - access.getInventoryLabelX() - 8;
    graphics.text(client.font, INVENTORY_FIT.to(client.font, access.getPlayerInventoryTitle(), inventoryWidth),
        access.getInventoryLabelX(), access.getInventoryLabelY(), Palette.MUTED);
  }
}
