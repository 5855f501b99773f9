/*
 * Describes one GDB server choice for the Debugger tab. The constructor fixes the program name,
 * the port argument template and the default port. createControl adds a label and an options field
 * to the tab's composite and keeps the tab. createControl must run before initializeFrom,
 * performApply, doOnApply or connectionModeChanged, because they use that field and that tab. The
 * options are saved under their own attribute. doOnApply joins the program, the formatted port
 * argument and the options into the command line attribute.
 */
package com.st.stm32cube.ide.mcu.debug.launch.device;

import com.st.stm32cube.ide.mcu.debug.launch.Activator;
import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A GDB server started for the ST-LINK probe: its defaults, its command line options and the
 * command line that starts it.
 */
public class GDBServer implements IMxUGDBServer {

	private static final String OPTIONS_ATTR = "com.st.stm32cube.ide.mcu.debug.launch.gdbServerOptions";
	private static final String COMMAND_LINE_ATTR = "com.st.stm32cube.ide.mcu.debug.launch.gdbServerCommandLine";

	private final String program;
	/**
	 * This is passed to String.format as the format, so a literal percent sign in it must be
	 * written %%.
	 */
	private final String portArgument;
	private final String defaultPortNumber;

	private Composite control;
	private Text options;
	private IDebuggerTab debuggerTab;

	/**
	 * @param portArgument the arguments giving the port, with %s where the port stands
	 */
	public GDBServer(String program, String portArgument, String defaultPortNumber) {
		this.program = program;
		this.portArgument = portArgument;
		this.defaultPortNumber = defaultPortNumber;
	}

	@Override
	public void createControl(Composite parent, IDebuggerTab debuggerTab) {
		this.debuggerTab = debuggerTab;
		control = parent;
		new Label(parent, SWT.NONE).setText(program);
		options = new Text(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).applyTo(options);
		options.addModifyListener(e -> debuggerTab.updateLaunchConfigurationDialog());
	}

	@Override
	public Control getControl() {
		return control;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(OPTIONS_ATTR, "");
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			options.setText(configuration.getAttribute(OPTIONS_ATTR, ""));
		} catch (CoreException e) {
			Activator.getDefault().getLog().log(e.getStatus());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(OPTIONS_ATTR, options.getText().trim());
	}

	@Override
	public void doOnApply(ILaunchConfigurationWorkingCopy configuration) {
		// Example: program "server", template "-p %s", port " 61234 " and empty options give
		// "server -p 61234 ". The trim below drops the trailing space. The port is not checked
		// here; getConfigurationErrorMsg reports a bad one.
		String commandLine = program + " " + String.format(portArgument, debuggerTab.getPortNumber().trim()) + " "
				+ options.getText().trim();
		configuration.setAttribute(COMMAND_LINE_ATTR, commandLine.trim());
	}

	@Override
	public Optional<String> getConfigurationErrorMsg() {
		try {
			// Trimming lets " 3333 " pass. A blank or non-numeric port throws and falls through to
			// the message, as do the out-of-range values 0 and 70000.
			int port = Integer.parseInt(debuggerTab.getPortNumber().trim());
			if (port >= 1 && port <= 65535) {
				return Optional.empty();
			}
		} catch (NumberFormatException e) {
			// not a number: reported below
		}
		return Optional.of("Port number must be a number from 1 to 65535");
	}

	@Override
	public void connectionModeChanged(boolean autoStartServer) {
		// When autoStartServer is false the field is only disabled: its text remains and
		// performApply still saves it.
		options.setEnabled(autoStartServer);
	}

	@Override
	public String getDefaultIpAddress() {
		return "localhost";
	}

	@Override
	public String getDefaultPortNumber() {
		return defaultPortNumber;
	}

	@Override
	public String getDefaultGdbClient() {
		return "arm-none-eabi-gdb";
	}

	@Override
	public boolean getAutoStartDefault() {
		return true;
	}
}
