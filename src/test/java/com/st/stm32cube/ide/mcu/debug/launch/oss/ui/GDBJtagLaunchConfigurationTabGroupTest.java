/*
 * Checks the order of the tabs the tab group creates, and MCUDebugPlugin.isMCUProject, which takes
 * the project folder from the configuration's project attribute and looks for the MCU nature in
 * that folder's .project file.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GDBJtagLaunchConfigurationTabGroupTest {

	@Test
	void makesMainDebuggerStartupSourceLookupAndCommonInOrder() {
		// Tabs.show depends on this order: index 0 is Main, 1 Debugger, 2 Startup.
		assertEquals(List.of(MainTab.class, DebuggerTab.class, MCUStartupTab.class, SourceLookupTab.class, CommonTab.class),
				Arrays.stream(Tabs.create()).map(Object::getClass).toList());
	}

	@Test
	void anMCUProjectIsAFolderWhoseProjectFileHasTheMCUNature(@TempDir Path dir) throws Exception {
		String project = "org.eclipse.cdt.launch.PROJECT_ATTR";
		Files.writeString(dir.resolve(".project"),
				"<projectDescription><natures><nature>com.st.stm32cube.ide.mcu.MCUProjectNature</nature></natures></projectDescription>");
		assertTrue(MCUDebugPlugin.isMCUProject(Tabs.config(project, dir.toString())));

		// A project of another nature, a folder without a .project file and a configuration
		// without a project attribute must each give false rather than an exception.
		Files.writeString(dir.resolve(".project"), "<projectDescription><natures><nature>org.eclipse.cdt.core.cnature</nature></natures></projectDescription>");
		assertFalse(MCUDebugPlugin.isMCUProject(Tabs.config(project, dir.toString())));
		assertFalse(MCUDebugPlugin.isMCUProject(Tabs.config(project, dir.resolve("missing").toString())));
		assertFalse(MCUDebugPlugin.isMCUProject(Tabs.config()));
	}
}
