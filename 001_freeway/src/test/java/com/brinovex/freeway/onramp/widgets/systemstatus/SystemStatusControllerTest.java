/*
 * Feeds FreewayStatus and ConnectionMessage messages to SystemStatusController through the
 * recording controller. It checks which playback files the controller keeps and what a server's
 * tab shows. Statuses are compared only with earlier ones from the same server: another server's
 * status is never rejected as older, while a same-server status made earlier is dropped until a
 * reconnect. The controller starts once for the class on the Swing thread, and the main frame is
 * created first only when none exists. Each message is followed by a Swing flush so assertions see
 * its effect.
 */
package com.brinovex.freeway.onramp.widgets.systemstatus;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.FreewayStatus;
import com.brinovex.freeway.clientserver.messages.GetServerListRequest;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.exchange.PlaybackStatus;
import com.brinovex.freeway.onramp.ConnectionMessage;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.awt.Container;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class SystemStatusControllerTest {
	private static RecordingOnRampController client;

	@BeforeClass
	public static void start() throws Exception {
		client = RecordingOnRampController.get();
		onSwing(new Runnable() {
			public void run() {
				if (LayoutController.getMainFrame() == null) {
					LayoutController.init();
				}
				SystemStatusController.getSingleton().start();
			}
		});
	}

	/**
	 * Each status has the single metric jobs and a LIVE playback status whose only file is the one
	 * given, so getPlaybackFiles shows which status was accepted last.
	 */
	private static FreewayStatus status(String server, String file, int jobs) {
		Map<String, Object> metrics = new LinkedHashMap<String, Object>();
		metrics.put("jobs", jobs);
		return new FreewayStatus(server, metrics, new PlaybackStatus(PlaybackStatus.Mode.LIVE, PlaybackStatus.Speed.NORMAL, null, new String[] { file }, 0, 0));
	}

	private static void receive(Message message) throws Exception {
		client.publish(message);
		// The flush lets the controller's Swing work run before the test reads its state.
		flushSwing();
	}

	@Test
	public void eachServerIsComparedWithItsOwnTimestamps() throws Exception {
		// B's status is made first, so its nanoTime is lower, as when B's clock started later.
		FreewayStatus fromB = status("B", "b.dat", 1);
		FreewayStatus fromA = status("A", "a.dat", 1);
		receive(fromA);
		// B arrives after A although it was made before it. Only B's own earlier statuses count,
		// so B is accepted and b.dat wins.
		receive(fromB);
		assertArrayEquals(new String[] { "b.dat" }, SystemStatusController.getSingleton().getPlaybackFiles());
	}

	@Test
	public void anOlderStatusOfTheSameServerIsDroppedUntilAReconnect() throws Exception {
		FreewayStatus older = status("C", "old.dat", 1);
		FreewayStatus newer = status("C", "new.dat", 2);
		receive(newer);
		// Older was made before newer by the same server C, so it is dropped and new.dat stays.
		receive(older);
		assertArrayEquals(new String[] { "new.dat" }, SystemStatusController.getSingleton().getPlaybackFiles());
		// After a reconnect the older status is accepted again. The reconnect must also send a
		// GetServerListRequest, which is checked below.
		receive(new ConnectionMessage(true, ConnectionMessage.Reason.CONNECTED));
		receive(older);
		assertArrayEquals(new String[] { "old.dat" }, SystemStatusController.getSingleton().getPlaybackFiles());
		assertNotNull(client.lastSent(GetServerListRequest.class));
	}

	@Test
	public void theServersTabShowsItsLatestFigures() throws Exception {
		receive(status("E", "e.dat", 1));
		receive(status("E", "e.dat", 7));
		JTabbedPane tabs = tabsOf("E");
		assertNotNull(tabs);
		// Two statuses from E must still give exactly one tab. Its table must show one row with
		// the later jobs value, 7, not 1.
		assertEquals(1, countTabs(tabs, "E"));
		JTable table = find((Container) tabs.getComponentAt(tabs.indexOfTab("E")), JTable.class).get(0);
		assertEquals(1, table.getRowCount());
		assertEquals("jobs", table.getValueAt(0, 0));
		assertEquals(7, table.getValueAt(0, 1));
	}

	/**
	 * Searches the tabbed panes of every open window and returns the first that has a tab titled
	 * with the server, or null when none does.
	 */
	private static JTabbedPane tabsOf(String server) {
		for (Window window : Window.getWindows()) {
			for (JTabbedPane tabs : find(window, JTabbedPane.class)) {
				if (tabs.indexOfTab(server) >= 0) {
					return tabs;
				}
			}
		}
		return null;
	}

	private static int countTabs(JTabbedPane tabs, String title) {
		int n = 0;
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (title.equals(tabs.getTitleAt(i))) {
				n++;
			}
		}
		return n;
	}
}
