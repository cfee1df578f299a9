// Stand-in for Fabric API's ScreenEvents (the host's loader, not rebuilt here): AFTER_INIT for every
// screen, and per-screen events that each screen gets afresh before every init.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
	public static final Event<AfterInit> AFTER_INIT = Event.create(listeners -> (client, screen, width, height) -> {
		for (AfterInit listener : listeners) {
			listener.afterInit(client, screen, width, height);
		}
	});

	/** Each screen's own events, by kind; a screen's entry is replaced before each of its inits. */
	private static final Map<Screen, Map<String, Event<?>>> PER_SCREEN = new WeakHashMap<>();

	private ScreenEvents() {
	}

	/** Fired when the screen is replaced by another (or by none). */
	public static Event<Remove> remove(Screen screen) {
		return of(screen, "remove", () -> Event.<Remove>create(listeners -> removed -> {
			for (Remove listener : listeners) {
				listener.onRemove(removed);
			}
		}));
	}

	/** The host's hook, where Fabric hooks in before a screen's init: its own events start empty. */
	public static void beforeInit(Screen screen) {
		PER_SCREEN.put(screen, new HashMap<>());
	}

	/** The screen's event of this kind, made on first use. */
	@SuppressWarnings("unchecked")
	static <T> Event<T> of(Screen screen, String kind, Supplier<Event<T>> maker) {
		return (Event<T>) PER_SCREEN.computeIfAbsent(screen, key -> new HashMap<>()).computeIfAbsent(kind, key -> maker.get());
	}

	@FunctionalInterface
	public interface AfterInit {
		void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
	}

	@FunctionalInterface
	public interface Remove {
		void onRemove(Screen screen);
	}
}
