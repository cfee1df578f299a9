package dev.torrato.hardcorecreative.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

/** Per-frame timing and font helpers for the client screens. */
final class ClientTiming {
  private ClientTiming() {}

  /**
   * Realtime ticks elapsed since the last frame, unaffected by game pause.
   */
  static float deltaTicks() {
    return Minecraft.getInstance().getDeltaTracker().getRealtimeDeltaTicks();
  }

  /** The same frame expressed in seconds. */
  static float deltaSeconds() {
    // Divided by 20 because the game runs 20 ticks per second; 10 ticks is 0.5 seconds.
    return deltaTicks() / 20f;
  }

  /** The default font. */
  static Font font() {
    return Minecraft.getInstance().font;
  }
}
