/*
 * Maps each CPU's attribute name and reads or writes it on a launch configuration. All reads share
 * read, which logs a CoreException and returns the default instead of throwing. The number of CPUs
 * is found by reading the program name for indexes 0, 1, 2 and so on until one is empty.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.ide.mcu.debug.launch.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Reads and writes the attributes of each CPU of a launch configuration: the attribute of CPU 0 is
 * the plain name, that of CPU N the name followed by "_multicpu_N".
 */
public class TabHelper {

	private static final String PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";

	/**
	 * A reader that may throw CoreException, so the three typed getters can share the single catch
	 * in read.
	 */
	private interface AttributeReader<T> {
		T read(String name) throws CoreException;
	}

	private static String attributeName(String name, int index) {
		// For example, ("x", 0) gives "x" and ("x", 2) gives "x_multicpu_2".
		return index == 0 ? name : name + "_multicpu_" + index;
	}

	private static <T> T read(AttributeReader<T> reader, String name, int index, T defaultValue) {
		try {
			return reader.read(attributeName(name, index));
		} catch (CoreException e) {
			Activator.getDefault().getLog().log(e.getStatus());
			return defaultValue;
		}
	}

	/** @return the file name of the program of each CPU, in order */
	public List<String> getBinariesFromConfig(ILaunchConfiguration config) {
		List<String> binaries = new ArrayList<>();
		String program = getAttribute(config, PROGRAM_NAME, 0, "");
		// Stops at the first missing or empty program name, so programs set for CPUs 0 and 2 but
		// not CPU 1 give a single entry. Each entry is the last path segment, so "Debug/app.elf"
		// gives "app.elf".
		while (!program.isEmpty()) {
			binaries.add(new Path(program).lastSegment());
			program = getAttribute(config, PROGRAM_NAME, binaries.size(), "");
		}
		return binaries;
	}

	public int getNbCpusFromConfig(ILaunchConfiguration config) {
		// A configuration with no program still counts as one CPU.
		return Math.max(1, getBinariesFromConfig(config).size());
	}

	public String getAttribute(ILaunchConfiguration config, String name, int index, String defaultValue) {
		return read(n -> config.getAttribute(n, defaultValue), name, index, defaultValue);
	}

	public int getAttribute(ILaunchConfiguration config, String name, int index, int defaultValue) {
		return read(n -> config.getAttribute(n, defaultValue), name, index, defaultValue);
	}

	public boolean getAttribute(ILaunchConfiguration config, String name, int index, boolean defaultValue) {
		return read(n -> config.getAttribute(n, defaultValue), name, index, defaultValue);
	}

	public void setAttribute(ILaunchConfigurationWorkingCopy config, String name, int index, String value) {
		config.setAttribute(attributeName(name, index), value);
	}

	public void setAttribute(ILaunchConfigurationWorkingCopy config, String name, int index, int value) {
		config.setAttribute(attributeName(name, index), value);
	}

	public void setAttribute(ILaunchConfigurationWorkingCopy config, String name, int index, boolean value) {
		config.setAttribute(attributeName(name, index), value);
	}
}
