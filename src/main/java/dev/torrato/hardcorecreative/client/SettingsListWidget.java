/*
 * A scrolling list of setting rows that filters by search text or group, lets the player mark
 * rows, and turns clicks into new settings objects. The constructor stacks every row, then
 * applyFilter picks the visible subset and restacks only those rows. A press and a release over
 * the same row go through Hold and then run, which chains row.applyTo over the affected rows and
 * passes the result to onChange. When Hold reports a finished hold during rendering, the held
 * row's mark is toggled. Critical edits wait for a second click on the same row before
 * CONFIRM_TICKS runs out. Each frame advances the hold, the pane, the confirm countdown and the
 * entrance animation.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.ModSettings;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Lang;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

final class SettingsListWidget extends AbstractWidget {
  static final int SCROLLBAR_WIDTH = 3;
  /**
   * Pixels a row starts to the right of its place: slide = round((1 - stagger) * 14), so a stagger
   * of 0 gives 14 px and a stagger of 1 gives 0.
   */
  private static final int ENTRANCE_SLIDE = 14;
  /**
   * Counted down by ClientTiming.deltaTicks() each frame; when it reaches 0, armed is cleared and
   * the next click on a critical row arms it again.
   */
  private static final float CONFIRM_TICKS = 60.0f;

  private final Consumer<ModSettings> onChange;
  private final List<SettingRow> rows;
  /**
   * The filtered rows in display order. Hold stores positions in this list, so any change to it
   * shifts what a held index points to.
   */
  private final List<SettingRow> visible = new ArrayList<>();
  private final Pane pane;
  private final Fit emptyFit = new Fit();
  private final Fit emptyHintFit = new Fit();
  private final Component emptyText;
  private final Component emptyHint;

  private ModSettings settings;
  private boolean editable = true;
  private boolean ownerPowers;
  private String filter = "";
  private Setting.Category group;

  /** Rows the player has marked; a click on a marked row edits them all at once. */
  private final Set<SettingRow> marks = new LinkedHashSet<>();

  private final Hold hold = new Hold();
  /** A critical row, or a batch containing one, waiting for a second click. */
  private SettingRow armed;
  /**
   * Ticks left before the armed row stops waiting for its second click.
   */
  private float armedFor;
  /**
   * Seconds since the last reset; feeds Draw.stagger so rows slide in one after another.
   */
  private float elapsed;

  SettingsListWidget(int x, int y, int width, int height, float bodyAge,
                     ModSettings settings, List<SettingRow> rows,
                     Consumer<ModSettings> onChange) {
    this(
        x,
        y,
        width,
        height,
        bodyAge,
        settings,
        rows,
        onChange,
        Lang.active().text("settings.nomatch"),
        Lang.active().text("settings.nomatch.hint"));
  }

  /** The empty text and hint are shown when no row is visible. */
  SettingsListWidget(int x, int y, int width, int height, float bodyAge,
                     ModSettings settings, List<SettingRow> rows,
                     Consumer<ModSettings> onChange, Component emptyText, Component emptyHint) {
    super(x, y, width, height, Lang.active().text("settings.title"));
    this.pane = new Pane(bodyAge);
    this.elapsed = bodyAge;
    this.onChange = onChange;
    this.settings = settings;
    // The copy keeps later changes to the caller's list from shifting row order or tops.
    this.rows = List.copyOf(rows);
    this.emptyText = emptyText;
    this.emptyHint = emptyHint;
    // Tops for the full list; applyFilter below rewrites the tops of whichever rows stay visible.
    int top = 0;
    for (SettingRow row : this.rows) {
      row.setTop(top);
      top += row.height();
    }
    setSettings(settings);
    applyFilter();
  }

  /** Pull fresh values into every row. */
  void setSettings(ModSettings next) {
    this.settings = next;
    for (SettingRow row : rows) {
      row.refresh(next);
    }
  }

  /** Read-only disables every row; owner-only rows also need owner powers. */
  void setPermissions(boolean editable, boolean ownerPowers) {
    this.editable = editable;
    this.ownerPowers = ownerPowers;
  }

  void setFilter(String value) {
    // Normalised once here so row.matches always gets trimmed lower-case text, e.g. "  Fly "
    // becomes "fly"; null counts as no search.
    this.filter = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    reset();
  }

  /** Limits the rows to one group unless a search is active. */
  void setGroup(Setting.Category next) {
    // Picking the same group again skips reset, so the scroll position and the entrance animation
    // are kept.
    if (group != next) {
      group = next;
      reset();
    }
  }

  /** A search reaches outside the open tab, and says so. */
  boolean searchingEverywhere() {
    // applyFilter ignores the group while a filter is set, so this is true exactly when a tab is
    // open but a search overrides it.
    return !filter.isEmpty() && group != null;
  }

  private void reset() {
    applyFilter();
    // Zeroing elapsed replays the staggered entrance, and snapTo jumps the scroll to the top
    // without animating.
    elapsed = 0.0f;
    pane.snapTo(0.0, maxScroll());
  }

  /**
   * A heading is held back and added only before the first row after it that survives. A heading
   * with no surviving rows is dropped, and a later heading replaces an unused one. Example: [H1,
   * a, b, H2, c] with only c matching gives [H2, c].
   */
  private void applyFilter() {
    visible.clear();
    SettingRow pendingHeader = null;
    for (SettingRow row : rows) {
      if (filter.isEmpty() && group != null && row.group() != group) {
        continue;
      }
      if (row.heading()) {
        pendingHeader = row;
        continue;
      }
      if (!filter.isEmpty() && !row.matches(filter)) {
        continue;
      }
      if (pendingHeader != null) {
        visible.add(pendingHeader);
        pendingHeader = null;
      }
      visible.add(row);
    }
    int top = 0;
    for (SettingRow row : visible) {
      row.setTop(top);
      top += row.height();
    }
    // The content height may have shrunk, so the scroll is pulled back inside the new range.
    clampScroll();
  }

  private int contentHeight() {
    if (visible.isEmpty()) {
      return 0;
    }
    SettingRow last = visible.get(visible.size() - 1);
    return last.top() + last.height();
  }

  private int maxScroll() {
    // Content 300 px in a 120 px widget gives 180; content shorter than the widget gives 0.
    return Math.max(0, contentHeight() - getHeight());
  }

  private void clampScroll() {
    pane.clamp(maxScroll());
  }

  /** False when the list is read-only, or the row is owner-only and owner powers are missing. */
  private boolean mayEdit(SettingRow row) {
    return editable && (!row.ownerOnly() || ownerPowers);
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
    // The scroll is only consumed when the content overflows; otherwise it is left for other
    // widgets.
    if (isMouseOver(mouseX, mouseY) && contentHeight() > getHeight()) {
      pane.by(-scrollY * Pane.STEP, maxScroll());
      return true;
    }
    return false;
  }

  @Override
  public void onClick(MouseButtonEvent event, boolean doubleClick) {
    // rowAt skips headings and gaps, so a press there is recorded as -1 and can never become a
    // click.
    SettingRow hit = rowAt((int) event.y());
    hold.press(hit == null ? -1 : visible.indexOf(hit), event.x(), event.y());
  }

  @Override
  public void onRelease(MouseButtonEvent event) {
    int index = hold.release();
    SettingRow hit = rowAt((int) event.y());
    // Only a release over the row that was pressed counts as a click.
    if (index >= 0 && hit != null && index == visible.indexOf(hit)) {
      run(hit);
    }
    super.onRelease(event);
  }

  /** Applies the click to all marks when the clicked row is marked, else to that row alone. */
  private void run(SettingRow hit) {
    // Clicking an unmarked row drops every mark, so a batch only applies when the clicked row is
    // itself marked.
    boolean batch = marks.contains(hit);
    if (!batch && !marks.isEmpty()) {
      marks.clear();
    }
    List<SettingRow> wanted = batch ? List.copyOf(marks) : List.of(hit);
    boolean critical = false;
    for (SettingRow row : wanted) {
      // Only rows this player may edit count as critical, so a batch whose critical rows are all
      // locked applies at once.
      critical |= mayEdit(row) && row.critical();
    }
    // Only the clicked row is checked here: if it is locked, nothing is applied, even for a batch,
    // and any pending confirmation is cancelled.
    if (!mayEdit(hit)) {
      armed = null;
      return;
    }
    // The first click arms and returns; a second click on the same row before the countdown ends
    // falls through and applies. Clicking a different critical row moves the arm and restarts the
    // countdown.
    if (critical && armed != hit) {
      armed = hit;
      armedFor = CONFIRM_TICKS;
      return;
    }
    armed = null;
    marks.clear();
    // Each editable row transforms the result of the previous one, so a batch is delivered as a
    // single onChange call; locked rows are skipped.
    ModSettings next = settings;
    for (SettingRow row : wanted) {
      if (mayEdit(row)) {
        next = row.applyTo(next);
      }
    }
    onChange.accept(next);
  }

  private SettingRow rowAt(int mouseY) {
    // Converts screen y to content y: mouse at 150, widget at 100 and scrolled 40 gives 90.
    int local = mouseY - getY() + pane.offset();
    for (SettingRow row : visible) {
      if (!row.heading() && local >= row.top() && local < row.top() + row.height()) {
        return row;
      }
    }
    return null;
  }

  @Override
  protected void extractWidgetRenderState(
      GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    Font font = ClientTiming.font();
    int left = getX();
    int right = left + getWidth();
    int top = getY();
    int bottom = top + getHeight();
    boolean pointerInside =
        mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;

    // A finished hold toggles the mark on the held row, but only for an editable row that is not a
    // heading.
    if (hold.advance(mouseX, mouseY)) {
      int held = hold.index();
      SettingRow row = held >= 0 && held < visible.size() ? visible.get(held) : null;
      if (row != null && !row.heading() && mayEdit(row)) {
        if (!marks.remove(row)) {
          marks.add(row);
        }
      }
    }
    pane.advance(pointerInside);
    Draw.windowSheer(graphics, left, top, right, bottom, pane.appear());

    armedFor = Math.max(0.0f, armedFor - ClientTiming.deltaTicks());
    if (armedFor <= 0.0f) {
      armed = null;
    }

    // With no rows there is nothing to scroll, so the two centred lines replace the list and the
    // scrollbar.
    if (visible.isEmpty()) {
      int centre = left + getWidth() / 2;
      int middle = top + getHeight() / 2 - 9;
      int room = getWidth() - 16;
      Draw.centred(graphics, font, emptyFit, emptyText, centre, room, middle, Palette.MUTED);
      Draw.centred(graphics, font, emptyHintFit, emptyHint, centre, room, middle + 9 + 2, Palette.TEXT_DISABLED);
      return;
    }
    elapsed += ClientTiming.deltaSeconds();
    SettingRow hovered = null;
    int scrolled = pane.offset();
    // The scissor clips sliding or partly scrolled rows to the frame.
    graphics.enableScissor(left + 1, top + 2, right - 1, bottom - 1);
    int contentRight = right - SCROLLBAR_WIDTH - 4;
    int index = 0;
    for (SettingRow row : visible) {
      int rowTop = top + row.top() - scrolled;
      // index is incremented here, so from this point it is the row's 1-based position. That is
      // why the stripe test and the hold comparison below use index and index - 1.
      int slide = Math.round((1.0f - Draw.stagger(elapsed, index++)) * ENTRANCE_SLIDE);
      // Off-screen rows still advance index, which keeps stagger timing and stripes tied to list
      // position rather than to scroll.
      if (rowTop + row.height() < top || rowTop > bottom) {
        row.clearHover();
        continue;
      }
      boolean isHovered =
          pointerInside && mouseY >= rowTop && mouseY < rowTop + row.height();
      if (isHovered && row.tooltip() != null) {
        hovered = row;
      }
      // Every second non-heading row, counting from 1, gets the alternate background.
      if (!row.heading() && (index & 1) == 0) {
        graphics.fill(left + 1, rowTop, right - SCROLLBAR_WIDTH, rowTop + row.height(), Palette.ROW_ALT);
      }
      // Hold progress is drawn only on the row being held; others pass 0.
      Mark.draw(graphics, left + 1, right - SCROLLBAR_WIDTH, rowTop, rowTop + row.height(),
          index - 1 == hold.index() ? hold.progress() : 0.0f, marks.contains(row));
      row.draw(graphics, font, left + slide, contentRight, rowTop,
          settings, mayEdit(row), isHovered, row == armed);
    }
    graphics.disableScissor();
    Draw.scrollbar(graphics, right, top, bottom, SCROLLBAR_WIDTH,
        pane.scroll(), contentHeight(), pane.bar());
    if (hovered != null) {
      Tip.show(hovered.tooltip(), mouseX, mouseY);
    }
  }

  @Override
  protected void updateWidgetNarration(NarrationElementOutput output) {
    output.add(NarratedElementType.TITLE, getMessage());
  }
}
