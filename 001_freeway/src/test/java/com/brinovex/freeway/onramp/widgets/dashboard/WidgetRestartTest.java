/*
 * Checks that a dashboard widget which asks its container to restart is ended and replaced by a
 * new instance. The class fixture starts first. The test then builds a DashboardWidget from the
 * nested Restarting class on the Swing thread, takes the instance it hosts and calls restart on
 * it. Afterwards it compares the end counter, the hosted instance and the shown label with their
 * values before the restart, and cleans the widget up on the Swing thread.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.brinovex.freeway.onramp.api.AbstractWidget;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A widget that asks its container to restart it.
 */
public class WidgetRestartTest {

	@BeforeClass
	public static void start() throws Exception {
		WidgetFixture.start();
	}

	public static class Restarting extends AbstractWidget {
		/**
		 * Static so it counts end calls across every instance, including the one the restart
		 * discards.
		 */
		static final AtomicInteger ended = new AtomicInteger();

		@Override
		public String getDescription() {
			return "restarting";
		}

		@Override
		public boolean waitUntilDownloadComplete() {
			return false;
		}

		@Override
		public JComponent begin(IWidgetContainer container, IWidgetConfiguration configuration) {
			super.begin(container, configuration);
			return new JLabel("restarting");
		}

		@Override
		public void end(IWidgetContainer container) {
			ended.incrementAndGet();
		}

		void restart() {
			container.restart();
		}
	}

	@Test
	public void restartEndsTheWidgetAndBeginsANewOne() throws Exception {
		final DashboardWidget[] widget = new DashboardWidget[1];
		final Restarting[] first = new Restarting[1];
		// Read before the restart, so ends counted by earlier runs in the same JVM do not change
		// the expected value.
		final int ended = Restarting.ended.get();
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				widget[0] = new DashboardWidget(Restarting.class.getName());
				first[0] = (Restarting) widget[0].getWidget();
				first[0].restart();
			}
		});
		assertEquals(ended + 1, Restarting.ended.get());
		assertNotSame(first[0], widget[0].getWidget());
		assertEquals("restarting", WidgetFixture.shown(widget[0]));
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				widget[0].cleanup();
			}
		});
	}
}
