/*
 * Exercises three paths a WidgetSignal takes on the dashboard: a job's signal pushed as a
 * WidgetSignalMessage, a widget's signal sent to the jobs as a SendSignalRequest, and a widget's
 * signal sent to the other widgets. Before the tests, the Said and Listener sources are compiled
 * into a jar in the widgets directory. The dashboard is then told to update its widgets, so
 * jarsignals classes load through its widget class loader. Each test gets a fresh listener and
 * Talker built on the Swing thread, and both are cleaned up after it.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brinovex.citylibrary.utilities.ObjectUtils;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.UserSignal;
import com.brinovex.freeway.clientserver.messages.SendSignalRequest;
import com.brinovex.freeway.clientserver.messages.WidgetSignalMessage;
import com.brinovex.freeway.onramp.api.AbstractWidget;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.custom.WidgetJars;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Widget signals: a job's, pushed as a WidgetSignalMessage, and a widget's own, to the jobs and to
 * the other widgets. The listening widget comes from a widget jar, with its own signal class.
 */
public class WidgetSignalsTest {

	/**
	 * A signal class compiled only into the jar, so a job signal of a jar-only class can be sent
	 * and handled.
	 */
	private static final String SAID = "package jarsignals;\n"
			+ "public class Said extends com.brinovex.freeway.api.WidgetSignal {\n"
			+ "	public Said(String text) { super(Said.class.getName(), text); }\n"
			+ "}\n";

	/**
	 * Two onSignal overloads; the label prefix, "said: " or "signal: ", shows whether the Said
	 * handler or the base WidgetSignal handler ran.
	 */
	private static final String LISTENER = "package jarsignals;\n"
			+ "import com.brinovex.freeway.onramp.api.*;\n"
			+ "public class Listener extends AbstractWidget {\n"
			+ "	private final javax.swing.JLabel label = new javax.swing.JLabel(\"nothing yet\");\n"
			+ "	public String getDescription() { return \"listener\"; }\n"
			+ "	public boolean waitUntilDownloadComplete() { return false; }\n"
			+ "	public javax.swing.JComponent begin(IWidgetContainer c, IWidgetConfiguration config) {\n"
			+ "		super.begin(c, config);\n"
			+ "		return label;\n"
			+ "	}\n"
			+ "	public void onSignal(Said s) { label.setText(\"said: \" + s.message); }\n"
			+ "	public void onSignal(com.brinovex.freeway.api.WidgetSignal s) { label.setText(\"signal: \" + s.message); }\n"
			+ "}\n";

	private static RecordingOnRampController client;
	private static File jar;

	private DashboardWidget listener;
	private DashboardWidget talker;

	@BeforeClass
	public static void start() throws Exception {
		client = WidgetFixture.start();
		Map<String, String> sources = new LinkedHashMap<String, String>();
		sources.put("jarsignals.Said", SAID);
		sources.put("jarsignals.Listener", LISTENER);
		// Only jarsignals.Listener is named in the last argument; Said is compiled into the jar
		// but not listed there.
		jar = WidgetJars.build(new File(WidgetFixture.widgetsDir(), "signals-widget.jar"), sources, Arrays.asList("jarsignals.Listener"));
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				// Runs after the jar is written, on the Swing thread, so the listener class can be
				// found when each test builds its widget.
				DashboardController.getSingleton().updateWidgets();
			}
		});
	}

	@AfterClass
	public static void removeJar() {
		// Removes the jar that start wrote, once every test in the class has run.
		jar.delete();
	}

	/**
	 * A widget of OnRamp's classpath that lets the test use its container.
	 */
	public static class Talker extends AbstractWidget {
		@Override
		public String getDescription() {
			return "talker";
		}

		@Override
		public boolean waitUntilDownloadComplete() {
			return false;
		}

		@Override
		public JComponent begin(IWidgetContainer container, IWidgetConfiguration configuration) {
			super.begin(container, configuration);
			return new JLabel("talker");
		}

		/**
		 * Hands out the container field set by super.begin, so the tests can call signal and
		 * signalWidgets as the widget itself would.
		 */
		IWidgetContainer container() {
			return container;
		}
	}

	@Before
	public void widgets() throws Exception {
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				listener = new DashboardWidget("jarsignals.Listener");
				talker = new DashboardWidget(Talker.class.getName());
			}
		});
		// The label still has its starting text, so any later change can only come from a handler.
		assertEquals("nothing yet", WidgetFixture.shown(listener));
	}

	@After
	public void cleanup() throws Exception {
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				listener.cleanup();
				talker.cleanup();
			}
		});
	}

	/**
	 * Turns the signal into the bytes a WidgetSignalMessage carries.
	 */
	private static byte[] serialized(WidgetSignal signal) {
		return ObjectUtils.toByteArray(signal);
	}

	@Test
	public void jobSignalOfAWidgetJarClassReachesItsHandler() throws Exception {
		// Said must come from the widget class loader, because only the jar holds it.
		Class<?> said = DashboardController.getSingleton().getWidgetClassLoader().loadClass("jarsignals.Said");
		WidgetSignal signal = (WidgetSignal) said.getConstructor(String.class).newInstance("hello: hi");
		// With a null user the signal is expected to reach the listener, and the Said overload
		// wins over the base one: "hello: hi" becomes "said: hello: hi".
		DashboardFixture.push(new WidgetSignalMessage(null, serialized(signal)));
		assertEquals("said: hello: hi", WidgetFixture.shown(listener));

		// A plain WidgetSignal addressed to the current user goes to the base handler, giving
		// "signal: for you".
		DashboardFixture.push(new WidgetSignalMessage(client.getCurrentUser(), serialized(new WidgetSignal("example", "for you"))));
		assertEquals("signal: for you", WidgetFixture.shown(listener));
	}

	@Test
	public void jobSignalForAnotherUserIsNotShown() throws Exception {
		// Appending "-other" gives a user that is not the current one; the label must keep
		// "nothing yet".
		DashboardFixture.push(new WidgetSignalMessage(client.getCurrentUser() + "-other", serialized(new WidgetSignal("example", "not for you"))));
		assertEquals("nothing yet", WidgetFixture.shown(listener));
	}

	@Test
	public void widgetSignalGoesToTheJobs() throws Exception {
		UserSignal signal = new UserSignal("say;text=hi");
		((Talker) talker.getWidget()).container().signal(signal);
		// assertSame requires the very object passed to signal to be in the request sent, not an
		// equal one.
		assertSame(signal, client.lastSent(SendSignalRequest.class).signal);
	}

	@Test
	public void widgetSignalGoesToTheOtherWidgets() throws Exception {
		((Talker) talker.getWidget()).container().signalWidgets(new WidgetSignal(null, "from a widget"));
		// The listener is read only after the fixture's flush, so delivery to the other widgets is
		// given time to run.
		DashboardFixture.flush();
		assertEquals("signal: from a widget", WidgetFixture.shown(listener));
	}
}
