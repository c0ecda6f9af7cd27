/*
 * Sets onramp.notifier.nogui to true before the client and the notifier start, sends a notice, and
 * expects its text to be absent from the Notifications view's text area.
 */
package com.brinovex.freeway.onramp.widgets.notifier;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.onramp.ui.docking.LayoutController;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.awt.Container;

import javax.swing.JTextArea;

import org.flexdock.docking.DockingManager;
import org.junit.Test;

/**
 * With -Donramp.notifier.nogui=true, read when the notifier is first used, notices are only logged.
 */
public class NotifierNoGuiTest {

	@Test
	public void aNoticeIsOnlyLogged() throws Exception {
		// Set before the controller and notifier start, and not cleared here, so the setting stays
		// for the rest of the JVM.
		System.setProperty("onramp.notifier.nogui", "true");
		RecordingOnRampController.get();
		onSwing(new Runnable() {
			public void run() {
				LayoutController.init();
				NotifierController.getSingleton().start();
			}
		});
		Notifier.notify("only logged");
		// Lets the Swing thread handle the notice before the view's text is read.
		flushSwing();
		final String[] text = new String[1];
		onSwing(new Runnable() {
			public void run() {
				// The Notifications dockable is cast to a Container to search it for its text
				// area.
				text[0] = find((Container) DockingManager.getDockable("Notifications"), JTextArea.class).get(0).getText();
			}
		});
		assertFalse(text[0].contains("only logged"));
	}
}
