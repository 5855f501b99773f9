/*
 * Holds the display texts of the launch tabs. The static block has NLS fill each public static
 * field from the bundle entry whose key equals the field name.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * This is the base name of the properties files; NLS also looks up locale variants of it.
	 */
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.debug.launch.ui.messages";

	public static String DebuggerTab_debuggerTabName;
	public static String DebuggerTab_debugProbe;
	public static String DebuggerTab_gdbConnectionSettings;
	public static String DebuggerTab_autostartLocalGdbServer;
	public static String DebuggerTab_hostnameOrIpAdress;
	public static String DebuggerTab_connectToRemoteGdbServer;
	public static String DebuggerTab_portNumber;
	public static String DebuggerTab_gdbServerCommandLineOption;
	public static String MainTab_C_Application;
	public static String MainTab_Search;
	public static String MainTab_Browse;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
