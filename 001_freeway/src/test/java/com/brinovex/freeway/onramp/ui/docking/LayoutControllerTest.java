/*
 * Builds the main frame's layout on the Swing thread, with a Jobs view and a Log view docked east
 * at 0.3. It records the split's divider position as a fraction of the split's width, then saves
 * and reloads the settings and checks that the fraction is within 0.02 of the saved one. Skipped
 * unless the settings are in the temporary directory.
 */
package com.brinovex.freeway.onramp.ui.docking;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.junit.Assume;
import org.junit.Test;

/**
 * The main window's layout, saved to the settings file and loaded back.
 */
public class LayoutControllerTest {
	/**
	 * Takes the first JSplitPane that find reaches in the main frame's content; find lists a
	 * parent before its children.
	 */
	private static JSplitPane split() {
		return find(LayoutController.getMainFrame().getContentPane(), JSplitPane.class).get(0);
	}

	@Test
	public void aRestoredSplitKeepsItsSavedProportion() throws Exception {
		RecordingOnRampController.get();
		Assume.assumeTrue(settingsAreTemporary());
		final double[] saved = new double[1];
		onSwing(new Runnable() {
			public void run() {
				LayoutController.init();
				DockingView jobs = new DockingView("Jobs", "Jobs");
				// wider than the window, as the Jobs view is: a split without its divider gives it all
				jobs.setContentPane(new JPanel());
				jobs.getContentPane().setMinimumSize(new Dimension(2000, 100));
				jobs.getContentPane().setPreferredSize(new Dimension(2000, 100));
				LayoutController.dock(jobs);
				jobs.dock(new DockingView("Log", "Log"), "EAST", 0.3f);
				LayoutController.getMainFrame().validate();
				// Kept as a fraction of the width, since a change of width would move the
				// divider's pixel location.
				saved[0] = split().getDividerLocation() / (double) split().getWidth();
			}
		});
		Settings.save();
		Settings.load();
		// Lets the Swing work queued by the load run before the split is read again.
		flushSwing();
		onSwing(new Runnable() {
			public void run() {
				assertEquals(saved[0], split().getDividerLocation() / (double) split().getWidth(), 0.02);
			}
		});
	}
}
