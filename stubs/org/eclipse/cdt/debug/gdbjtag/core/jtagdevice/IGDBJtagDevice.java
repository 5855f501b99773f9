/*
 * Stand-in for Eclipse CDT's JTAG device type (org.eclipse.cdt.debug.gdbjtag.core),
 * which no registry serves: only the members this project calls.
 */
package org.eclipse.cdt.debug.gdbjtag.core.jtagdevice;

public interface IGDBJtagDevice {

	String getDefaultIpAddress();

	String getDefaultPortNumber();
}
