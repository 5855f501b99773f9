/*
 * Assembles the five tabs of the hardware debug launch dialog and keeps a handle on the debugger
 * tab, so apply can reach its current server.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

/**
 * Main group of tabs for STM32 GDB Hardware launch configuration dialog.
 *
 */
public class GDBJtagLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	private DebuggerTab fDebuggerTab;

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		fDebuggerTab = new DebuggerTab();
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] {new MainTab(0), fDebuggerTab,
				new MCUStartupTab(), new SourceLookupTab(), new CommonTab()};
		setTabs(tabs);
	}

	@Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Only do the apply if we have an MCU project
		if (MCUDebugPlugin.isMCUProject(configuration)) {
			// For MCU projects, the selected server's doOnApply runs before super applies each
			// tab, including the debugger tab's own performApply.
			fDebuggerTab.doOnApply(configuration);
		}
		super.performApply(configuration);
    }

}
