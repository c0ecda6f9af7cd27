/*
 * Clicks Upload in the Jobs view, picks a file in the chooser that opens, and reads the notifier's
 * list until a notice appears. The view is started and a connected ConnectionMessage is published
 * first. The click runs through invokeLater, so the test thread stays free to answer the dialog
 * the click opens. A polling loop then approves the file in any showing dialog's chooser and reads
 * the notifier list, for at most ten seconds.
 */
package com.brinovex.freeway.onramp.widgets.joblist;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.messages.NotifyMessage;
import com.brinovex.freeway.onramp.ConnectionMessage;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.notifier.NotifierDialog;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Upload in the Jobs view, with the files chosen in its file dialog.
 */
public class UploadJobTest {

	@Test
	public void aFailedUploadIsShownToTheUser() throws Exception {
		RecordingOnRampController client = RecordingOnRampController.get();
		onSwing(new Runnable() {
			public void run() {
				LayoutController.init();
				JobListController.getSingleton().start();
			}
		});
		// Puts the client in the connected state before Upload is clicked.
		client.publish(new ConnectionMessage(true, ConnectionMessage.Reason.CONNECTED));
		flushSwing();
		// An inner class is refused: it goes with its outer class.
		final File inner = new File(Files.createTempDirectory("upload").toFile(), "Example$1.class");
		Files.write(inner.toPath(), new byte[] { 1 });
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (JButton button : find(LayoutController.getMainFrame().getContentPane(), JButton.class))
					if ("Upload".equals(button.getText()))
						button.doClick();
			}
		});
		final String[] notice = new String[1];
		long end = System.currentTimeMillis() + 10000;
		// Every 100 ms until a notice is read or ten seconds pass; each pass approves the file in
		// any chooser then showing.
		while (notice[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			onSwing(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing())
							for (JFileChooser chooser : find((JDialog) w, JFileChooser.class)) {
								chooser.setSelectedFiles(new File[] { inner });
								chooser.approveSelection();
							}
					// The notifier dialog's first JList holds the notices.
					ListModel model = find(NotifierDialog.getInstance(), JList.class).get(0).getModel();
					for (int i = 0; i < model.getSize(); i++)
						notice[0] = ((NotifyMessage) model.getElementAt(i)).text;
				}
			});
		}
		assertEquals("unable to upload file do not upload an inner class directly", notice[0]);
	}
}
