/*
 * Stand-in for Eclipse CDT's contribution of a JTAG device (org.eclipse.cdt.debug.gdbjtag.core),
 * which no registry serves: a named device, made once and handed out as the same object.
 */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

public class GDBJtagDeviceContribution {

	private final String deviceName;
	private final IGDBJtagDevice device;

	public GDBJtagDeviceContribution(String deviceName, IGDBJtagDevice device) {
		this.deviceName = deviceName;
		this.device = device;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public IGDBJtagDevice getDevice() {
		return device;
	}
}
