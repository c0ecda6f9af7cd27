/*
 * Tests the widget licence check against RefusingServer, a local socket server that answers each
 * RegisterWidgetRequest the client has sent with a refusing RegisterWidgetResponse. The widgets
 * are registered with the dashboard controller and the client connects to the server. The tests
 * then wait until each widget shows the disabled label, or until the Logon and Logoff counters
 * move. The recording client's sent list is read both by the tests and by the server, which uses
 * it to decide how many refusals to write. Each test removes or cleans up the widgets it made in a
 * finally block.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovex.citylibrary.utilities.ObjectUtils;
import com.brinovex.freeway.clientserver.messages.LoadSettingsResponse;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.clientserver.messages.RegisterWidgetRequest;
import com.brinovex.freeway.clientserver.messages.RegisterWidgetResponse;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.api.AbstractWidget;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.api.signals.Logoff;
import com.brinovex.freeway.onramp.api.signals.Logon;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.flexdock.docking.DockingManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The widget licence check as OnRamp makes it when it connects, against a server that refuses
 * every widget, as the stand-in does.
 */
public class WidgetLicenceTest {

	/**
	 * Shared with RefusingServer, which counts the RegisterWidgetRequests in its sent list.
	 */
	private static RecordingOnRampController client;

	@BeforeClass
	public static void start() throws Exception {
		client = WidgetFixture.start();
	}

	/**
	 * Begins at once, and counts the Logon and Logoff signals.
	 */
	public static class DirectWidget extends AbstractWidget {
		/**
		 * The counters are static and shared by every DirectWidget, so the tests compare them with
		 * values read before connecting instead of with zero.
		 */
		static final AtomicInteger logons = new AtomicInteger();
		static final AtomicInteger logoffs = new AtomicInteger();

		@Override
		public String getDescription() {
			return "direct";
		}

		/**
		 * Returning false lets this widget begin as soon as it is made, without a connection.
		 */
		@Override
		public boolean waitUntilDownloadComplete() {
			return false;
		}

		@Override
		public JComponent begin(IWidgetContainer container, IWidgetConfiguration configuration) {
			super.begin(container, configuration);
			return new JLabel("direct widget");
		}

		public void onSignal(Logon signal) {
			logons.incrementAndGet();
		}

		public void onSignal(Logoff signal) {
			logoffs.incrementAndGet();
		}
	}

	/**
	 * Waits, as widgets do by default, until the client is connected.
	 */
	public static class WaitingWidget extends AbstractWidget {
		/**
		 * Volatile because the flag is set where the widget begins and read by the polling check.
		 */
		static volatile boolean begun;

		@Override
		public String getDescription() {
			return "waiting";
		}

		@Override
		public JComponent begin(IWidgetContainer container, IWidgetConfiguration configuration) {
			super.begin(container, configuration);
			begun = true;
			return new JLabel("waiting widget");
		}
	}

	/**
	 * The exact label text a disabled widget shows, built from the full class name.
	 */
	private static String disabled(Class<?> widget) {
		return "<html><h2>widget disabled, '" + widget.getName() + "' license exceeded!";
	}

	@Test
	public void refusedLicenceLeavesTheWidgetsDisabled() throws Exception {
		final List<DashboardWidget> widgets = new ArrayList<DashboardWidget>();
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				widgets.add(new DashboardWidget(DirectWidget.class.getName()));
				widgets.add(new DashboardWidget(WaitingWidget.class.getName()));
				for (DashboardWidget widget : widgets)
					DashboardController.getSingleton().addDashboardDockable(widget);
			}
		});
		try (RefusingServer server = new RefusingServer()) {
			// Before connecting, the waiting widget has not begun.
			assertTrue(widgets.get(1).isWaiting());
			// The server counted the requests already sent when it was made, and asked keeps that
			// count so that only this test's requests are checked.
			int asked = server.answered;
			client.connect(server.address());
			// the waiting widget begins once connected, before or after the check
			WidgetFixture.await("disabled", new Callable<Boolean>() {
				public Boolean call() {
					return WaitingWidget.begun && disabled(DirectWidget.class).equals(WidgetFixture.shown(widgets.get(0)))
							&& disabled(WaitingWidget.class).equals(WidgetFixture.shown(widgets.get(1)));
				}
			});
			List<String> classnames = new ArrayList<String>();
			for (Message m : client.sent)
				if (m instanceof RegisterWidgetRequest)
					classnames.add(((RegisterWidgetRequest) m).classname);
			// Exactly two new requests, one for each widget; if the count differs, the failure
			// message lists the class names.
			assertEquals(classnames.subList(asked, classnames.size()).toString(), 2, classnames.size() - asked);
			assertTrue(classnames.contains(DirectWidget.class.getName()));
			assertTrue(classnames.contains(WaitingWidget.class.getName()));
		} finally {
			// Disconnecting and removing the widgets in finally keeps them out of the licence
			// checks of later tests.
			client.disconnect();
			RecordingOnRampController.onSwing(new Runnable() {
				public void run() {
					for (DashboardWidget widget : widgets)
						DashboardController.getSingleton().removeDashboardDockable(widget);
				}
			});
		}
	}

	/**
	 * As after Windows menu → Load Default: the widgets that the loaded settings bring back are
	 * checked too.
	 */
	@Test
	public void widgetsBroughtBackByLoadedSettingsAreChecked() throws Exception {
		final DashboardWidget[] told = new DashboardWidget[1];
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				// This widget is never docked. It exists so that a Logon reaches a DirectWidget
				// and moves the counter the test waits on.
				told[0] = new DashboardWidget(DirectWidget.class.getName());
			}
		});
		// Only a configuration goes into the settings, and the client makes the widget when those
		// settings are loaded.
		final DashboardWidget.WidgetConfiguration saved = new DashboardWidget.WidgetConfiguration(DirectWidget.class.getName());
		Settings settings = new Settings();
		settings.dockables.add(saved);
		final int logons = DirectWidget.logons.get();
		try (RefusingServer server = new RefusingServer()) {
			client.connect(server.address());
			// the check made on connecting is over once the widgets are told of the logon
			WidgetFixture.await("logged on", new Callable<Boolean>() {
				public Boolean call() {
					return DirectWidget.logons.get() == logons + 1;
				}
			});
			// A LoadSettingsResponse is handled as a load of saved settings, and the restored
			// widget is then looked up by the saved configuration's persist id.
			client.publish(new LoadSettingsResponse("default", ObjectUtils.toByteArray(settings)));
			WidgetFixture.await("disabled", new Callable<Boolean>() {
				public Boolean call() {
					DashboardWidget restored = (DashboardWidget) DockingManager.getDockable(saved.getPersistId());
					return restored != null && disabled(DirectWidget.class).equals(WidgetFixture.shown(restored));
				}
			});
		} finally {
			client.disconnect();
			RecordingOnRampController.onSwing(new Runnable() {
				public void run() {
					// told was never added to the controller, so it is cleaned up rather than
					// removed.
					told[0].cleanup();
					DashboardWidget restored = (DashboardWidget) DockingManager.getDockable(saved.getPersistId());
					if (restored != null)
						DashboardController.getSingleton().removeDashboardDockable(restored);
				}
			});
		}
	}

	/**
	 * As after "Widgets..." while no server is connected.
	 */
	@Test
	public void noAnswerIsNoLicence() throws Exception {
		final DashboardWidget[] widget = new DashboardWidget[1];
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				widget[0] = new DashboardWidget(DirectWidget.class.getName());
				DashboardController.getSingleton().addDashboardDockable(widget[0]);
				// The check is asked for while no server is connected, so no answer can come.
				DashboardController.getSingleton().checkWidgetLicenses();
			}
		});
		try {
			DashboardFixture.flush();
			// With no answer, the widget ends up disabled just as if its licence had been refused.
			assertEquals(disabled(DirectWidget.class), WidgetFixture.shown(widget[0]));
		} finally {
			RecordingOnRampController.onSwing(new Runnable() {
				public void run() {
					DashboardController.getSingleton().removeDashboardDockable(widget[0]);
				}
			});
		}
	}

	/**
	 * A widget whose class is gone is shown disabled under the class it was added as.
	 */
	@Test
	public void missingWidgetIsShownDisabledUnderItsOwnName() throws Exception {
		final DashboardWidget[] widget = new DashboardWidget[1];
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				// No such class exists, so the widget cannot be made, yet the label below still
				// names the class given.
				widget[0] = new DashboardWidget("gone.GoneWidget");
				DashboardController.getSingleton().addDashboardDockable(widget[0]);
				DashboardController.getSingleton().checkWidgetLicenses();
			}
		});
		try {
			DashboardFixture.flush();
			assertEquals("<html><h2>widget disabled, 'gone.GoneWidget' license exceeded!", WidgetFixture.shown(widget[0]));
		} finally {
			RecordingOnRampController.onSwing(new Runnable() {
				public void run() {
					DashboardController.getSingleton().removeDashboardDockable(widget[0]);
				}
			});
		}
	}

	@Test
	public void widgetsAreToldOfLogonAndLogoff() throws Exception {
		final DashboardWidget[] widget = new DashboardWidget[1];
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				widget[0] = new DashboardWidget(DirectWidget.class.getName());
			}
		});
		// Both counters are read before connecting, so each wait looks for a rise of exactly one.
		final int logons = DirectWidget.logons.get();
		final int logoffs = DirectWidget.logoffs.get();
		try (RefusingServer server = new RefusingServer()) {
			client.connect(server.address());
			WidgetFixture.await("logged on", new Callable<Boolean>() {
				public Boolean call() {
					return DirectWidget.logons.get() == logons + 1;
				}
			});
			// This disconnect inside the try produces the Logoff; the one in finally covers a
			// failed wait.
			client.disconnect();
			WidgetFixture.await("logged off", new Callable<Boolean>() {
				public Boolean call() {
					return DirectWidget.logoffs.get() == logoffs + 1;
				}
			});
		} finally {
			client.disconnect();
			RecordingOnRampController.onSwing(new Runnable() {
				public void run() {
					widget[0].cleanup();
				}
			});
		}
	}

	/**
	 * A server of one connection that answers every RegisterWidgetRequest the client sends with a
	 * refusal. The test's client keeps what it sends, so the requests are read there.
	 */
	private static class RefusingServer implements Closeable, Runnable {
		/**
		 * Port 0 lets the system pick a free port, with a backlog of one, bound to the loopback
		 * address only.
		 */
		private final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		private volatile boolean closed;
		/**
		 * Starts from the requests the client has already sent, so this server never answers
		 * those.
		 */
		volatile int answered = requests();

		RefusingServer() throws IOException {
			// A daemon thread, so a server that is never closed does not keep the JVM running.
			Thread thread = new Thread(this, "refusing server");
			thread.setDaemon(true);
			thread.start();
		}

		String address() {
			return socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
		}

		private static int requests() {
			int n = 0;
			for (Message m : client.sent)
				if (m instanceof RegisterWidgetRequest)
					n++;
			return n;
		}

		public void run() {
			// Only one connection is accepted.
			try (Socket s = socket.accept()) {
				ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
				// The stream header is written at once, because an ObjectInputStream on the other
				// side blocks in its constructor until it reads it.
				out.flush();
				// The client's own messages are read on a second thread so its writes do not
				// stall, while the requests are counted from client.sent.
				drain(s.getInputStream());
				while (!closed) {
					// Every 20 ms, one refusal is written for each request sent since the last
					// pass, until answered catches up with the count.
					for (int asked = requests(); answered < asked; answered++)
						out.writeObject(new RegisterWidgetResponse(false));
					out.flush();
					Thread.sleep(20);
				}
			} catch (IOException | InterruptedException e) {
				// closed
			}
		}

		/**
		 * What the connection sends itself (ListenRequests) is read and dropped.
		 */
		private static void drain(final InputStream in) {
			Thread thread = new Thread("refusing server reader") {
				public void run() {
					byte[] buffer = new byte[4096];
					try {
						// Reads until the end of the stream and drops the bytes.
						while (in.read(buffer) >= 0) {
						}
					} catch (IOException e) {
						// closed
					}
				}
			};
			thread.setDaemon(true);
			thread.start();
		}

		public void close() throws IOException {
			// closed is set before the socket is closed, so the loop stops at its next check.
			closed = true;
			socket.close();
		}
	}
}
