package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.grids.GridsController;
import com.brinovex.freeway.onramp.widgets.probes.ProbesController;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

/**
 * The dashboard tests' client without a server, started once as OnRamp starts it: the probes and
 * grids controllers and the widget class loader. What a server would push is published to the
 * subscribers, as the client does with a message it receives.
 */
final class DashboardFixture {

	static RecordingOnRampController client;

	private DashboardFixture() {
	}

	static synchronized void start() throws Exception {
		if (client != null)
			return;
		client = RecordingOnRampController.get();
		ProbesController.getSingleton().start();
		GridsController.getSingleton().start();
		new File(Settings.DIRECTORY, "widgets").mkdirs();
		DashboardController.getSingleton().updateWidgets();
	}

	/**
	 * Delivers a server push and waits until the Swing thread has handled it and what that queued.
	 */
	static void push(Message message) throws Exception {
		client.publish(message);
		flush();
	}

	static void flush() throws Exception {
		for (int i = 0; i < 3; i++)
			RecordingOnRampController.flushSwing();
	}

	/**
	 * A widget added as from the dashboard's menu.
	 */
	static SystemWidget add(Class<? extends SystemWidget> clazz) {
		return (SystemWidget) new DashboardWidget(clazz.getName()).getContentPane().getComponent(0);
	}

	static <T extends Component> T find(Container parent, Class<T> clazz) {
		return RecordingOnRampController.find(parent, clazz).get(0);
	}
}
