package com.st.stm32cube.ide.mcu.debug.launch;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

import java.util.Optional;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A GDB server offered in the Debugger tab, with its part of the tab.
 */
public interface IMxUGDBServer extends IGDBJtagDevice {

	void createControl(Composite parent, IDebuggerTab debuggerTab);

	Control getControl();

	void setDefaults(ILaunchConfigurationWorkingCopy configuration);

	void initializeFrom(ILaunchConfiguration configuration);

	void performApply(ILaunchConfigurationWorkingCopy configuration);

	/** Called before the tabs apply their settings. */
	void doOnApply(ILaunchConfigurationWorkingCopy configuration);

	Optional<String> getConfigurationErrorMsg();

	void connectionModeChanged(boolean autoStartServer);

	String getDefaultGdbClient();

	boolean getAutoStartDefault();
}
