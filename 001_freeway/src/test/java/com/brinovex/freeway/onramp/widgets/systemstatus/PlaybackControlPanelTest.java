/*
 * Drives PlaybackControlPanel on the Swing thread and checks the SwitchModeRequest messages it
 * sends through the recording controller. A server's status only updates the controls, selecting
 * that server's file, and sends nothing. A later user change sends a request built from that
 * status. Each test gets a fresh panel, but the controller and its sent list are shared by the
 * class, so checks use counts taken before or the last message of a type.
 */
package com.brinovex.freeway.onramp.widgets.systemstatus;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.clientserver.messages.SwitchModeRequest;
import com.brinovex.freeway.exchange.PlaybackStatus;
import com.brinovex.freeway.exchange.PlaybackStatus.Mode;
import com.brinovex.freeway.exchange.PlaybackStatus.Speed;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JToggleButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlaybackControlPanelTest {
	private static RecordingOnRampController client;
	private PlaybackControlPanel panel;

	@BeforeClass
	public static void client() {
		client = RecordingOnRampController.get();
	}

	@Before
	public void panel() throws Exception {
		onSwing(new Runnable() {
			public void run() {
				panel = new PlaybackControlPanel();
			}
		});
	}

	private void update(final String server, final PlaybackStatus status) throws Exception {
		onSwing(new Runnable() {
			public void run() {
				panel.updateStatus(server, status);
			}
		});
	}

	private static PlaybackStatus playing(String file) {
		// The files are listed out of order (c, a, b), so the selected file must come from the
		// status's current file. The 2500 must come back as the request's latency.
		return new PlaybackStatus(Mode.PLAYBACK_PLAYING, Speed.NORMAL, file, new String[] { "c.dat", "a.dat", "b.dat" }, 40, 2500);
	}

	@Test
	public void theServersFileIsSelectedAndALaterChangeSendsIt() throws Exception {
		// The count is taken first because earlier tests have already added to the shared list.
		int before = client.sent.size();
		update("S", playing("b.dat"));
		assertEquals("a server's status sends nothing back", before, client.sent.size());
		assertEquals("b.dat", find(panel, JComboBox.class).get(0).getSelectedItem());

		onSwing(new Runnable() {
			public void run() {
				// Moving the slider is the user change. The request must carry Speed.valueOf(5)
				// and keep the server, mode, file and latency of the last status.
				find(panel, JSlider.class).get(0).setValue(5);
			}
		});
		SwitchModeRequest request = client.lastSent(SwitchModeRequest.class);
		assertEquals("S", request.server);
		assertEquals(Mode.PLAYBACK_PLAYING, request.mode);
		assertEquals(Speed.valueOf(5), request.speed);
		assertEquals("b.dat", request.fileName);
		assertEquals(2500, request.latency);
	}

	@Test
	public void stopSendsStopAndNotAvailableDisablesTheModes() throws Exception {
		update("S", playing("a.dat"));
		onSwing(new Runnable() {
			public void run() {
				button("Stop").doClick();
			}
		});
		assertEquals(Mode.PLAYBACK_STOPPED, client.lastSent(SwitchModeRequest.class).mode);

		// A NOT_AVAILABLE status with no files must disable the mode buttons, checked here on Stop
		// and Live Market Data.
		update("S", new PlaybackStatus(Mode.NOT_AVAILABLE, Speed.NORMAL, null, new String[0], 0, 0));
		assertFalse(button("Stop").isEnabled());
		assertFalse(button("Live Market Data").isEnabled());
	}

	/**
	 * Buttons are found by tooltip text; the test fails with the tooltip named when none matches.
	 */
	private JToggleButton button(String tip) {
		for (JToggleButton button : find(panel, JToggleButton.class)) {
			if (tip.equals(button.getToolTipText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + tip);
	}
}
