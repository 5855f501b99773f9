package com.st.stm32cube.common.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the error messages of the STM32 plug-ins to the log of the plug-in that reports them.
 */
public class MCULoggerPlugin {

	private MCULoggerPlugin() {
	}

	public static void logErrorMessage(String pluginId, String message) {
		Logger.getLogger(pluginId).severe(message);
	}

	public static void logException(String pluginId, Exception e, String message) {
		Logger.getLogger(pluginId).log(Level.SEVERE, message, e);
	}
}
