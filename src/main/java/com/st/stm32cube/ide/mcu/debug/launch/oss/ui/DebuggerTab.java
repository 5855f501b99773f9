/*
 * Builds the debugger tab of a launch configuration dialog. It has a probe combo, a choice between
 * auto-starting a local GDB server and connecting to a remote one at a host and port, and a group
 * holding every server's own settings panel, with only the selected panel visible. initializeFrom
 * copies the configuration into the widgets while listeners are detached, then reattaches them.
 * User edits then go through the listeners to debugHardwareChanged, startServerChanged or a dialog
 * update, and performApply writes the widgets back. Most work is handed to the IMxUGDBServer
 * looked up by the combo's text, so the combo must hold a known name whenever a server method is
 * called.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;
import com.st.stm32cube.ide.mcu.debug.launch.IMxUGDBServer;
import com.st.stm32cube.ide.mcu.debug.launch.device.GDBServerContributionFactory;
import com.st.stm32cube.ide.mcu.debug.launch.ui.GDBJtagImages;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.Messages;
import com.st.stm32cube.ide.mcu.debug.launch.ui.TabHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DebuggerTab extends AbstractLaunchConfigurationTab implements IDebuggerTab {

	//------------------------------------------------------------------------------------------------------
	private static final String EMPTY_STRING = "";
	private static final String TAB_NAME = Messages.DebuggerTab_debuggerTabName;
	/**
	 * Fallback port used when a server's default port string or the port field does not parse as
	 * an integer.
	 */
	private static final Integer DEFAULT_PORT_NUMBER = Integer.valueOf(12345);

	// GUI ELEMENTS
	private ScrolledComposite fScrolledComposite;
	private Composite fDebuggerTabComposite;

	private Text ipAddress;
	private Text portNumber;

	/**
	 * Probe name last read from or written to the configuration; debugHardwareChanged compares the
	 * new selection against it, so picking the same probe again leaves the current settings
	 * untouched.
	 */
	private String savedJtagDevice = EMPTY_STRING;

	private Combo dbgHwCombo;
	private Button autoStartServerBtn;
	private Button remoteConnectBtn;

	/**
	 * Configuration passed to the last initializeFrom; debugHardwareChanged and startServerChanged
	 * read attributes from it, so neither can run before that call.
	 */
	private ILaunchConfiguration activeLaunchConfig;

	// Holds the settings of every server; only the selected one is shown
	private Group settings_group;

	/**
	 * Listeners are kept in fields so disconnectListeners removes the same instances that
	 * connectListeners added; they stay null until createListeners runs.
	 */
	private SelectionAdapter dbgHwComboListener = null;
	private SelectionAdapter autoStartServerBtnListener = null;
	private SelectionAdapter remoteConnectBtnListener = null;
	private ModifyListener ipAddressListener = null;
	private VerifyListener portNumberListener = null;
	@SuppressWarnings("squid:S1450")
	private ModifyListener portNumberModifyListener = null;

	// When false, updates of the launch configuration dialog are suppressed
	private boolean fPerformPageUpdate = true;

	/**
	 * Supplies the CPU count and the per-CPU indexed attribute reads and writes used by the
	 * initialize and apply paths.
	 */
	@SuppressWarnings("squid:S1604")
	protected TabHelper fTabHelper = new TabHelper() ;

	// ============================================================================================================================
	// Methods
	// ============================================================================================================================
	@Override
	public String getName() {
		return TAB_NAME;
	}

	@Override
	public Image getImage() {
		return GDBJtagImages.getDebuggerTabImage();
	}

	/**
	 * The parent must be a ScrolledComposite, because resizeScrolledComposite later sets its
	 * minimum size; the cast fails otherwise. Listeners are only created here, not attached:
	 * connectListeners runs at the end of initializeFrom, so building and filling the widgets
	 * fires no handler.
	 */
	@Override
	public void createControl(Composite parent) {
		fScrolledComposite = (ScrolledComposite) parent;
		fDebuggerTabComposite = new Composite(parent, SWT.NONE);

		// Must use defaults so group takes up the entire space
		GridLayoutFactory.swtDefaults().applyTo(fDebuggerTabComposite);
		// Fill the grid so the group takes up all the space
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fDebuggerTabComposite);
		createDbgHwControl(fDebuggerTabComposite);
		createConnSettControl(fDebuggerTabComposite);
		createDetailSettControl(fDebuggerTabComposite);
		createListeners();
		setControl(fDebuggerTabComposite);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Go through the list of Servers and show the GUI of the selected
	// one, and hide the others
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	private void showDebugHardwareGUI() {
		for (GDBJtagDeviceContribution contribution : GDBServerContributionFactory.getGDBServerContributions()) {
			IGDBJtagDevice device = contribution.getDevice();
			if (device instanceof IMxUGDBServer) {
				// Setting exclude as well as hiding stops GridLayout from reserving space for
				// hidden panels; the cast requires each server to have given its control GridData.
				if (device == getCurrentServer()) {
					((IMxUGDBServer) device).getControl().setVisible(true);
					((GridData) ((IMxUGDBServer) device).getControl().getLayoutData()).exclude = false;
				} else {
					((IMxUGDBServer) device).getControl().setVisible(false);
					((GridData) ((IMxUGDBServer) device).getControl().getLayoutData()).exclude = true;
				}
			}
		}
		// Relayout the group, then refresh the scroll minimum so the scrollbars match the size of
		// the newly visible panel.
		settings_group.layout();
		resizeScrolledComposite();
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Part 1 - Debug hardware control
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	private void createDbgHwControl(Composite parent) {

		final Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(comp);
		GridDataFactory.swtDefaults().grab(true, false).applyTo(comp);

		final Label label = new Label(comp, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		label.setText(Messages.DebuggerTab_debugProbe);

		// Read-only, so its text is either empty or one of the listed device names, which
		// getCurrentServer looks up.
		dbgHwCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.swtDefaults().applyTo(dbgHwCombo);
		// Read in the list of servers
		for (GDBJtagDeviceContribution contribution : GDBServerContributionFactory.getGDBServerContributions()) {
			dbgHwCombo.add(contribution.getDeviceName());
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Part 2 - Connection settings
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	private void createConnSettControl(Composite parent) {
		final Group group = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(3).applyTo(group);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(group);
		group.setText(Messages.DebuggerTab_gdbConnectionSettings);

		autoStartServerBtn = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(autoStartServerBtn);
		autoStartServerBtn.setText(Messages.DebuggerTab_autostartLocalGdbServer);

		Label label = new Label(group, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		label.setText(Messages.DebuggerTab_hostnameOrIpAdress);

		ipAddress = new Text(group, SWT.BORDER);
		GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(ipAddress);

		remoteConnectBtn = new Button(group, SWT.RADIO);
		GridDataFactory.swtDefaults().applyTo(remoteConnectBtn);
		remoteConnectBtn.setText(Messages.DebuggerTab_connectToRemoteGdbServer);

		label = new Label(group, SWT.NONE);
		GridDataFactory.swtDefaults().applyTo(label);
		label.setText(Messages.DebuggerTab_portNumber);

		portNumber = new Text(group, SWT.BORDER);
		GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(portNumber);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Part 3 - Detailed settings
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	private void createDetailSettControl(Composite parent) {
		// Every server gets its own child composite here when the tab is built; which one is shown
		// is decided later by showDebugHardwareGUI.
		settings_group = new Group(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(settings_group);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(settings_group);
		settings_group.setText(Messages.DebuggerTab_gdbServerCommandLineOption);
		settings_group.setBackgroundMode(SWT.INHERIT_DEFAULT);

		for (GDBJtagDeviceContribution contribution : GDBServerContributionFactory.getGDBServerContributions()) {
			IGDBJtagDevice device = contribution.getDevice();
			if (device instanceof IMxUGDBServer) {
				Composite settings_comp = new Composite(settings_group, SWT.NONE);
				GridLayoutFactory.swtDefaults().applyTo(settings_comp);
				GridDataFactory.fillDefaults().grab(true, false).applyTo(settings_comp);
				((IMxUGDBServer) device).createControl(settings_comp, this);
			} else {
				// Contributions that are not IMxUGDBServer get no panel and are only logged;
				// showDebugHardwareGUI skips them as well.
				MCULoggerPlugin.logErrorMessage(Activator.PLUGIN_ID, "Wrong type for the contribution");
			}
		}
	}

	// Return the current selected server
	private IMxUGDBServer getCurrentServer() {
		// Returns null when the combo text is empty or names no contribution, or when that
		// contribution's device is not an IMxUGDBServer; initializeFrom returns early on null.
		String name = dbgHwCombo.getText();
		GDBJtagDeviceContribution contrib = GDBServerContributionFactory.getGDBServerContribution(name);

		if (contrib != null) {
			IGDBJtagDevice device = contrib.getDevice();
			if (device instanceof IMxUGDBServer) {
				return (IMxUGDBServer) device;
			}
		}
		return null;
	}

	// React to the debugHardware changing
	private void debugHardwareChanged(String newProbe) {
		// Listeners are detached while the widgets are rewritten below, so the setText and
		// setSelection calls do not re-enter the handlers; both return paths reattach them.
		disconnectListeners();
		if (savedJtagDevice.equals(newProbe)){
			connectListeners();
			return;
		}

		try {
			ILaunchConfigurationWorkingCopy activeLaunchConfigWorkingCopy = activeLaunchConfig.getWorkingCopy();
			// These three attributes are cleared and the removal saved before the new server runs
			// setDefaults and initializeFrom on the working copy, so the previous probe's values
			// for them are not carried over.
			activeLaunchConfigWorkingCopy.removeAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_wait_for_sync");
			activeLaunchConfigWorkingCopy.removeAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_live_expr");
			activeLaunchConfigWorkingCopy.removeAttribute("com.st.stm32cube.ide.mcu.debug.launch.verify_flash_download");
			activeLaunchConfigWorkingCopy.doSave();
			getCurrentServer().setDefaults(activeLaunchConfigWorkingCopy);
			getCurrentServer().initializeFrom(activeLaunchConfigWorkingCopy);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		showDebugHardwareGUI();

		// The address is picked from the radio state as it was before the probe change, because
		// the radios are reset from the new server's auto-start default only afterwards.
		if (remoteConnectBtn.getSelection()) {
			ipAddress.setText(getCurrentServer().getDefaultIpAddress());
			ipAddress.setEnabled(true);
		} else {
			ipAddress.setEnabled(false);
			ipAddress.setText("localhost"); //$NON-NLS-1$
		}
		portNumber.setText(getCurrentServer().getDefaultPortNumber());
		// Show or hide some of the controls because we have changed
		// the debug hardware
		boolean startServerAttr = getCurrentServer().getAutoStartDefault();
		if (startServerAttr) {
			autoStartServerBtn.setSelection(true);
			remoteConnectBtn.setSelection(false);
		} else {
			autoStartServerBtn.setSelection(false);
			remoteConnectBtn.setSelection(true);
		}
		// Listeners are still detached at this point, so this explicit update is what tells the
		// dialog that the configuration changed.
		updateLaunchConfigurationDialog();
		connectListeners();
	}

	/**
	 * While false, updateLaunchConfigurationDialog below does nothing, including the calls made by
	 * this tab's own listeners.
	 */
	public void setPerformPageUpdate( boolean enableUpdate) {
		fPerformPageUpdate = enableUpdate;
	}

	@Override
	public void updateLaunchConfigurationDialog() {
		if( fPerformPageUpdate) {
			super.updateLaunchConfigurationDialog();
		}
	}

	// React to the state of the the Auto Start Server button changing
	private void startServerChanged() {
		getCurrentServer().connectionModeChanged(autoStartServerBtn.getSelection());

		// In remote mode the address comes from ip_address_local, which performApply stores only
		// while the field is enabled, so it holds the last remote address entered. Local mode pins
		// the field to localhost and disables it.
		if (!autoStartServerBtn.getSelection()) {
			String ipAddressAttr = getCurrentServer().getDefaultIpAddress();
			try {
				ipAddressAttr = activeLaunchConfig.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.ip_address_local",
						getCurrentServer().getDefaultIpAddress());
			} catch (CoreException e) {
				// A read failure is logged and the server's default address is kept.
				Activator.getDefault().getLog().log(e.getStatus());
			}
			ipAddress.setText(ipAddressAttr);
			ipAddress.setEnabled(true);
		} else {
			ipAddress.setEnabled(false);
			ipAddress.setText("localhost"); //$NON-NLS-1$
		}
	}

	// Need to get the devices to save their settings on a change of tab
	// not only when we do another setting change
	public void subPageChanged(){
		updateLaunchConfigurationDialog();
	}

	// With more than one CPU, only the OpenOCD server is offered
	private void updateDbgHwCombo(ILaunchConfiguration configuration) {
		int nbCpusFromConfig = fTabHelper.getNbCpusFromConfig(configuration);

		if (nbCpusFromConfig > 1) {
			for (String item : dbgHwCombo.getItems()) {
				// Items are removed while looping over getItems(), which returns a copy, so
				// removals do not disturb the loop. Example: with two CPUs, only the entry named
				// ST-LINK (OpenOCD) remains.
				if (!item.equals("ST-LINK (OpenOCD)")) {
					dbgHwCombo.remove(item);
				}
			}
		} else {
			List<GDBJtagDeviceContribution> contributions = GDBServerContributionFactory.getGDBServerContributions();
			for (int i = 0; i < contributions.size(); i++) {
				// With one CPU, each missing name is reinserted at its index in the contribution
				// list.
				if (dbgHwCombo.indexOf(contributions.get(i).getDeviceName()) < 0) {
					dbgHwCombo.add(contributions.get(i).getDeviceName(), i);
				}
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Initialize the tab settings
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		activeLaunchConfig = configuration;
		// Runs before the saved probe is looked up, so a multi-CPU configuration can only match
		// the OpenOCD entry.
		updateDbgHwCombo(configuration);

		try {
			// Go through the list of servers and select in the GUI the one
			// that was used previously, then once that is found, show its
			// controls

			disconnectListeners();
			savedJtagDevice = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", EMPTY_STRING);
			// If the saved name is not in the combo, nothing is selected here and the combo keeps
			// whatever selection it already had.
			for (int i = 0; i < dbgHwCombo.getItemCount(); ++i) {
				if (dbgHwCombo.getItem(i).equals(savedJtagDevice)) {
					dbgHwCombo.select(i);
					showDebugHardwareGUI();
				}
			}
			// A null server ends initialization here, before connectListeners, so the tab's
			// listeners stay detached.
			if (getCurrentServer() == null) {
				return;
			}
			boolean startServerAttr = false;

			// The flag ends up true if any CPU's startServer attribute is true, and each CPU falls
			// back to the server's auto-start default. Example: two CPUs holding false and true
			// give true.
			for (int index = 0; index < fTabHelper.getNbCpusFromConfig(configuration); index++) {
				startServerAttr = startServerAttr || fTabHelper.getAttribute(configuration,
						"com.st.stm32cube.ide.mcu.debug.launch.startServer", index,
						getCurrentServer().getAutoStartDefault());

			}

			// The port falls back to the server's default port string, or to 12345 if that string
			// does not parse.
			int portNumberAttr = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber",
					getInteger(getCurrentServer().getDefaultPortNumber()).orElse(DEFAULT_PORT_NUMBER));

			portNumber.setText(String.valueOf(portNumberAttr));
			// If autoStart is true, the user intends to start
			// the remote gdb server automatically
			// Need to set the correct remote connection and do the displays properly
			if (startServerAttr) {
				autoStartServerBtn.setSelection(true);
				remoteConnectBtn.setSelection(false);
			} else {
				autoStartServerBtn.setSelection(false);
				remoteConnectBtn.setSelection(true);
			}
			// The server reads its own settings first; startServerChanged then reports the
			// connection mode to it and fills the address field.
			getCurrentServer().initializeFrom(configuration);

			startServerChanged();
			connectListeners();
		} catch (CoreException e) {
			Activator.getDefault().getLog().log(e.getStatus());
		}
	}

	/**
	 * On a non-number the failure is logged and an empty Optional is returned, so callers apply
	 * DEFAULT_PORT_NUMBER. Example: "3333" gives 3333, while "abc" or an empty field gives empty.
	 */
	private Optional<Integer> getInteger(String numberString) {
		try {
			return Optional.of(Integer.parseInt(numberString));
		} catch (NumberFormatException e) {
			MCULoggerPlugin.logException(Activator.PLUGIN_ID, e, "Failed to convert number: " + numberString);
			return Optional.empty();
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Create the listeners for the controls
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	private void createListeners() {

		// Each handler only delegates; connectListeners attaches them and disconnectListeners
		// removes them as a set.
		dbgHwComboListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				debugHardwareChanged(dbgHwCombo.getText());
			}
		};

		// Both radio buttons use the same steps, because startServerChanged reads the auto-start
		// button's state directly rather than the event.
		autoStartServerBtnListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				startServerChanged();
				updateLaunchConfigurationDialog();
			}
		};

		remoteConnectBtnListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				startServerChanged();
				updateLaunchConfigurationDialog();
			}
		};

		ipAddressListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		};

		portNumberListener = new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Typed digits pass, and control characters such as backspace and delete are let
				// through so the field can still be edited; any other typed character is rejected.
				e.doit = (Character.isDigit(e.character) || Character.isISOControl(e.character));
			}
		};

		portNumberModifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updateLaunchConfigurationDialog();
			}
		};
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Used prior to doing initialization
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	private void disconnectListeners() {
		dbgHwCombo.removeSelectionListener(dbgHwComboListener);
		autoStartServerBtn.removeSelectionListener(autoStartServerBtnListener);
		remoteConnectBtn.removeSelectionListener(remoteConnectBtnListener);
		ipAddress.removeModifyListener(ipAddressListener);
		portNumber.removeVerifyListener(portNumberListener);
		portNumber.removeModifyListener(portNumberModifyListener);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Used after doing initialization
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	private void connectListeners() {
		dbgHwCombo.addSelectionListener(dbgHwComboListener);
		autoStartServerBtn.addSelectionListener(autoStartServerBtnListener);
		remoteConnectBtn.addSelectionListener(remoteConnectBtnListener);
		ipAddress.addModifyListener(ipAddressListener);
		portNumber.addVerifyListener(portNumberListener);
		portNumber.addModifyListener(portNumberModifyListener);
	}

	// Is the settings that have been specified valid
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {

		// The current server decides validity. An empty Optional becomes null, which clears the
		// tab's error message before the inherited check runs.
		String msg = getCurrentServer().getConfigurationErrorMsg().orElse(null);
		setErrorMessage(msg);
		if (msg != null) {
			return false;
		}
		return super.isValid(launchConfig);
	}

	// Lets the current server act on the apply
	public void doOnApply(ILaunchConfigurationWorkingCopy configuration) {
		// Called by the tab group's performApply for MCU projects.
		getCurrentServer().doOnApply(configuration);
	}

	// throw in the changes without doing a save
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {

		// savedJtagDevice is updated along with the attribute, so selecting this probe again later
		// is treated as unchanged.
		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", getCurrentServer().getDefaultGdbClient());
		savedJtagDevice = dbgHwCombo.getText();
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", savedJtagDevice);
		String ipAddressAttr = ipAddress.getText().trim();
		// The local address attribute is written only while the field is editable, that is in
		// remote mode, so startServerChanged can restore the last remote address. The general
		// ipAddress attribute always gets the field text.
		if (ipAddress.getEnabled()) {
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.ip_address_local", ipAddressAttr);
		}
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", ipAddressAttr);
		boolean serverAlreadyStarted = false;

		// Each CPU gets its own port; only the first one starts the server
		for (int index = 0; index < fTabHelper.getNbCpusFromConfig(configuration); index++) {
			// Example: a port field of 3333 with two CPUs writes 3333 for index 0 and 3334 for
			// index 1; an unparsable field starts from 12345.
			fTabHelper.setAttribute(configuration, "org.eclipse.cdt.debug.gdbjtag.core.portNumber", index,
					getInteger(portNumber.getText().trim()).orElse(DEFAULT_PORT_NUMBER) + index);
			// Only index 0 receives the auto-start button's state; every later CPU gets false.
			if (!serverAlreadyStarted) {
				fTabHelper.setAttribute(configuration, "com.st.stm32cube.ide.mcu.debug.launch.startServer", index,
						autoStartServerBtn.getSelection());

				serverAlreadyStarted = true;
			} else {
				fTabHelper.setAttribute(configuration, "com.st.stm32cube.ide.mcu.debug.launch.startServer", index, false);
			}

		}

		// The server writes its own attributes last, after the shared connection attributes.
		getCurrentServer().performApply(configuration);
	}

	/**
	 * Applies the same rule as updateDbgHwCombo to the contributions: with more than one CPU only
	 * ST-LINK (OpenOCD) is kept, and the list is empty if no contribution has that name.
	 */
	private List<GDBJtagDeviceContribution> getGDBServerContributions(ILaunchConfigurationWorkingCopy configuration) {

		List<GDBJtagDeviceContribution> gdbServerContributions = GDBServerContributionFactory
				.getGDBServerContributions();

		List<GDBJtagDeviceContribution> openOCDServerContribution = new ArrayList<>();
		int nbCpus = fTabHelper.getNbCpusFromConfig(configuration);
		if (nbCpus > 1) {
			for (GDBJtagDeviceContribution contribution : gdbServerContributions) {
				if (contribution.getDeviceName().equals("ST-LINK (OpenOCD)")) {
					openOCDServerContribution.add(contribution);
				}
			}
			return openOCDServerContribution;
		}

		return gdbServerContributions;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {

		// Set some defaults
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.formatVersion", 2);
		configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.useRemoteTarget", true);
		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.UPDATE_THREADLIST_ON_SUSPEND", false);

		// With more than one CPU only the OpenOCD server is offered,
		// otherwise the first contribution is used
		GDBJtagDeviceContribution firstProbe = getGDBServerContributions(configuration).get(0);

		// Read in the device used to debug
		IGDBJtagDevice firstDevice = firstProbe.getDevice();
		if (firstDevice instanceof IMxUGDBServer) {
			IMxUGDBServer firstServer = (IMxUGDBServer) firstDevice;

			// Set the defaults
			configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", firstServer.getDefaultGdbClient());
			configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", firstProbe.getDeviceName());
			// The same default address goes into both address attributes, and the port falls back
			// to 12345 if the server's string does not parse.
			configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", firstServer.getDefaultIpAddress());
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.ip_address_local", firstServer.getDefaultIpAddress());
			configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", getInteger(firstServer.getDefaultPortNumber()).orElse(DEFAULT_PORT_NUMBER));
			configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.startServer", firstServer.getAutoStartDefault());
			// Make sure all the defaults are available so we do not
			// get null references
			firstServer.setDefaults(configuration);
		} else {
			MCULoggerPlugin.logErrorMessage(Activator.PLUGIN_ID, "Wrong type for the contribution");
		}
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Returns the port number shown in the dialog
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	public String getPortNumber() {
		// Returns the raw field text, neither parsed nor trimmed, so it may be empty.
		return portNumber.getText();
	}

	/**
	 * These three overrides only call the inherited methods, re-declaring them as public.
	 */
	@Override
	public void scheduleUpdateJob() {
		super.scheduleUpdateJob();
	}

	@Override
	public Shell getShell() {
		return super.getShell();
	}

	@Override
	public void setControl(Control control) {
		super.setControl(control);
	}

	/**
	 * Sets the scrolled area's minimum to the tab's preferred size, so scrollbars appear once the
	 * dialog is smaller than the content; showDebugHardwareGUI calls it after each panel switch.
	 */
	public void resizeScrolledComposite() {
		fScrolledComposite.setMinSize(fDebuggerTabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
}
