/*
 * Delivers NotifyMessages and LoadJobResponses through the client controller, then checks the
 * notifier popup's list, whether the popup shows, and the Notifications dockable. The class setup
 * creates the controller and main frame only if they are missing, then starts the notifier.
 * deliver publishes and then waits through three empty Swing tasks. listed, popupShowing and
 * hidePopup read or change the popup on the Swing thread. The tests share one popup list, so they
 * look for their own message with contains rather than by counting.
 */
package com.brinovex.freeway.onramp.widgets.notifier;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.find;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.IContainer.NotifyLevel;
import com.brinovex.freeway.clientserver.messages.LoadJobResponse;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.messages.NotifyMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.flexdock.docking.DockingManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Notifications pushed by the servers, as the started notifier routes them: by user to the popup,
 * by level to a beep or the popup.
 */
public class NotifierTest {

	@BeforeClass
	public static void start() throws Exception {
		if (ClientController.getController() == null) {
			new OnRampController();
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (LayoutController.getMainFrame() == null) {
					LayoutController.init();
				}
				NotifierController.getSingleton().start();
			}
		});
	}

	@Test
	public void aNoticeForTheCurrentUserIsShown() throws Exception {
		// Addressed to the current user at NORMAL level, so it must be listed.
		NotifyMessage m = new NotifyMessage("Example.1", ClientController.getController().getCurrentUser(), "for me", NotifyLevel.NORMAL);
		deliver(m);
		assertTrue(listed().contains(m));
	}

	@Test
	public void aNoticeForAnotherUserIsDropped() throws Exception {
		// The "-other" suffix gives a different user; even at ERROR level the notice must not be
		// listed.
		NotifyMessage m = new NotifyMessage("Example.1", ClientController.getController().getCurrentUser() + "-other", "not for me", NotifyLevel.ERROR);
		deliver(m);
		assertFalse(listed().contains(m));
	}

	@Test
	public void aNoticeForNoUserIsShownToAll() throws Exception {
		// No user given, so every user is expected to see it.
		NotifyMessage m = new NotifyMessage("Example.1", "for all", NotifyLevel.WARNING);
		deliver(m);
		assertTrue(listed().contains(m));
	}

	@Test
	public void aBeepIsListedButDoesNotPopUp() throws Exception {
		// Hidden first, so the check below reflects only what this test's notices do.
		hidePopup();
		NotifyMessage beep = new NotifyMessage("Example.1", "beep", NotifyLevel.BEEP);
		deliver(beep);
		assertTrue(listed().contains(beep));
		// A BEEP is listed but leaves the popup hidden, while the NORMAL notice after it shows the
		// popup.
		assertFalse(popupShowing());

		deliver(new NotifyMessage("Example.1", "look", NotifyLevel.NORMAL));
		assertTrue(popupShowing());
	}

	@Test
	public void aFailedUploadPopsUpAsAnError() throws Exception {
		hidePopup();
		// A FAILED upload becomes a notice with job id "Upload Job Failed", the response text and
		// ERROR level.
		deliver(new LoadJobResponse(LoadJobResponse.Status.FAILED, "Example.java:3: error"));
		// Takes the list's last element as the notice just added.
		NotifyMessage last = listed().get(listed().size() - 1);
		assertEquals("Upload Job Failed", last.jobId);
		assertEquals("Example.java:3: error", last.text);
		assertEquals(NotifyLevel.ERROR, last.level);
		assertTrue(popupShowing());
	}

	@Test
	public void aSuccessfulUploadIsWrittenInTheNotificationsView() throws Exception {
		// An OK upload adds nothing to the popup list and is instead written to the view's text
		// area.
		int before = listed().size();
		deliver(new LoadJobResponse(LoadJobResponse.Status.OK, ""));
		assertEquals(before, listed().size());
		final String[] text = new String[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Container view = (Container) DockingManager.getDockable("Notifications");
				text[0] = find(view, JTextArea.class).get(0).getText();
			}
		});
		assertTrue(text[0].contains("Upload Job Successful"));
	}

	@Test
	public void anErrorDocksTheNotificationsViewAgain() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Undocked first, so the redock done by the failed upload can be seen.
				DockingManager.undock(DockingManager.getDockable("Notifications"));
			}
		});
		deliver(new LoadJobResponse(LoadJobResponse.Status.FAILED, "Example.java:3: error"));
		final boolean[] docked = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				docked[0] = DockingManager.isDocked(DockingManager.getDockable("Notifications"));
			}
		});
		assertTrue(docked[0]);
	}

	@Test
	public void aDoubleClickRemovesTheClickedNotice() throws Exception {
		final NotifyMessage first = new NotifyMessage("Example.1", "first", NotifyLevel.NORMAL);
		NotifyMessage second = new NotifyMessage("Example.1", "second", NotifyLevel.NORMAL);
		deliver(first);
		deliver(second);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JList list = find(NotifierDialog.getInstance(), JList.class).get(0);
				// The cell is found by the first notice's index, wherever it sits in the shared
				// list.
				Rectangle cell = list.getCellBounds(listed(list).indexOf(first), listed(list).indexOf(first));
				// Sends press, release and click with count 1 and then count 2, as a real double
				// click arrives; only the press carries the button-down mask.
				for (int count = 1; count <= 2; count++) {
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
						list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
								cell.x + 5, cell.y + 5, count, false, MouseEvent.BUTTON1));
					}
				}
			}
		});
		assertFalse(listed().contains(first));
		assertTrue(listed().contains(second));
	}

	/**
	 * Delivers the message as a server's push is delivered, and waits for the Swing thread to show
	 * it.
	 */
	private static void deliver(Message m) throws Exception {
		ClientController.getController().publish(m);
		// invokeAndWait returns only after every event queued before it has run. Three rounds let
		// the publish's Swing work, and work that work queues up to three levels deep, finish
		// before the checks.
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
		}
	}

	private static List<NotifyMessage> listed() throws Exception {
		// Filled on the Swing thread and read after invokeAndWait returns.
		final List<NotifyMessage> messages = new ArrayList<NotifyMessage>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				messages.addAll(listed(find(NotifierDialog.getInstance(), JList.class).get(0)));
			}
		});
		return messages;
	}

	/**
	 * Reads every element of the list model in order as a NotifyMessage; callers run it on the
	 * Swing thread.
	 */
	private static List<NotifyMessage> listed(JList list) {
		List<NotifyMessage> messages = new ArrayList<NotifyMessage>();
		ListModel model = list.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			messages.add((NotifyMessage) model.getElementAt(i));
		}
		return messages;
	}

	private static boolean popupShowing() throws Exception {
		final boolean[] showing = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				showing[0] = NotifierDialog.getInstance().isShowing();
			}
		});
		return showing[0];
	}

	private static void hidePopup() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Hides the popup without touching its list.
				NotifierDialog.getInstance().setVisible(false);
			}
		});
	}
}
