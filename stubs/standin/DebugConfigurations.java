/*
 * Stand-in for Eclipse's Debug Configurations dialog, which needs the running Eclipse IDE: it hosts
 * the tabs of GDBJtagLaunchConfigurationTabGroup as that dialog does, and keeps the configuration in a
 * .launch file of Eclipse's form. Eclipse's Source Lookup and Common tabs need the running workbench
 * and are not hosted.
 *
 * Start: DebugConfigurations <file.launch>
 */
package standin;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.oss.ui.DebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.oss.ui.GDBJtagLaunchConfigurationTabGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.internal.util.PrefUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DebugConfigurations implements ILaunchConfigurationDialog {

	private static final Map<Class<?>, String> ELEMENTS = Map.of(String.class, "stringAttribute", Integer.class,
			"intAttribute", Boolean.class, "booleanAttribute");

	private final File file;
	private final Document document;
	private final ILaunchConfigurationWorkingCopy configuration;
	private final List<ILaunchConfigurationTab> tabs = new ArrayList<>();
	private Label message;
	private Button apply;
	private boolean initializing = true;
	private int activeTab;

	private DebugConfigurations(File file) throws Exception {
		this.file = file;
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Map<String, Object> attributes = new HashMap<>();
		if (file.exists()) {
			document = builder.parse(file);
			for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					Element element = (Element) node;
					String value = element.getAttribute("value");
					switch (element.getTagName()) {
					case "stringAttribute":
						attributes.put(element.getAttribute("key"), value);
						break;
					case "intAttribute":
						attributes.put(element.getAttribute("key"), Integer.valueOf(value));
						break;
					case "booleanAttribute":
						attributes.put(element.getAttribute("key"), Boolean.valueOf(value));
						break;
					// Other elements, such as the listAttribute and mapAttribute entries Eclipse
					// writes for list and map values, are not read into the configuration here,
					// unlike Eclipse, which loads them.
					default:
						break;
					}
				}
			}
		} else {
			document = builder.newDocument();
			document.appendChild(document.createElement("launchConfiguration"));
		}
		configuration = LaunchConfigurationStandIn.create(file.getName().replaceFirst("\\.launch$", ""), attributes);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: DebugConfigurations <file.launch>");
			System.exit(2);
		}
		new DebugConfigurations(new File(args[0])).open();
	}

	/** Puts a preference store behind PlatformUI.getPreferenceStore(), as the workbench does. */
	public static void installPreferenceStore() {
		IPreferenceStore preferences = new PreferenceStore();
		PrefUtil.setUICallback(new PrefUtil.ICallback() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return preferences;
			}

			@Override
			public void savePreferences() {
				// kept in memory only
			}
		});
	}

	private void open() {
		Display display = new Display();
		installPreferenceStore();
		Shell shell = new Shell(display);
		shell.setText("Debug Configurations");
		GridLayoutFactory.swtDefaults().applyTo(shell);
		TabFolder folder = new TabFolder(shell, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).hint(700, 500).applyTo(folder);
		message = new Label(shell, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(message);
		apply = new Button(shell, SWT.PUSH);
		apply.setText("Apply");
		apply.addListener(SWT.Selection, e -> apply());

		boolean isNew = !file.exists();
		GDBJtagLaunchConfigurationTabGroup group = new GDBJtagLaunchConfigurationTabGroup();
		group.createTabs(this, getMode());
		for (ILaunchConfigurationTab tab : group.getTabs()) {
			if (tab instanceof SourceLookupTab || tab instanceof CommonTab) {
				continue;
			}
			ScrolledComposite scrolled = new ScrolledComposite(folder, SWT.H_SCROLL | SWT.V_SCROLL);
			scrolled.setExpandHorizontal(true);
			scrolled.setExpandVertical(true);
			tab.setLaunchConfigurationDialog(this);
			tab.createControl(scrolled);
			scrolled.setContent(tab.getControl());
			TabItem item = new TabItem(folder, SWT.NONE);
			item.setText(tab.getName());
			item.setImage(tab.getImage());
			item.setControl(scrolled);
			if (isNew) {
				tab.setDefaults(configuration);
			}
			tab.initializeFrom(configuration);
			tabs.add(tab);
		}
		folder.addListener(SWT.Selection, e -> {
			tabs.get(activeTab).deactivated(configuration);
			activeTab = folder.getSelectionIndex();
			tabs.get(activeTab).activated(configuration);
			// a tab may rebuild its controls when activated: show them
			((Composite) folder.getItem(activeTab).getControl()).layout(true, true);
		});
		initializing = false;
		updateButtons();
		updateMessage();
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	// As the tab group's apply, less the two workbench tabs; then the file is saved
	private void apply() {
		if (MCUDebugPlugin.isMCUProject(configuration)) {
			tabs.stream().filter(DebuggerTab.class::isInstance).forEach(t -> ((DebuggerTab) t).doOnApply(configuration));
		}
		tabs.forEach(tab -> tab.performApply(configuration));
		Element root = document.getDocumentElement();
		Node node = root.getFirstChild();
		while (node != null) {
			Node next = node.getNextSibling();
			if (!(node instanceof Element) || ELEMENTS.containsValue(((Element) node).getTagName())) {
				root.removeChild(node);
			}
			node = next;
		}
		try {
			configuration.getAttributes().forEach((key, value) -> {
				Element element = document.createElement(ELEMENTS.get(value.getClass()));
				element.setAttribute("key", key);
				element.setAttribute("value", String.valueOf(value));
				root.appendChild(element);
			});
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(file));
			message.setText("Saved " + file);
		} catch (Exception e) {
			message.setText("Failed to save " + file + ": " + e);
		}
	}

	private String firstError() {
		for (ILaunchConfigurationTab tab : tabs) {
			if (!tab.isValid(configuration)) {
				return tab.getErrorMessage();
			}
		}
		return null;
	}

	@Override
	public void updateButtons() {
		if (!initializing) {
			apply.setEnabled(firstError() == null);
		}
	}

	@Override
	public void updateMessage() {
		if (!initializing) {
			String error = firstError();
			message.setText(error == null ? "" : error);
		}
	}

	@Override
	public String getMode() {
		// This stub always reports "debug", unlike Eclipse's dialog, which reports the mode it was
		// opened in.
		return "debug";
	}

	@Override
	public ILaunchConfigurationTab[] getTabs() {
		return tabs.toArray(new ILaunchConfigurationTab[0]);
	}

	@Override
	public ILaunchConfigurationTab getActiveTab() {
		return tabs.get(activeTab);
	}

	@Override
	public void setActiveTab(ILaunchConfigurationTab tab) {
		// Selecting a tab from code throws here, unlike Eclipse's dialog, which switches to that
		// tab.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setActiveTab(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setName(String name) {
		// Eclipse's dialog sets the configuration name; this stub throws instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public String generateName(String name) {
		// Eclipse returns a configuration name, based on the given one, that no other
		// configuration uses; this stub throws instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) {
		// Eclipse runs the runnable with a progress indicator; this stub throws instead.
		throw new UnsupportedOperationException();
	}
}
