package com.st.stm32cube.ide.mcu.debug.launch;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Bundle;

/**
 * The debug launch plug-in. Eclipse's Plugin.getLog() needs OSGi, so its log writes the status to
 * java.util.logging.
 */
public class Activator {

	public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.debug.launch";

	private static final Activator plugin = new Activator();

	private final ILog log = new ILog() {
		@Override
		public void log(IStatus status) {
			Level level = status.getSeverity() == IStatus.ERROR ? Level.SEVERE : Level.WARNING;
			Logger.getLogger(status.getPlugin()).log(level, status.getMessage(), status.getException());
		}

		@Override
		public Bundle getBundle() {
			return null;
		}

		@Override
		public void addLogListener(ILogListener listener) {
			// only the plain log is kept
		}

		@Override
		public void removeLogListener(ILogListener listener) {
			// only the plain log is kept
		}
	};

	public static Activator getDefault() {
		return plugin;
	}

	public ILog getLog() {
		return log;
	}
}
