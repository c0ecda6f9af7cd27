package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.fail;

import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;

/**
 * The user widget tests' client: DashboardFixture's, with the dashboards started as OnRamp starts
 * them, so the handlers of widget signals, connections and widget jars are subscribed.
 */
final class WidgetFixture {

	private static boolean started;

	private WidgetFixture() {
	}

	static synchronized RecordingOnRampController start() throws Exception {
		DashboardFixture.start();
		if (!started) {
			started = true;
			RecordingOnRampController.onSwing(new Runnable() {
				public void run() {
					DashboardController.getSingleton().start();
				}
			});
		}
		return DashboardFixture.client;
	}

	static File widgetsDir() {
		return new File(Settings.DIRECTORY, "widgets");
	}

	/**
	 * Waits up to 20 seconds until the condition, checked on the Swing thread, holds.
	 */
	static void await(String what, final Callable<Boolean> condition) throws Exception {
		final AtomicBoolean holds = new AtomicBoolean();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			RecordingOnRampController.onSwing(new Runnable() {
				public void run() {
					try {
						holds.set(condition.call());
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			});
			if (holds.get())
				return;
		}
		fail("still not " + what);
	}

	/**
	 * The text of the label that the dashboard widget shows, or null when it shows something else.
	 */
	static String shown(DashboardWidget widget) {
		if (widget.getContentPane().getComponentCount() != 1)
			return null;
		Component c = widget.getContentPane().getComponent(0);
		return c instanceof JLabel ? ((JLabel) c).getText() : null;
	}
}
