/*
 * Checks that the Main tab shows the program attribute, stores the typed application path trimmed
 * of surrounding spaces, and rejects a blank path with its error message.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static com.st.stm32cube.ide.mcu.debug.launch.oss.ui.Tabs.PROGRAM;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class MainTabTest {

	@Test
	void theApplicationRoundTripsAndIsRequired() throws CoreException {
		MainTab tab = Tabs.show(0);
		ILaunchConfigurationWorkingCopy config = Tabs.config(PROGRAM, "Debug/app.elf");
		tab.initializeFrom(config);
		Text application = Tabs.find(tab.getControl(), Text.class).get(0);
		assertEquals("Debug/app.elf", application.getText());

		// Spaces around the path are dropped on apply, so " Release/app.elf " is stored as
		// Release/app.elf.
		application.setText(" Release/app.elf ");
		tab.performApply(config);
		assertEquals("Release/app.elf", config.getAttribute(PROGRAM, ""));

		// A path made only of spaces counts as not specified.
		application.setText(" ");
		assertFalse(tab.isValid(config));
		assertEquals("C/C++ Application not specified", tab.getErrorMessage());
	}
}
