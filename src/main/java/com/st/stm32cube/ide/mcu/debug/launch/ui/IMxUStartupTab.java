package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

/**
 * The Startup tab, as its CPU tabs see it.
 */
public interface IMxUStartupTab {

	AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab();

	void resizeScrolledComposite();

	void updateLaunchConfigurationDialog();

	void setErrorMessage(String errorMessage);
}
