/*
 * Checks that cancelling ConfigurePanelDialog discards an edit. Everything runs on the Swing
 * thread: a probe entry is added to a new panel, its description cell is changed through the
 * dialog's table model, and Cancel is pressed. The dialog must then report not OK and the entry
 * must keep its original description.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertEquals;

import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.dashboard.DashboardPanel.DashboardEntry;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialog that edits a dashboard panel's entries.
 */
public class ConfigurePanelDialogTest {

	@BeforeClass
	public static void start() throws Exception {
		DashboardFixture.start();
	}

	@Test
	public void cancelLeavesTheEditedEntryAsItWas() throws Exception {
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				DashboardPanel panel = (DashboardPanel) DashboardFixture.add(DashboardPanel.class);
				DashboardEntry entry = new DashboardEntry();
				entry.type = DashboardEntry.EntryType.PROBE;
				entry.name = "p5!Example.1:ticks";
				entry.description = "Ticks";
				panel.config().entries.add(entry);

				ConfigurePanelDialog dialog = new ConfigurePanelDialog(panel);
				// Column 2 of row 0 is edited here, and the assertion on description checks that
				// this change did not reach the entry.
				DashboardFixture.find(dialog.getContentPane(), JTable.class).getModel().setValueAt("Renamed", 0, 2);
				// Clicks every button whose text is Cancel.
				for (JButton b : RecordingOnRampController.find(dialog.getContentPane(), JButton.class))
					if ("Cancel".equals(b.getText()))
						b.doClick();

				assertEquals(false, dialog.isOK());
				assertEquals("Ticks", panel.config().entries.get(0).description);
				panel.cleanup();
			}
		});
	}
}
