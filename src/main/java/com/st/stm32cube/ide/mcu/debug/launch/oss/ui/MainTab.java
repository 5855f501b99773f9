/*
 * Replaces the base main tab's executable group with a three-column block: a label row, then the
 * program path field with Search and Browse buttons. Each text edit and each button click
 * refreshes the launch dialog.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.ide.mcu.debug.launch.ui.MCUMainTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

public class MainTab extends MCUMainTab {

	public MainTab(int flags) {
		super(flags);
	}

	@Override
	protected void createExeFileGroup(Composite parent, int colSpan) {
		Composite CApplicationComposite = new Composite(parent, SWT.NONE);
		// Three columns hold the path text, the Search button and the Browse button.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(CApplicationComposite);
		GridDataFactory.fillDefaults().applyTo(CApplicationComposite);
		
		// C application
		fProgLabel = new Label(CApplicationComposite, SWT.NONE);
		fProgLabel.setText(Messages.MainTab_C_Application);
		GridData gd = new GridData();
		// The label spans every column (3 here), so it sits on its own row above the field.
		gd.horizontalSpan = getNumColumns(CApplicationComposite);
		fProgLabel.setLayoutData(gd);

		fProgText = new Text(CApplicationComposite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fProgText.setLayoutData(gd);
		
		fProgText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent evt) {
				// Runs on every keystroke, so the dialog's validation and buttons follow the typed
				// path.
				updateLaunchConfigurationDialog();
			}
		});

		// Search button
		Button appSearchButton = createPushButton(CApplicationComposite, Messages.MainTab_Search, null);

		appSearchButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				// The dialog is refreshed after the handler, so it reflects whatever the handler
				// put into the field.
				handleSearchButtonSelected();
				updateLaunchConfigurationDialog();
			}
		});

		Button appBrowseButton = createPushButton(CApplicationComposite, Messages.MainTab_Browse, null);

		appBrowseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				handleBrowseButtonSelected();
				updateLaunchConfigurationDialog();
			}
		});
	}

	/**
	 * Returns the parent's GridLayout column count, or 3 when the layout is not a GridLayout.
	 */
	private int getNumColumns(Composite parent){
		int numColumns = 3;
		Layout layout = parent.getLayout();
		if (layout instanceof GridLayout) {
			GridLayout gl = (GridLayout) layout;
			numColumns = gl.numColumns;
		}
		return numColumns;
	}
}
