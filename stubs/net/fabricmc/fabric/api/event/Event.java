// Stand-in for Fabric API's Event (the host's loader, not rebuilt here): a list of listeners and an
// invoker that calls them in order, built from a function given by the event's owner.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
	private final List<T> listeners = new ArrayList<>();
	private final T invoker;

	private Event(Function<List<T>, T> combiner) {
		this.invoker = combiner.apply(listeners);
	}

	/** Builds an event whose invoker walks the live listener list. */
	public static <T> Event<T> create(Function<List<T>, T> combiner) {
		return new Event<>(combiner);
	}

	public void register(T listener) {
		listeners.add(listener);
	}

	public T invoker() {
		return invoker;
	}
}
