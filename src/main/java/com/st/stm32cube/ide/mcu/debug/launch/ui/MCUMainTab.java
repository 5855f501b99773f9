/*
 * Base of the Main tab. Subclasses build the application row in createExeFileGroup and must create
 * fProgText there, because initializeFrom, performApply, isValid and both pickers use it.
 * initializeFrom also remembers the project folder, which the search picker walks for .elf files;
 * the browse picker accepts an .elf file from anywhere. This tab writes back only the program name
 * and only reads the project attribute.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.Activator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * The Main tab: the C/C++ application (an .elf file) of the project to debug.
 */
public abstract class MCUMainTab extends AbstractLaunchConfigurationTab {

	protected static final String PROGRAM_NAME = "org.eclipse.cdt.launch.PROGRAM_NAME";
	protected static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR";

	protected Label fProgLabel;
	protected Text fProgText;
	/**
	 * This is the project folder from the last initializeFrom. It is empty before that call or
	 * when the configuration has none, and in either case the search reports that there is no
	 * folder.
	 */
	private String fProject = "";

	/**
	 * @param flags the options of the tab; none is defined yet
	 */
	protected MCUMainTab(int flags) {
		super();
	}

	/** Builds the row of the C/C++ application. */
	protected abstract void createExeFileGroup(Composite parent, int colSpan);

	@Override
	public String getName() {
		return "Main";
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(comp);
		setControl(comp);
		// A colSpan of 1 matches the single-column grid that swtDefaults gives comp.
		createExeFileGroup(comp, 1);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// The application is chosen by the user: there is no default
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			fProject = config.getAttribute(PROJECT_ATTR, "");
			// If reading the project throws, this line is skipped as well, and the field keeps its
			// previous text.
			fProgText.setText(config.getAttribute(PROGRAM_NAME, ""));
		} catch (CoreException e) {
			Activator.getDefault().getLog().log(e.getStatus());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		config.setAttribute(PROGRAM_NAME, fProgText.getText().trim());
	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		// Clears any earlier message, so a valid configuration shows no error.
		setErrorMessage(null);
		if (fProgText.getText().trim().isEmpty()) {
			setErrorMessage("C/C++ Application not specified");
			return false;
		}
		return true;
	}

	/** Lets the user pick one of the .elf files of the project. */
	protected void handleSearchButtonSelected() {
		Path project = Paths.get(fProject);
		// Paths.get("") is the working directory, which isDirectory accepts. The isEmpty test is
		// what stops a blank project from searching it.
		if (fProject.isEmpty() || !Files.isDirectory(project)) {
			MessageDialog.openError(getShell(), "Program Selection", "No project folder to search");
			return;
		}
		// walk descends into subfolders at any depth and holds directory handles, so the stream
		// must be closed.
		try (Stream<Path> files = Files.walk(project)) {
			ListDialog dialog = new ListDialog(getShell());
			dialog.setTitle("Program Selection");
			dialog.setMessage("Choose a program to run:");
			dialog.setContentProvider(ArrayContentProvider.getInstance());
			dialog.setLabelProvider(new LabelProvider());
			// Matches are listed relative to the project and sorted: <project>/Debug/app.elf
			// appears as Debug/app.elf, and that relative path goes into the field. The suffix
			// test is case-sensitive, so a file named APP.ELF is not listed.
			dialog.setInput(files.filter(f -> f.toString().endsWith(".elf"))
					.map(f -> project.relativize(f).toString()).sorted().toArray());
			// Cancelling or confirming with nothing selected leaves the field unchanged.
			if (dialog.open() == Window.OK && dialog.getResult().length > 0) {
				fProgText.setText((String) dialog.getResult()[0]);
			}
		} catch (IOException e) {
			MCULoggerPlugin.logException(Activator.PLUGIN_ID, e, "Failed to search the project");
		}
	}

	/** Lets the user pick an .elf file anywhere. */
	protected void handleBrowseButtonSelected() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] {"*.elf"});
		String path = dialog.open();
		// open returns null when the dialog is cancelled.
		if (path != null) {
			fProgText.setText(path);
		}
	}
}
