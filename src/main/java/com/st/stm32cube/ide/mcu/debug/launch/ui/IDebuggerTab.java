package com.st.stm32cube.ide.mcu.debug.launch.ui;

/**
 * What a GDB server asks of the Debugger tab.
 */
public interface IDebuggerTab {

	String getPortNumber();

	void updateLaunchConfigurationDialog();
}
