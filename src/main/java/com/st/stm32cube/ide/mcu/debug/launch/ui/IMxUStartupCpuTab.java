package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;

/**
 * The startup settings of one CPU, inside the Startup tab.
 */
public interface IMxUStartupCpuTab {

	void initializeFrom(ILaunchConfiguration config);

	Composite getComposite();

	void performApply(ILaunchConfigurationWorkingCopy config);

	boolean isValid(ILaunchConfiguration config);
}
