/*
 * A panel section listing every setting under category tabs, with a search field, the list widget,
 * a note line and, when editing is allowed, save and revert buttons plus an optional show-all
 * button. build lays the parts out top to bottom and creates new widgets on every call. filter,
 * group and showAll live in this class, so those widgets start from the current state. Tab clicks
 * and the show-all toggle change state and then call host.relayout. tick and update follow the
 * host's permission, edited settings and dirty flag, and paint draws the search frame and the
 * note.
 */
package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.ConfigPreset;
import dev.torrato.hardcorecreative.Setting;
import dev.torrato.hardcorecreative.i18n.Lang;
import dev.torrato.hardcorecreative.net.ServerKind;
import dev.torrato.hardcorecreative.permission.RankPermission;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Every setting grouped by category, with a search field and a save bar. */
final class SettingsSection implements PanelSection {
  /** Widest a footer button grows. */
  private static final int BUTTON_WIDTH = 56;
  /** A tab also stretches, but never grows past this width. */
  private static final int TAB_MAX = 60;

  /**
   * Maps each tab to a Setting.Category; OFFERED lists all four in declaration order, which is
   * also the tab order and the row order.
   */
  private enum Group {
    ACCESS(Setting.Category.ACCESS),
    RANKS(Setting.Category.RANKS),
    PANEL(Setting.Category.PANEL),
    SERVER(Setting.Category.SERVER);

    private static final List<Group> OFFERED = List.of(values());

    private final Setting.Category category;

    Group(Setting.Category category) {
      this.category = category;
    }

    Setting.Category category() {
      return category;
    }

    Component title() {
      return Lang.active().text(category.labelKey());
    }

    Component detail() {
      return Lang.active().text(category.descriptionKey());
    }

    static List<Group> offered() {
      return OFFERED;
    }
  }

  private SettingsListWidget list;
  private EditBox search;
  private GlassButton save;
  private GlassButton revert;
  private String filter = "";
  private Group group = Group.ACCESS;
  private boolean showAll;
  /**
   * How many rows SettingRows left out across all groups during the last buildList; it drives the
   * note and whether the show-all button appears.
   */
  private int hidden;
  private boolean editable = true;
  private final Fit noteFit = new Fit();
  private Component note = Component.empty();
  private int left;
  private int right;
  private int noteTop;

  @Override
  public Component title() {
    return Lang.active().text("settings.title");
  }

  @Override
  public Component detail() {
    return Lang.active().text("settings.detail");
  }

  /** The open category, or a read-only notice. */
  @Override
  public Component subtitle() {
    return editable ? group.title() : Lang.active().text("settings.readonly");
  }

  @Override
  public boolean visibleTo(PanelHost host) {
    // The section is offered only to players with MANAGE_PLAYERS; editing also depends on
    // host.editable().
    return host.snapshot().can(RankPermission.MANAGE_PLAYERS);
  }

  @Override
  public void tick(PanelHost host) {
    // Re-read every tick so the subtitle follows permission changes.
    editable = host.editable();
  }

  @Override
  public void build(PanelHost host, PanelWindow window, int left, int top, int width, int height) {
    this.left = left;
    this.right = left + width;
    // Keeps a stale group from leaving no tab selected.
    if (!Group.offered().contains(group)) {
      group = Group.ACCESS;
    }

    boolean mayEdit = host.editable();
    // With top 0, height 200 and editing allowed: the strip is at 1, search at 23, footer at 184,
    // note at 171, body from 41 and 126 tall. Read-only moves the footer to 200, so the body grows
    // to 142.
    int stripTop = top + 1;
    buildStrip(host, window, Group.offered(), left, stripTop, width);

    int searchTop = stripTop + 18 + 4;
    int bottom = top + height;
    int footerTop = mayEdit ? bottom - 16 : bottom;
    int noteRowTop = footerTop - 4 - 9;
    noteTop = noteRowTop;
    int bodyTop = searchTop + 14 + 4;
    int bodyHeight = Math.max(20, noteRowTop - 4 - bodyTop);

    buildSearch(host, window, left, searchTop, width);
    buildList(host, window, left, bodyTop, width, bodyHeight, mayEdit);
    describe();

    if (mayEdit) {
      buildFooter(host, window, left, footerTop, width);
    } else {
      // Nulling the buttons keeps update from touching buttons from an earlier layout.
      save = null;
      revert = null;
    }
  }

  /** Opens the setting's group and searches for its key, showing hidden rows too. */
  void focus(Setting setting) {
    // showAll is turned on so a hidden row can be found, though buildList only reads it on the
    // next build. If no group matches the category, the open tab stays as it is.
    this.showAll = true;
    this.filter = setting.key();
    for (Group entry : Group.values()) {
      if (entry.category() == setting.category()) {
        group = entry;
      }
    }
    if (list != null) {
      list.setGroup(group.category());
      list.setFilter(filter);
    }
    if (search != null) {
      search.setValue(filter);
    }
    describe();
  }

  /** One tab per group, stretched to share the width; tabs that don't fit are left out. */
  private void buildStrip(PanelHost host, PanelWindow window, List<Group> groups,
                          int left, int top, int width) {
    int count = groups.size();
    // Width 200 with 4 tabs gives (200 - 12) / 4 = 47 each. Width 60 gives a computed 12, raised
    // to 20, and the third tab at x+48 would end at 68 > 61, so only two tabs are drawn.
    int room = width - (count - 1) * 4;
    int size = Math.min(TAB_MAX, Math.max(20, room / count));
    for (int at = 0; at < count; at++) {
      Group wanted = groups.get(at);
      int x = left + at * (size + 4);
      if (x + size > left + width + 1) {
        return;
      }
      GlassButton button = new GlassButton(
          x,
          top,
          size,
          18,
          wanted.title(),
          GlassButton.Tone.NEUTRAL,
          true,
          () -> turnTo(host, wanted));
      button.setTooltip(List.of(wanted.title(), wanted.detail()));
      button.setOn(wanted == group);
      window.addWidget(button);
    }
  }

  private void turnTo(PanelHost host, Group wanted) {
    // Picking the open tab again does not relayout.
    if (group != wanted) {
      group = wanted;
      host.relayout();
    }
  }

  private void buildSearch(PanelHost host, PanelWindow window, int left, int top, int width) {
    // Each edit updates the stored filter, the list and the note together, so a rebuild starts
    // from the same query.
    search = Fields.search(host.font(), left + 4, top, width - 16,
        Lang.active().text("settings.search"), filter, query -> {
          filter = query;
          if (list != null) {
            list.setFilter(query);
          }
          describe();
        });
    window.addWidget(search);
  }

  private void buildList(
      PanelHost host,
      PanelWindow window,
      int left,
      int top,
      int width,
      int height,
      boolean mayEdit) {
    Lang lang = Lang.active();
    Font font = host.font();
    ServerKind kind = host.snapshot().serverKind();
    ConfigPreset preset = host.edited().preset();
    List<SettingRow> rows = new ArrayList<>();
    // Reset before summing so repeated builds don't accumulate.
    hidden = 0;
    for (Group entry : Group.offered()) {
      Setting.Category category = entry.category();
      SettingRows.Group built =
          SettingRows.forGroup(category, preset, kind, showAll, font);
      hidden += built.hidden();
      // Every row carries its category, so a search can reach every group.
      rows.add(SettingRow.header(lang, category.labelKey(), category.descriptionKey()).inGroup(category));
      for (SettingRow row : built.rows()) {
        rows.add(row.inGroup(category));
      }
    }

    list =
        new SettingsListWidget(
            left, top, width, height, window.age(), host.edited(), rows, host::edit);
    // MANAGE_SERVER is what unlocks owner-only rows.
    list.setPermissions(mayEdit, host.snapshot().can(RankPermission.MANAGE_SERVER));
    list.setGroup(group.category());
    list.setFilter(filter);
    window.addWidget(list);
  }

  private void buildFooter(PanelHost host, PanelWindow window, int left, int footerTop, int width) {
    Lang lang = Lang.active();
    // The third button appears when rows are hidden, or when show-all is already on so that it can
    // be turned off.
    boolean offerAll = hidden > 0 || showAll;
    int count = offerAll ? 3 : 2;
    // On a narrow panel the footer buttons shrink to fit the row.
    int size = Math.min(BUTTON_WIDTH, Math.max(26, (width - (count - 1) * 4) / count));
    int x = left;
    save = new GlassButton(x, footerTop, size, 16, lang.text("settings.save"),
        GlassButton.Tone.POSITIVE, false, host::save);
    save.setTooltip(List.of(lang.text("settings.save"), lang.text("settings.save.desc")));
    save.active = host.dirty();
    window.addWidget(save);
    x += size + 4;
    revert = new GlassButton(x, footerTop, size, 16,
        lang.text("settings.revert"), GlassButton.Tone.NEUTRAL, false, host::revert);
    revert.setTooltip(List.of(lang.text("settings.revert"), lang.text("settings.revert.desc")));
    revert.active = host.dirty();
    window.addWidget(revert);
    x += size + 4;
    if (!offerAll) {
      return;
    }
    GlassButton all = new GlassButton(x, footerTop, size, 16,
        lang.text("settings.all"), GlassButton.Tone.NEUTRAL, true, () -> {
          // showAll only changes which rows SettingRows.forGroup returns the next time buildList
          // runs.
          showAll = !showAll;
          host.relayout();
        });
    all.setTooltip(List.of(lang.text("settings.all"), lang.text("settings.all.desc")));
    all.setOn(showAll);
    window.addWidget(all);
  }

  /** The note says what searching will reach, then why rows are missing. */
  private void describe() {
    Lang lang = Lang.active();
    // Priority order: a search overriding the tab, then the hidden count, then show-all being on;
    // otherwise the note is blank.
    if (list != null && list.searchingEverywhere()) {
      note = lang.text("settings.searchall");
    } else if (hidden > 0) {
      note = lang.text("settings.hidden", hidden);
    } else if (showAll) {
      note = lang.text("settings.showingall");
    } else {
      note = Component.empty();
    }
  }

  /** Refreshes the row values and the footer buttons' enabled state. */
  @Override
  public void update(PanelHost host) {
    if (list != null) {
      list.setSettings(host.edited());
    }
    if (save != null) {
      save.active = host.dirty();
    }
    if (revert != null) {
      revert.active = host.dirty();
    }
  }

  @Override
  public Spot spot(String region) {
    // Only the "body" region maps to the list's bounds; every other name, or a section not yet
    // built, gives NOWHERE.
    if ("body".equals(region) && list != null) {
      return Spot.of(list.getX(), list.getY(), list.getWidth(), list.getHeight());
    }
    return Spot.NOWHERE;
  }

  @Override
  public void paint(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
    if (search != null) {
      // The frame spans the section's full width at the search field's top, drawn 16 px tall, with
      // focus changing its look.
      Fields.frame(graphics, left, search.getY(), right, 16, search.isFocused());
    }
    // The note is fitted to the width minus 8 so long translations stay inside the panel.
    graphics.text(
        font,
        noteFit.to(font, note, right - left - 8),
        left + 4,
        noteTop,
        Palette.TEXT_DISABLED);
  }
}
