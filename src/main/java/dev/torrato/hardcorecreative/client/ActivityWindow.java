package dev.torrato.hardcorecreative.client;

import dev.torrato.hardcorecreative.log.LogEntry;

/**
 * The configurable log window: the {@link LogSection} tail alongside the {@link
 * LogSettingsSection} controls.
 */
final class ActivityWindow extends SectionedWindow {
  private final LogSection log;

  /**
   * The private constructor takes the concrete LogSection so it can keep a typed handle for append
   * while the superclass only sees a generic section.
   */
  private ActivityWindow(LogSection leftArea, LogSettingsSection rightArea) {
    super(WindowId.ACTIVITY, leftArea, rightArea);
    this.log = leftArea;
  }

  ActivityWindow() {
    this(new LogSection(), new LogSettingsSection());
  }

  @Override
  int minWidth() {
    return 200;
  }

  @Override
  int minHeight() {
    return 145;
  }

  /**
   * Forwards to the log tail; the settings section is not involved.
   */
  void append(LogEntry entry) {
    log.append(entry);
  }
}
