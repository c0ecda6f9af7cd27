package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.widgets.custom.IWidgetController;

import javax.swing.JOptionPane;

/**
 * Tells the user that the widget jars changed and offers to reload the widgets. Called on the Swing
 * thread after each jar downloaded or removed: while the question is open, later calls show nothing.
 */
public class WidgetUpdatesDialog {

	private static boolean showing;

	public static void maybeShow(IWidgetController controller) {
		if (showing)
			return;
		showing = true;
		try {
			int choice = JOptionPane.showConfirmDialog(FrameRegistry.getActiveWindow(),
					"The widgets were updated on the server. Reload the widgets now?",
					"Widget Updates", JOptionPane.YES_NO_OPTION);
			if (choice == JOptionPane.YES_OPTION)
				controller.updateWidgets();
		} finally {
			showing = false;
		}
	}
}
