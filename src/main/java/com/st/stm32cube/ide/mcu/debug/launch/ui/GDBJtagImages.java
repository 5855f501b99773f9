package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The images of the launch tabs, each loaded once from the resource beside this class.
 */
public class GDBJtagImages {

	private static Image debuggerTabImage;

	private GDBJtagImages() {
	}

	public static Image getDebuggerTabImage() {
		if (debuggerTabImage == null) {
			debuggerTabImage = ImageDescriptor.createFromFile(GDBJtagImages.class, "debugger_tab.png").createImage();
		}
		return debuggerTabImage;
	}
}
