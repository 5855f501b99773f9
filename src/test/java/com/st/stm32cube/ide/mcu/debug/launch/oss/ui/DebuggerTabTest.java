/*
 * Checks the Debugger tab through its widgets and the launch configuration it writes: each test
 * gets a fresh tab shown in a scrolled shell, drives its texts, combo and radio buttons, then
 * calls setDefaults, initializeFrom, performApply, isValid or doOnApply and reads the attributes
 * back. The server choice depends on how many CPUs the program attributes give, so one-CPU and
 * two-CPU configurations are used side by side. The lists of texts and buttons are indexed in the
 * order the tab creates its widgets, so a change in that order breaks the indices used here.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import static com.st.stm32cube.ide.mcu.debug.launch.oss.ui.Tabs.PROGRAM;
import static com.st.stm32cube.ide.mcu.debug.launch.oss.ui.Tabs.config;
import static com.st.stm32cube.ide.mcu.debug.launch.oss.ui.Tabs.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.device.GDBServerContributionFactory;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class DebuggerTabTest {

	/**
	 * Attribute keys are written out in full so the tests check the exact names stored in the
	 * configuration, not constants shared with the tab.
	 */
	private static final String DEVICE = "org.eclipse.cdt.debug.gdbjtag.core.jtagDevice";
	private static final String PORT = "org.eclipse.cdt.debug.gdbjtag.core.portNumber";
	private static final String IP = "org.eclipse.cdt.debug.gdbjtag.core.ipAddress";
	/**
	 * Prefix of the tab's own attributes, joined to names such as startServer or formatVersion.
	 */
	private static final String ST = "com.st.stm32cube.ide.mcu.debug.launch.";
	/**
	 * Second contribution of GDBServerContributionFactory, the only server offered once there are
	 * two CPUs.
	 */
	private static final String OPENOCD = "ST-LINK (OpenOCD)";

	/**
	 * Index 1 is the Debugger tab in the tab group's order; JUnit makes a new test instance per
	 * test, so each test has its own tab, shell and widget lists.
	 */
	private final DebuggerTab tab = Tabs.show(1);
	// ip address, port, then the options of each server
	private final List<Text> texts = find(tab.getControl(), Text.class);
	// auto-start, remote
	private final List<Button> radios = find(tab.getControl(), Button.class);

	/**
	 * Defaults are written before initializeFrom so the widgets are loaded from a configuration
	 * that has every key the tab reads.
	 */
	private ILaunchConfigurationWorkingCopy initialized(Object... keysAndValues) {
		ILaunchConfigurationWorkingCopy config = config(keysAndValues);
		tab.setDefaults(config);
		tab.initializeFrom(config);
		return config;
	}

	@Test
	void defaultsToTheFirstServerForOneCpuAndToOpenOCDForTwo() throws CoreException {
		ILaunchConfigurationWorkingCopy one = config();
		tab.setDefaults(one);
		assertEquals("ST-LINK (ST-LINK GDB server)", one.getAttribute(DEVICE, ""));
		assertEquals(61234, one.getAttribute(PORT, 0));
		assertTrue(one.getAttribute(ST + "startServer", false));
		assertEquals("localhost", one.getAttribute(IP, ""));
		assertEquals("arm-none-eabi-gdb", one.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", ""));
		assertEquals(2, one.getAttribute(ST + "formatVersion", 0));
		assertTrue(one.getAttribute(ST + "useRemoteTarget", false));
		assertFalse(one.getAttribute("org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND", true));

		// Setting the program for CPU 1 as well makes two CPUs, and the default server switches to
		// OpenOCD with its port 3333.
		ILaunchConfigurationWorkingCopy two = config(PROGRAM, "a.elf", PROGRAM + "_multicpu_1", "b.elf");
		tab.setDefaults(two);
		assertEquals(OPENOCD, two.getAttribute(DEVICE, ""));
		assertEquals(3333, two.getAttribute(PORT, 0));
	}

	@Test
	void offersEveryProbeAgainWhenAConfigurationOfOneCpuFollowsOneOfTwo() {
		// The first combo is the server choice; after a two-CPU configuration it holds only
		// OpenOCD, and loading a one-CPU configuration must refill it with both servers and select
		// the first.
		Combo combo = find(tab.getControl(), Combo.class).get(0);
		initialized(PROGRAM, "a.elf", PROGRAM + "_multicpu_1", "b.elf");
		assertArrayEquals(new String[] { OPENOCD }, combo.getItems());
		initialized(PROGRAM, "a.elf");
		assertArrayEquals(new String[] { "ST-LINK (ST-LINK GDB server)", OPENOCD }, combo.getItems());
		assertEquals("ST-LINK (ST-LINK GDB server)", combo.getText());
	}

	@Test
	void appliesOnePortPerCpuAndTheAddressOfTheConnectionMode() throws CoreException {
		ILaunchConfigurationWorkingCopy config = initialized(PROGRAM, "a.elf", PROGRAM + "_multicpu_1", "b.elf");
		// Only the first CPU's port is typed; the second CPU gets the next port, 4000 giving 4001,
		// and only the first CPU starts a server.
		texts.get(1).setText("4000");
		tab.performApply(config);
		assertEquals(4000, config.getAttribute(PORT, 0));
		assertEquals(4001, config.getAttribute(PORT + "_multicpu_1", 0));
		assertTrue(config.getAttribute(ST + "startServer", false));
		assertFalse(config.getAttribute(ST + "startServer_multicpu_1", true));

		// With startServer false the tab is in remote mode: the address field reads
		// ip_address_local, and applying writes the edited address to both ip_address_local and
		// the standard IP attribute.
		config.setAttribute(ST + "startServer", false);
		config.setAttribute(ST + "ip_address_local", "debughost");
		tab.initializeFrom(config);
		assertEquals("debughost", texts.get(0).getText());
		texts.get(0).setText("otherhost");
		tab.performApply(config);
		assertEquals("otherhost", config.getAttribute(ST + "ip_address_local", ""));
		assertEquals("otherhost", config.getAttribute(IP, ""));

		// Back in auto-start mode the address field is disabled and localhost is applied, while
		// ip_address_local keeps the remote address for a later switch back.
		config.setAttribute(ST + "startServer", true);
		tab.initializeFrom(config);
		assertFalse(texts.get(0).getEnabled());
		tab.performApply(config);
		assertEquals("localhost", config.getAttribute(IP, ""));
		assertEquals("otherhost", config.getAttribute(ST + "ip_address_local", ""));
	}

	@Test
	void choosingAnotherProbeShowsItsDefaultsAndSettings() throws CoreException {
		ILaunchConfigurationWorkingCopy config = initialized(ST + "swv_wait_for_sync", true, ST + "enable_live_expr", true,
				ST + "verify_flash_download", true, ST + "startServer", false);
		Combo combo = find(tab.getControl(), Combo.class).get(0);
		// setText raises no selection event, so the listener is fired by hand to make the tab
		// react as to a user's choice.
		combo.setText(OPENOCD);
		combo.notifyListeners(SWT.Selection, new Event());

		// Switching server removes the ST-LINK settings and loads the new server's defaults: port
		// 3333 and the auto-start radio, although startServer was false before.
		assertFalse(config.hasAttribute(ST + "swv_wait_for_sync"));
		assertFalse(config.hasAttribute(ST + "enable_live_expr"));
		assertFalse(config.hasAttribute(ST + "verify_flash_download"));
		assertEquals("3333", texts.get(1).getText());
		assertTrue(radios.get(0).getSelection());
		assertTrue(server(OPENOCD).getControl().getVisible());
		assertFalse(server("ST-LINK (ST-LINK GDB server)").getControl().getVisible());
	}

	/**
	 * A contribution hands out the same device object each time, so the control the tab created
	 * for that server is reached through the factory.
	 */
	private static IMxUGDBServer server(String name) {
		return (IMxUGDBServer) GDBServerContributionFactory.getGDBServerContribution(name).getDevice();
	}

	@Test
	void thePortTakesDigitsFromOneTo65535() {
		ILaunchConfigurationWorkingCopy config = initialized();
		Text port = texts.get(1);
		// A Verify event carrying a letter acts as a keystroke; the tab must clear doit to refuse
		// it.
		Event key = new Event();
		key.character = 'x';
		key.text = "x";
		port.notifyListeners(SWT.Verify, key);
		assertFalse(key.doit);

		// An empty port and 65536 both fail with the same message; 65535, the top of the range,
		// passes and clears the message.
		port.setText("");
		assertFalse(tab.isValid(config));
		assertEquals("Port number must be a number from 1 to 65535", tab.getErrorMessage());
		port.setText("65536");
		assertFalse(tab.isValid(config));
		port.setText("65535");
		assertTrue(tab.isValid(config));
		assertNull(tab.getErrorMessage());
	}

	@Test
	void theServerStoresTheCommandLineThatStartsItWithTheTabsPort() throws CoreException {
		ILaunchConfigurationWorkingCopy config = initialized();
		// Text 2 is the options field of the ST-LINK GDB server, the default for one CPU; the
		// stored line is its executable, then "-p %s" filled with 4242, then the options.
		texts.get(1).setText("4242");
		texts.get(2).setText("-v");
		tab.doOnApply(config);
		assertEquals("ST-LINK_gdbserver -p 4242 -v", config.getAttribute(ST + "gdbServerCommandLine", ""));
	}
}
