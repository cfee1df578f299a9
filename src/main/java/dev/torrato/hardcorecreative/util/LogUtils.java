package dev.torrato.hardcorecreative.util;

import dev.torrato.hardcorecreative.HardcoreCreativeMod;
import dev.torrato.hardcorecreative.ModConfig;

import org.slf4j.Logger;

public final class LogUtils {
	private LogUtils() {
	}

	public static Logger logger() {
		return HardcoreCreativeMod.LOGGER;
	}

	/** Logs at info level, only while the verbose logging setting is on. */
	public static void debug(String message, Object... arguments) {
		// Tested before the call, so with the setting off the message is never formatted.
		if (ModConfig.verboseLogging()) {
			logger().info(message, arguments);
		}
	}
}
