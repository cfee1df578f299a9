// Stand-in for Fabric API's ScreenMouseEvents (the host's loader, not rebuilt here): a screen's own
// events asked before a press, drag or release reaches it; any listener can stop it.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Asking for a screen's event before that screen's init makes the event here, and beforeInit then
 * drops it with its listeners, whereas Fabric throws IllegalStateException for a screen not yet
 * initialised.
 */
public final class ScreenMouseEvents {
	private ScreenMouseEvents() {
	}

	public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
		return ScreenEvents.of(screen, "allowMouseClick", () -> Event.<AllowMouseClick>create(listeners -> (s, click) -> {
			for (AllowMouseClick listener : listeners) {
				if (!listener.allowMouseClick(s, click)) {
					return false;
				}
			}
			return true;
		}));
	}

	public static Event<AllowMouseDrag> allowMouseDrag(Screen screen) {
		return ScreenEvents.of(screen, "allowMouseDrag", () -> Event.<AllowMouseDrag>create(listeners -> (s, click, dragX, dragY) -> {
			for (AllowMouseDrag listener : listeners) {
				if (!listener.allowMouseDrag(s, click, dragX, dragY)) {
					return false;
				}
			}
			return true;
		}));
	}

	public static Event<AllowMouseRelease> allowMouseRelease(Screen screen) {
		return ScreenEvents.of(screen, "allowMouseRelease", () -> Event.<AllowMouseRelease>create(listeners -> (s, click) -> {
			for (AllowMouseRelease listener : listeners) {
				if (!listener.allowMouseRelease(s, click)) {
					return false;
				}
			}
			return true;
		}));
	}

	@FunctionalInterface
	public interface AllowMouseClick {
		boolean allowMouseClick(Screen screen, MouseButtonEvent click);
	}

	@FunctionalInterface
	public interface AllowMouseDrag {
		boolean allowMouseDrag(Screen screen, MouseButtonEvent click, double horizontalAmount, double verticalAmount);
	}

	@FunctionalInterface
	public interface AllowMouseRelease {
		boolean allowMouseRelease(Screen screen, MouseButtonEvent click);
	}
}
