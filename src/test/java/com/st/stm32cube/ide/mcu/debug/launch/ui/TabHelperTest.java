/*
 * Checks how TabHelper counts CPUs from the program attributes: the base name, then _multicpu_1,
 * _multicpu_2 and so on, stopping at the first missing suffix, with each program reduced to its
 * file name.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

import standin.LaunchConfigurationStandIn;

class TabHelperTest {

	private static final String PROGRAM = "org.eclipse.cdt.launch.PROGRAM_NAME";

	private final TabHelper helper = new TabHelper();

	@Test
	void cpusAreCountedFromTheProgramsInOrderWhileSet() {
		ILaunchConfigurationWorkingCopy config = LaunchConfigurationStandIn.create("test", Map.of());
		assertEquals(List.of(), helper.getBinariesFromConfig(config));
		// With no program attribute there are no binaries, yet the count is still one CPU.
		assertEquals(1, helper.getNbCpusFromConfig(config));

		config.setAttribute(PROGRAM, "/work/Debug/a.elf");
		// _multicpu_2 is ignored while _multicpu_1 is missing, because counting stops at the first
		// gap; once _multicpu_1 is set all three are found.
		config.setAttribute(PROGRAM + "_multicpu_2", "c.elf");
		assertEquals(List.of("a.elf"), helper.getBinariesFromConfig(config));

		config.setAttribute(PROGRAM + "_multicpu_1", "CM4/b.elf");
		assertEquals(List.of("a.elf", "b.elf", "c.elf"), helper.getBinariesFromConfig(config));
		assertEquals(3, helper.getNbCpusFromConfig(config));
	}

}
