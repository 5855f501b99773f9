/*
 * Builds the startup form of one CPU and binds each checkbox, radio button and text field to a
 * launch attribute. The attribute name is the common prefix plus the control's attribute name,
 * stored for this CPU's index through TabHelper. The helpers button and text register each control
 * in the maps as they create it, so loading, saving, enabling and validation all walk those maps
 * instead of naming controls. Each change recomputes which controls are enabled from their guard
 * buttons, then asks the Startup tab to refresh. isValid reports the first required field that is
 * enabled but blank.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupCpuTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.TabHelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The startup settings of one CPU: what is loaded, where it stops and the commands sent to GDB.
 * They are the attributes that {@link MCUStartupTab#doSetDefaults} writes, for the CPU's index.
 */
public class MCUStartupCpuTab implements IMxUStartupCpuTab {

	/**
	 * With this prefix, attribute "loadImage" of CPU 1 is stored by TabHelper as
	 * "org.eclipse.cdt.debug.gdbjtag.core.loadImage_multicpu_1".
	 */
	private static final String PREFIX = "org.eclipse.cdt.debug.gdbjtag.core.";

	private final IMxUStartupTab fStartupTab;
	private final int fIndex;
	private final Composite fComposite;
	private final TabHelper fTabHelper = new TabHelper();

	// The controls of each attribute, by attribute name
	private final Map<String, Button> fButtons = new LinkedHashMap<>();
	/**
	 * Insertion order is kept, so controls are read, written and checked in the order the
	 * constructor creates them.
	 */
	private final Map<String, Text> fTexts = new LinkedHashMap<>();
	// The options that must all be checked for a control to be enabled
	private final Map<Control, Button[]> fGuards = new LinkedHashMap<>();
	// The values that must be given when they are enabled
	private final Map<Text, String> fRequired = new LinkedHashMap<>();

	/**
	 * The order of these calls sets both the layout and the map order. As a result, isValid checks
	 * the image file, then the symbols file, then the program counter, then the breakpoint.
	 */
	public MCUStartupCpuTab(IMxUStartupTab startupTab, Composite parent, int index) {
		fStartupTab = startupTab;
		fIndex = index;
		fComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(fComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(fComposite);

		text(group("Initialization Commands"), "initCommands", SWT.MULTI | SWT.V_SCROLL);
		Group load = group("Load Image and Symbols");
		// The load checkbox guards both radio buttons and both text fields of its row. The file
		// name field also needs "Use file", so it is enabled only when both are selected.
		loadRow(load, "Load image", "loadImage", "useProjBinaryForImage", "useFileForImage", "imageFileName",
				"imageOffset");
		loadRow(load, "Load symbols", "loadSymbols", "useProjBinaryForSymbols", "useFileForSymbols",
				"symbolsFileName", "symbolsOffset");
		Group run = group("Runtime Options");
		optionRow(run, "Set program counter (hex)", "setPcRegister", "pcRegister");
		optionRow(run, "Set breakpoint at", "setStopAt", "stopAt");
		button(run, "Resume", "setResume", SWT.CHECK);
		text(group("Run Commands"), "runCommands", SWT.MULTI | SWT.V_SCROLL);
	}

	private Group group(String title) {
		Group group = new Group(fComposite, SWT.NONE);
		group.setText(title);
		GridLayoutFactory.swtDefaults().applyTo(group);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
		return group;
	}

	// Radio buttons are exclusive within their parent, so each row has its own composite
	private Composite row(Composite parent, int columns) {
		Composite row = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(columns).applyTo(row);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(row);
		return row;
	}

	/**
	 * A control created with no guards is always enabled, since allMatch on an empty array is
	 * true.
	 */
	private Button button(Composite parent, String label, String attribute, int style, Button... guards) {
		Button button = new Button(parent, style);
		button.setText(label);
		button.addListener(SWT.Selection, e -> changed());
		fButtons.put(attribute, button);
		fGuards.put(button, guards);
		return button;
	}

	private Text text(Composite parent, String attribute, int style, Button... guards) {
		Text text = new Text(parent, style | SWT.BORDER);
		// Multi-line fields get a 50-pixel height hint; single-line fields keep the default
		// height. The width hint of 100 is the preferred width, and grab lets the field widen
		// beyond it.
		int height = (style & SWT.MULTI) != 0 ? 50 : SWT.DEFAULT;
		GridDataFactory.fillDefaults().grab(true, false).hint(100, height).applyTo(text);
		text.addModifyListener(e -> changed());
		fTexts.put(attribute, text);
		fGuards.put(text, guards);
		return text;
	}

	private void loadRow(Composite parent, String label, String load, String useProjectBinary, String useFile,
			String fileName, String offset) {
		Composite row = row(parent, 6);
		Button loadButton = button(row, label, load, SWT.CHECK);
		button(row, "Use project binary", useProjectBinary, SWT.RADIO, loadButton);
		Button useFileButton = button(row, "Use file", useFile, SWT.RADIO, loadButton);
		// The file name is required only while its field is enabled. The message is built from the
		// row label, for example "Load image: no file given".
		fRequired.put(text(row, fileName, SWT.SINGLE, loadButton, useFileButton), label + ": no file given");
		new Label(row, SWT.NONE).setText("Offset (hex)");
		text(row, offset, SWT.SINGLE, loadButton);
	}

	private void optionRow(Composite parent, String label, String option, String value) {
		Composite row = row(parent, 2);
		Button optionButton = button(row, label, option, SWT.CHECK);
		fRequired.put(text(row, value, SWT.SINGLE, optionButton), label + ": no value given");
	}

	/**
	 * Enabled states are updated before the tab is notified, so a validation triggered by that
	 * notification sees the new states through getEnabled.
	 */
	private void changed() {
		for (Entry<Control, Button[]> entry : fGuards.entrySet()) {
			entry.getKey().setEnabled(Arrays.stream(entry.getValue()).allMatch(Button::getSelection));
		}
		fStartupTab.updateLaunchConfigurationDialog();
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		// Missing attributes read as false and "", so a CPU index with no saved values starts with
		// every box unchecked and every field empty.
		fButtons.forEach((name, button) -> button.setSelection(fTabHelper.getAttribute(config, PREFIX + name, fIndex, false)));
		fTexts.forEach((name, text) -> text.setText(fTabHelper.getAttribute(config, PREFIX + name, fIndex, "")));
		// Button.setSelection sends no selection event, so this call is needed to apply the guards
		// to the loaded selections.
		changed();
	}

	@Override
	public Composite getComposite() {
		return fComposite;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Every control is saved, disabled ones included. A value hidden by an unchecked option is
		// therefore kept for when the option is checked again.
		fButtons.forEach((name, button) -> fTabHelper.setAttribute(config, PREFIX + name, fIndex, button.getSelection()));
		fTexts.forEach((name, text) -> fTabHelper.setAttribute(config, PREFIX + name, fIndex, text.getText().trim()));
	}

	@Override
	public boolean isValid(ILaunchConfiguration config) {
		// Only the first missing value is reported. Blank fields that are disabled are ignored.
		Optional<String> missing = fRequired.entrySet().stream()
				.filter(e -> e.getKey().getEnabled() && e.getKey().getText().trim().isEmpty()).map(Entry::getValue).findFirst();
		missing.ifPresent(fStartupTab::setErrorMessage);
		return missing.isEmpty();
	}
}
