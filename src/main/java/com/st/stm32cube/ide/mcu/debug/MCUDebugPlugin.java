/*
 * Decides whether a launch configuration belongs to an MCU project by reading the project's
 * .project file as text and searching it with a regular expression for the MCU nature element. A
 * failure to read the attribute or the file is logged and counts as not an MCU project.
 */
package com.st.stm32cube.ide.mcu.debug;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The MCU debug plug-in.
 */
public class MCUDebugPlugin {

	/**
	 * The \s* on each side lets the nature id be surrounded by spaces or line breaks inside the
	 * nature element.
	 */
	private static final Pattern MCU_NATURE = Pattern
			.compile("<nature>\\s*com\\.st\\.stm32cube\\.ide\\.mcu\\.MCUProjectNature\\s*</nature>");

	private MCUDebugPlugin() {
	}

	/**
	 * @return whether the project of the configuration, a folder, has the MCU nature in its .project file
	 */
	public static boolean isMCUProject(ILaunchConfiguration config) {
		try {
			// The attribute is used as a folder path. With the empty default, the isEmpty test
			// below returns false before any file is touched.
			String project = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
			Path description = Paths.get(project, ".project");
			return !project.isEmpty() && Files.isRegularFile(description)
					&& MCU_NATURE.matcher(Files.readString(description)).find();
		} catch (CoreException e) {
			Activator.getDefault().getLog().log(e.getStatus());
		} catch (IOException e) {
			MCULoggerPlugin.logException(Activator.PLUGIN_ID, e, "Failed to read the project description");
		}
		return false;
	}
}
