// Stand-in for Minecraft's Minecraft (the host, not rebuilt here): the one client, with its player,
// level, open screen, font, options, clipboard and task queue. It opens no window: the GUI is
// 640x360, getWindow() is null, and time moves only through the host's ticks and frames.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();
	private static final int GUI_WIDTH = 640;
	private static final int GUI_HEIGHT = 360;

	public final Font font = new Font();
	public final Options options = new Options();
	public final KeyboardHandler keyboardHandler = new KeyboardHandler();
	public final Gui gui = new Gui(this);
	public LocalPlayer player;
	public ClientLevel level;
	public Screen screen;
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	/** Ticks since the last frame, and the realtime length of the last frame in ticks. */
	private int ticksSinceFrame;
	private float frameTicks;
	private final DeltaTracker deltaTracker = () -> frameTicks;

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	/** Shows {@code screen} (or none), removing the one shown before. */
	public void setScreen(Screen screen) {
		Screen old = this.screen;
		if (old != null) {
			ScreenEvents.remove(old).invoker().onRemove(old);
			old.removed();
		}
		// Null stays null here; the game opens its title screen instead when no level is loaded.
		this.screen = screen;
		if (screen != null) {
			screen.init(GUI_WIDTH, GUI_HEIGHT);
		}
	}

	/** Shows {@code screen}; there is no hidden GUI here to bring back. */
	public void setScreenAndShow(Screen screen) {
		setScreen(screen);
	}

	/** Queues a task for the client thread; it runs at the start of the next tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** No window here. */
	public Window getWindow() {
		return null;
	}

	public DeltaTracker getDeltaTracker() {
		return deltaTracker;
	}

	/** The host's tick: the queued tasks, the open screen, then Fabric's END_CLIENT_TICK. */
	public void tick() {
		ticksSinceFrame++;
		while (!tasks.isEmpty()) {
			tasks.poll().run();
		}
		if (screen != null) {
			screen.tick();
		}
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	/**
	 * The host's frame: the open screen draws into {@code graphics} with the mouse at the given
	 * point. A frame lasts the ticks since the last one, and at least one.
	 */
	public void extractFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		frameTicks = Math.max(1, ticksSinceFrame);
		ticksSinceFrame = 0;
		if (screen != null) {
			screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, 0);
		}
	}
}
