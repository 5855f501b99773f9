package com.st.stm32cube.ide.mcu.debug.launch.device;

import java.util.List;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;

/**
 * The GDB servers offered in the Debugger tab; the first one is the default.
 */
public class GDBServerContributionFactory {

	private static final List<GDBJtagDeviceContribution> CONTRIBUTIONS = List.of(
			new GDBJtagDeviceContribution("ST-LINK (ST-LINK GDB server)",
					new GDBServer("ST-LINK_gdbserver", "-p %s", "61234")),
			new GDBJtagDeviceContribution("ST-LINK (OpenOCD)",
					new GDBServer("openocd", "-c \"gdb_port %s\"", "3333")));

	private GDBServerContributionFactory() {
	}

	public static List<GDBJtagDeviceContribution> getGDBServerContributions() {
		return CONTRIBUTIONS;
	}

	/** @return the contribution of that name, or null when there is none */
	public static GDBJtagDeviceContribution getGDBServerContribution(String name) {
		return CONTRIBUTIONS.stream().filter(c -> c.getDeviceName().equals(name)).findFirst().orElse(null);
	}
}
