/*
 * Checks the Startup tab, which keeps one CPU tab per program in a CTabFolder and stores each
 * CPU's settings under the plain attribute name for the first CPU and with a _multicpu_N suffix
 * for the others. Tests reach fields through the order in which the CPU tab creates its texts and
 * buttons.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static com.st.stm32cube.ide.mcu.debug.launch.oss.ui.Tabs.PROGRAM;
import static com.st.stm32cube.ide.mcu.debug.launch.oss.ui.Tabs.config;
import static com.st.stm32cube.ide.mcu.debug.launch.oss.ui.Tabs.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class MCUStartupTabTest {

	/**
	 * Prefix of the CDT JTAG attributes the Startup tab writes per CPU.
	 */
	private static final String CORE = "org.eclipse.cdt.debug.gdbjtag.core.";

	private final MCUStartupTab tab = Tabs.show(2);

	@Test
	void eachCpuHasItsDefaultsItsTabAndItsAttributes() throws CoreException {
		// Two programs make two CPUs, so defaults are written for suffixes up to _multicpu_1 only
		// and no _multicpu_2 key appears.
		ILaunchConfigurationWorkingCopy config = config(PROGRAM, "Debug/a.elf", PROGRAM + "_multicpu_1", "CM4/b.elf");
		tab.setDefaults(config);
		assertEquals("main", config.getAttribute(CORE + "stopAt_multicpu_1", ""));
		assertTrue(config.getAttribute(CORE + "loadImage_multicpu_1", false));
		assertFalse(config.hasAttribute(CORE + "loadImage_multicpu_2"));

		tab.initializeFrom(config);
		CTabFolder folder = find(tab.getControl(), CTabFolder.class).get(0);
		// Each CPU tab is titled with its program's file name, the folder part dropped:
		// Debug/a.elf shows as a.elf.
		assertEquals(List.of("a.elf", "b.elf"), List.of(folder.getItems()).stream().map(CTabItem::getText).toList());

		// initialization commands, image file and offset, symbols file and offset, PC, stop at, run commands
		find(folder.getItem(1).getControl(), Text.class).get(6).setText("Reset_Handler");
		// Text 6 of the second CPU tab is the stop-at field, so the edit lands only in
		// stopAt_multicpu_1 while the first CPU keeps main.
		tab.performApply(config);
		assertEquals("Reset_Handler", config.getAttribute(CORE + "stopAt_multicpu_1", ""));
		assertEquals("main", config.getAttribute(CORE + "stopAt", ""));
	}

	@Test
	void aCheckedOptionNeedsItsValue() {
		ILaunchConfigurationWorkingCopy config = config(PROGRAM, "a.elf");
		tab.setDefaults(config);
		tab.initializeFrom(config);
		// Defaults alone must make a valid configuration.
		assertTrue(tab.isValid(config));

		// load image, use project binary, use file, ...
		Button useFile = find(tab.getControl(), Button.class).get(2);
		// setSelection fires no event, so Selection is sent by hand to make the tab take the
		// use-file choice before validating.
		useFile.setSelection(true);
		useFile.notifyListeners(SWT.Selection, new Event());
		assertFalse(tab.isValid(config));
		assertEquals("Load image: no file given", tab.getErrorMessage());

		// Text 1 is the image file and text 6 the stop-at value; once the file is given,
		// validation reports the next empty field instead.
		find(tab.getControl(), Text.class).get(1).setText("boot.elf");
		find(tab.getControl(), Text.class).get(6).setText("");
		assertFalse(tab.isValid(config));
		assertEquals("Set breakpoint at: no value given", tab.getErrorMessage());
	}
}
