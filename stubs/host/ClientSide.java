// The example host's client half: the local player's game client, driven by the example line by
// line. It joins and leaves worlds, ticks, presses the panel key, sends the mouse and keyboard into
// the open screen as the game does, and prints what the screen draws. A frame is drawn after every
// tick and every input, as the game draws between them; each frame lasts the ticks since the last
// one, and at least one.
package host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public final class ClientSide {
	/** Presses of one button on one screen closer than this (250 ms) make a double click. */
	private static final int DOUBLE_CLICK_TICKS = 5;

	private static Consumer<String> commands;
	private static Consumer<Component> chat;
	private static long ticks;
	private static long lastPressTick;
	private static int lastPressButton = -1;
	private static Screen lastPressScreen;

	private ClientSide() {
	}

	private static Minecraft client() {
		return Minecraft.getInstance();
	}

	/** Where the local player's commands go (the server runs them as that player). */
	public static void sendCommandsTo(Consumer<String> route) {
		commands = route;
	}

	/** Where the messages of the local player's own chat go (the host prints them). */
	public static void showChatWith(Consumer<Component> route) {
		chat = route;
	}

	/** The local player is in a world: the level and the player exist, and no screen is open. */
	public static void joinWorld(GameProfile profile) {
		Minecraft client = client();
		client.setScreen(null);
		client.level = new ClientLevel();
		client.player = new LocalPlayer(profile, new ClientPacketListener(ClientSide::sendCommand), ClientSide::showChat);
	}

	private static void sendCommand(String command) {
		if (commands == null) {
			throw new IllegalStateException("The host routes no commands from this client");
		}
		commands.accept(command);
	}

	private static void showChat(Component message) {
		if (chat == null) {
			throw new IllegalStateException("The host shows no chat of this client");
		}
		chat.accept(message);
	}

	/** The world is left: the screen closes and the level and the player are gone. */
	public static void leaveWorld() {
		Minecraft client = client();
		client.setScreen(null);
		client.player = null;
		client.level = null;
	}

	/** Shows the title screen, out of any world a host started before in this process. */
	public static void titleScreen() {
		leaveWorld();
		client().setScreen(new TitleScreen());
	}

	/** The panel key K: a binding's press with no screen open, else a key press in the screen. */
	public static void key() {
		Screen screen = client().screen;
		if (screen == null) {
			KeyMapping.click(InputConstants.KEY_K);
		} else {
			// Fabric's screen keyboard events don't fire for keys here, and no key release
			// follows, unlike the game.
			screen.keyPressed(new KeyEvent(InputConstants.KEY_K, 0, 0));
			frame();
		}
	}

	/** One client tick, then a frame. */
	public static void tick() {
		ticks++;
		client().tick();
		frame();
	}

	/**
	 * Prints the text and items the open screen draws, in screen pixels: a line per height, starting
	 * with that y, each run of text or item after its x as {@code @x}. False with no screen open.
	 */
	public static boolean show(PrintStream out) {
		if (client().screen == null) {
			return false;
		}
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		client().extractFrame(graphics, -1, -1);
		List<Run> runs = new ArrayList<>();
		for (GuiGraphicsExtractor.Text text : graphics.texts()) {
			runs.add(new Run(text.x(), text.y(), text.width(), text.text()));
		}
		for (GuiGraphicsExtractor.Item item : graphics.items()) {
			runs.add(new Run(item.x(), item.y(), item.width(), describe(item.stack())));
		}
		runs.sort(Comparator.comparingInt(Run::line).thenComparingDouble(Run::x));
		StringBuilder line = new StringBuilder();
		Run last = null;
		for (Run run : runs) {
			if (last == null || run.line() != last.line()) {
				if (last != null) {
					out.println(line);
				}
				line.setLength(0);
				line.append(String.format(Locale.ROOT, "%4d |", run.line()));
			} else if (run.x() <= last.x() + last.width() + 0.5F) {
				// Runs that touch read as one.
				line.append(run.text());
				last = new Run(last.x(), last.y(), run.x() + run.width() - last.x(), run.text());
				continue;
			}
			line.append(" @").append(Math.round(run.x())).append(' ').append(run.text());
			last = run;
		}
		if (last != null) {
			out.println(line);
		}
		return true;
	}

	private static String describe(ItemStack stack) {
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		return "[item " + id + (stack.getCount() == 1 ? "" : " x" + stack.getCount()) + "]";
	}

	/** A left press and release at a point of the screen. */
	public static void click(double x, double y) {
		button(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT);
	}

	public static void rightClick(double x, double y) {
		button(x, y, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
	}

	private static void button(double x, double y, int button) {
		Screen screen = client().screen;
		if (screen == null) {
			return;
		}
		MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
		press(screen, event);
		release(event);
		frame();
	}

	/** A left press at one point, the mouse dragged to another, and the release there. */
	public static void drag(double fromX, double fromY, double toX, double toY) {
		Screen screen = client().screen;
		if (screen == null) {
			return;
		}
		press(screen, new MouseButtonEvent(fromX, fromY, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0)));
		MouseButtonEvent to = new MouseButtonEvent(toX, toY, new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0));
		screen = client().screen;
		if (screen != null) {
			screen.mouseMoved(toX, toY);
			// The whole move is one drag step here; the game sends one for each cursor move.
			if (ScreenMouseEvents.allowMouseDrag(screen).invoker().allowMouseDrag(screen, to, toX - fromX, toY - fromY)) {
				screen.mouseDragged(to, toX - fromX, toY - fromY);
			}
		}
		release(to);
		frame();
	}

	private static void press(Screen screen, MouseButtonEvent event) {
		screen.mouseMoved(event.x(), event.y());
		boolean doubleClick = screen == lastPressScreen && event.button() == lastPressButton
				&& ticks - lastPressTick < DOUBLE_CLICK_TICKS;
		lastPressScreen = screen;
		lastPressButton = event.button();
		lastPressTick = ticks;
		// Only the allow event runs here; Fabric API also fires the before and after click events.
		if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) {
			screen.mouseClicked(event, doubleClick);
		}
	}

	/** The release goes to the screen open by then. */
	private static void release(MouseButtonEvent event) {
		Screen screen = client().screen;
		if (screen != null && ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, event)) {
			screen.mouseReleased(event);
		}
	}

	/** Each character typed in turn. */
	public static void type(String text) {
		text.codePoints().forEach(codepoint -> {
			Screen screen = client().screen;
			if (screen != null) {
				screen.charTyped(new CharacterEvent(codepoint, 0));
			}
		});
		frame();
	}

	/**
	 * A key by name (esc, enter, tab, backspace, delete, left, right, up, down, home, end, space,
	 * pageup, pagedown, a letter, a digit, - or =), with ctrl+, shift+ or alt+ in front.
	 */
	public static void press(String key) {
		int modifiers = 0;
		String name = key.toLowerCase(Locale.ROOT);
		while (name.length() > 1 && name.contains("+")) {
			int plus = name.indexOf('+');
			modifiers |= switch (name.substring(0, plus)) {
				case "ctrl", "control" -> GLFW.GLFW_MOD_CONTROL;
				case "shift" -> GLFW.GLFW_MOD_SHIFT;
				case "alt" -> GLFW.GLFW_MOD_ALT;
				default -> throw new IllegalArgumentException("Unknown modifier in " + key);
			};
			name = name.substring(plus + 1);
		}
		int code = keyCode(name);
		Screen screen = client().screen;
		if (screen != null) {
			// No release and no Fabric keyboard event follow, unlike the game.
			screen.keyPressed(new KeyEvent(code, 0, modifiers));
			frame();
		}
	}

	private static int keyCode(String name) {
		switch (name) {
			case "esc", "escape": return GLFW.GLFW_KEY_ESCAPE;
			case "enter", "return": return GLFW.GLFW_KEY_ENTER;
			case "tab": return GLFW.GLFW_KEY_TAB;
			case "backspace": return GLFW.GLFW_KEY_BACKSPACE;
			case "delete", "del": return GLFW.GLFW_KEY_DELETE;
			case "left": return GLFW.GLFW_KEY_LEFT;
			case "right": return GLFW.GLFW_KEY_RIGHT;
			case "up": return GLFW.GLFW_KEY_UP;
			case "down": return GLFW.GLFW_KEY_DOWN;
			case "home": return GLFW.GLFW_KEY_HOME;
			case "end": return GLFW.GLFW_KEY_END;
			case "space": return GLFW.GLFW_KEY_SPACE;
			case "pageup": return GLFW.GLFW_KEY_PAGE_UP;
			case "pagedown": return GLFW.GLFW_KEY_PAGE_DOWN;
			case "-", "minus": return GLFW.GLFW_KEY_MINUS;
			case "=", "equal": return GLFW.GLFW_KEY_EQUAL;
			default:
				if (name.length() == 1 && name.charAt(0) >= 'a' && name.charAt(0) <= 'z') {
					return GLFW.GLFW_KEY_A + name.charAt(0) - 'a';
				}
				if (name.length() == 1 && name.charAt(0) >= '0' && name.charAt(0) <= '9') {
					return GLFW.GLFW_KEY_0 + name.charAt(0) - '0';
				}
				throw new IllegalArgumentException("Unknown key: " + name);
		}
	}

	/** Mod Menu opens the mod's config screen over the open one. */
	public static void modmenu(ModMenuApi api) {
		client().setScreen(api.getModConfigScreenFactory().create(client().screen));
	}

	public static Screen currentScreen() {
		return client().screen;
	}

	/** A frame nobody looks at, as the game draws between ticks and input. */
	private static void frame() {
		if (client().screen != null) {
			client().extractFrame(new GuiGraphicsExtractor(), -1, -1);
		}
	}

	/** Text or an item drawn at a point, {@code width} pixels wide. */
	private record Run(float x, float y, float width, String text) {
		int line() {
			return (int) Math.floor(y);
		}
	}

	/** The plain title screen: the game's name and no world. */
	private static final class TitleScreen extends Screen {
		TitleScreen() {
			super(Component.literal("Minecraft"));
		}

		@Override
		public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			graphics.centeredText(font, title, width / 2, 40, 0xFFFFFFFF);
		}

		/** The title screen stays open on Escape. */
		@Override
		public boolean keyPressed(KeyEvent event) {
			return event.key() != GLFW.GLFW_KEY_ESCAPE && super.keyPressed(event);
		}
	}
}
