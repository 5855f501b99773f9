/*
 * Builds a launch-configuration Startup tab that holds one startup sub-tab per core and passes
 * initialization, apply and validation on to those sub-tabs. createControl must run first, because
 * it creates the main composite and the sub-tab map. Each initializeFrom call rebuilds the
 * per-core area from the configuration's binary list, then lets every sub-tab read its own values.
 * setDefaults writes the default attributes for each core, adding a "_multicpu_<n>" key suffix for
 * each core after the first. The trailing overrides only call the base class, making those members
 * public to the sub-tabs, which are given this tab.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupCpuTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.TabHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;

public class MCUStartupTab extends AbstractLaunchConfigurationTab implements IMxUStartupTab {

	private static final String TAB_NAME = "Startup"; //$NON-NLS-1$
	private static final String TAB_ID = "org.eclipse.cdt.debug.gdbjtag.ui.startuptab";
	
	public static final String DEFAULT_STOP_AT = "main";
	public static final boolean DEFAULT_SET_STOP_AT = true;
	public static final boolean DEFAULT_SET_RESUME = true;
	
	protected Composite fMainComp;
	protected Composite fTabComp;
	/**
	 * Sub-tabs keyed by their display name, which is the binary name or "Core <i>"; if two cores
	 * get the same name, the later sub-tab replaces the earlier one in the map, so only that one
	 * receives initialize, apply and validate calls.
	 */
	protected Map<String, IMxUStartupCpuTab> fmapCpuTab;

	@Override
	public String getName(){
		return TAB_NAME;
	}

	@Override
	public void createControl(Composite parent) {
		fMainComp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(fMainComp);
		setControl(fMainComp);
		
		// The map is created only here, so initializeFrom, performApply or isValid called before
		// createControl would dereference null.
		fmapCpuTab = new HashMap<String, IMxUStartupCpuTab>();
	}
	

	@Override
	public void initializeFrom(ILaunchConfiguration config){

		// The widgets are rebuilt before the loop so the loop reaches the fresh sub-tabs and not
		// the disposed ones.
		updateWizardFromConfig(config);
		for (Entry<String, IMxUStartupCpuTab> entry : fmapCpuTab.entrySet()) {
			IMxUStartupCpuTab coreTab = entry.getValue();
			if(coreTab != null){
				coreTab.initializeFrom(config);
			}
		}

	}

	/**
	 * Creates the TabComp and sets up one tab per core.
	 * 
	 * @param config
	 *            - The ILaunchConfiguration needed to retrieve the binary
	 *            file names and number of cores.
	 */
	protected void updateWizardFromConfig(ILaunchConfiguration config) {
		// Old sub-tabs are dropped from the map along with their widgets, so no disposed sub-tab
		// is forwarded later calls.
		if (fTabComp != null) {
			fmapCpuTab.clear();
			fTabComp.dispose();
		}
		fTabComp = new Composite(fMainComp, SWT.NONE);

		GridLayout tabLayout = new GridLayout();
		fTabComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Use helper to get binary file names from config.
		TabHelper tabHelper = new TabHelper();
		List<String> binaries = tabHelper.getBinariesFromConfig(config);

		// More than one binary gets a tab folder with one item per core; zero or one binary puts a
		// single sub-tab straight into fTabComp.
		if (binaries.size() > 1) {

			tabLayout.marginHeight = 10;
			CTabFolder tabFolder = new CTabFolder(fTabComp, SWT.NONE);
			IPreferenceStore prefStore = PlatformUI.getPreferenceStore();
			// Tab style follows the workbench preference for traditional-style tabs.
			tabFolder.setSimple(prefStore
					.getBoolean(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS));
			tabFolder.setBorderVisible(true);
			GridData gd = new GridData(GridData.FILL_BOTH);
			gd.horizontalSpan = 2;
			tabFolder.setLayoutData(gd);

			CTabItem firstTabItem = null;

			for (int i = 0; i < binaries.size(); i++) {

				CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);

				String tabName = "Core " + i; //$NON-NLS-1$
				// Take the binary file name if it exists, otherwise default to
				// Core #
				if (binaries.size() > i && binaries.get(i) != null
						&& !binaries.get(i).isEmpty()) {
					tabName = binaries.get(i);
				}

				tabItem.setText(tabName);

				// The sub-tab builds its controls inside the folder, and its composite becomes the
				// content of this item.
				IMxUStartupCpuTab coreTab = createCpuTab(tabFolder, tabName, i);
				tabItem.setControl(coreTab.getComposite());
				if (i == 0) {
					firstTabItem = tabItem;
				}

			}

			if (firstTabItem != null) {
				tabFolder.setSelection(firstTabItem);
			}

		} else {
			
			// With an empty binary list the single sub-tab is still created, named "Core 0".
			String tabName = "Core 0";
			if(!binaries.isEmpty()){
				tabName = binaries.get(0);
			}			
			createCpuTab(fTabComp, tabName, 0);
		}

		// Set the layout for the tab composite
		fTabComp.setLayout(tabLayout);

		// Needs fMainComp's parent to be a ScrolledComposite, so the scroll area can grow to fit
		// the newly built controls.
		resizeScrolledComposite();

	}

	/**
	 * Registers the new sub-tab under tabName and returns it, so the caller can attach its
	 * composite to a tab item.
	 */
	public IMxUStartupCpuTab createCpuTab(Composite parent, String tabName, int index) {
		MCUStartupCpuTab coreTab = new MCUStartupCpuTab(this, parent, index);
		fmapCpuTab.put(tabName, coreTab);
		return coreTab;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {

		for (Entry<String, IMxUStartupCpuTab> entry : fmapCpuTab.entrySet()) {
			IMxUStartupCpuTab coreTab = entry.getValue();
			if(coreTab != null){
				coreTab.performApply(config);
			}
		}	

	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		doSetDefaults(config);
	}

	/**
	 * Core count is the binary count, but at least 1. With two binaries, core 0 writes keys such
	 * as "...loadImage" and core 1 writes "...loadImage_multicpu_1".
	 */
	public void doSetDefaults(ILaunchConfigurationWorkingCopy config){

		TabHelper tabHelper = new TabHelper();
		List<String> binaries = tabHelper.getBinariesFromConfig(config);		
		int nbCpus = binaries.size();
		if(nbCpus == 0){
			nbCpus = 1;
		}
		// Stays empty for index 0, so the first core uses the unsuffixed attribute names.
		String strIndex = "";		
		for (int i = 0; i < nbCpus; i++) {            
			
			if(i > 0){
				strIndex = "_multicpu_" + i;
			}

			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands" + strIndex, ""); //$NON-NLS-1$
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage" + strIndex, true);
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage" + strIndex, true);
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForImage" + strIndex, false);
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName" + strIndex, ""); //$NON-NLS-1$
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset" + strIndex, ""); //$NON-NLS-1$
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadSymbols" + strIndex, true);
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols" + strIndex, true);
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols" + strIndex, false);
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName" + strIndex, ""); //$NON-NLS-1$
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset" + strIndex, ""); //$NON-NLS-1$
			
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setPcRegister" + strIndex, false);
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.pcRegister" + strIndex, ""); //$NON-NLS-1$
			
			// By default each core stops at "main" and resumes.
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt" + strIndex, DEFAULT_SET_STOP_AT); 
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt" + strIndex, DEFAULT_STOP_AT); 
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume" + strIndex, DEFAULT_SET_RESUME); 
			
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.runCommands" + strIndex, ""); //$NON-NLS-1$

		}

	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		if( ! super.isValid(config)){
			return false;
		}
		
		// Messages from an earlier check are cleared so only messages set by the sub-tab in this
		// check remain.
		setErrorMessage(null);
		setWarningMessage(null);
		setMessage(null);
		// Only the first non-null CPU tab decides the result
		for (Entry<String, IMxUStartupCpuTab> entry : fmapCpuTab.entrySet()) {
			// "First" follows HashMap iteration order, which need not match core index order.
			IMxUStartupCpuTab coreTab = entry.getValue();
			if(coreTab != null){
				return coreTab.isValid(config);
			}
		}	
		// Reached only when no sub-tab exists, for example before initializeFrom has built any.
		return true;		 
	}

	@Override
	public String getId() {	
		return TAB_ID;
	}

	@Override
	public AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab() {
		return this;
	}

	@Override
	public void resizeScrolledComposite() {
		((ScrolledComposite)fMainComp.getParent()).setMinSize(fTabComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));		
	}

	/**
	 * These overrides only call the base class; they make its protected members public so sub-tabs
	 * holding this tab can refresh the dialog, create buttons, get the shell and set messages.
	 */
	@Override
	public void updateLaunchConfigurationDialog() {

		super.updateLaunchConfigurationDialog();

	}

	@Override
	public void scheduleUpdateJob() {
		super.scheduleUpdateJob();
	}

	@Override
	public Button createPushButton(Composite parent, String label, Image image) {
		return super.createPushButton(parent, label, image);
	}

	@Override
	public Shell getShell() {
		return super.getShell();
	}

	@Override
	public String getErrorMessage() {
		return super.getErrorMessage();
	}

	@Override
	public void setMessage(String message){
		super.setMessage(message);
	}

	@Override
	public void setErrorMessage(String errorMessage){
		super.setErrorMessage(errorMessage);
	}

	@Override
	public void setWarningMessage(String warningMessage){
		super.setWarningMessage(warningMessage);
	}

	
}
