/*
 * Builds the launch tabs as the tab group makes them and hosts one in a scrolled shell, so tests
 * drive real SWT widgets. It also makes configurations from key and value pairs and collects a
 * widget tree's controls of one type, in the order tests index them.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import standin.DebugConfigurations;
import standin.LaunchConfigurationStandIn;

/** The tabs as the tab group makes them, each shown as the Debug Configurations dialog shows it. */
final class Tabs {

	static final String PROGRAM = "org.eclipse.cdt.launch.PROGRAM_NAME";

	static {
		// The display and preference store are set up once, when the class loads, before any test
		// creates a tab.
		Display.getDefault();
		DebugConfigurations.installPreferenceStore();
	}

	private Tabs() {
	}

	static ILaunchConfigurationTab[] create() {
		GDBJtagLaunchConfigurationTabGroup group = new GDBJtagLaunchConfigurationTabGroup();
		// The group is asked for its debug-mode tabs with no dialog attached.
		group.createTabs(null, "debug");
		return group.getTabs();
	}

	@SuppressWarnings("unchecked")
	static <T extends ILaunchConfigurationTab> T show(int index) {
		ILaunchConfigurationTab tab = create()[index];
		// Each call makes a new tab set and a new shell, so tabs shown by different tests share no
		// widgets.
		ScrolledComposite scrolled = new ScrolledComposite(new Shell(), SWT.V_SCROLL);
		tab.createControl(scrolled);
		scrolled.setContent(tab.getControl());
		// The cast is unchecked; asking for the wrong tab type fails with ClassCastException where
		// the result is assigned.
		return (T) tab;
	}

	/** A configuration of the given keys and values. */
	static ILaunchConfigurationWorkingCopy config(Object... keysAndValues) {
		Map<String, Object> attributes = new HashMap<>();
		// Arguments are read in pairs, key then value; an odd count throws
		// ArrayIndexOutOfBoundsException and a key that is not a String throws ClassCastException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			attributes.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return LaunchConfigurationStandIn.create("test", attributes);
	}

	/** The controls of that type under the root, in the order they were made. */
	static <T> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// The walk is depth first, a parent before its children, and children in the order
		// getChildren returns them, which keeps the indices in the tests stable.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}
}
