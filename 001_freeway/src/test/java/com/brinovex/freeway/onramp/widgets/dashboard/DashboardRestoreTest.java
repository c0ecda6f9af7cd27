/*
 * Checks that dashboard state survives a round trip through Java serialization, as when the
 * settings are written and read back. One test rebuilds a graph widget from its serialized
 * dockable configuration. The other builds a dashboard with a docked panel and serializes the
 * dashboard's configuration. Both rely on the fixture that DashboardFixture.start sets up once
 * before any test runs.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertEquals;

import com.brinovex.citylibrary.utilities.ObjectUtils;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.flexdock.docking.Dockable;
import org.flexdock.docking.defaults.DefaultDockingPort;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A dashboard widget's configuration kept in the settings and restored after a restart.
 */
public class DashboardRestoreTest {

	@BeforeClass
	public static void start() throws Exception {
		DashboardFixture.start();
	}

	@Test
	public void widgetComesBackWithItsConfiguration() throws Exception {
		DashboardWidget saved = new DashboardWidget(DashboardGraph.class.getName());
		// The widget's content pane holds the graph it created from the class name as its first
		// component, and the cast fails if it holds anything else.
		DashboardGraph graph = (DashboardGraph) saved.getContentPane().getComponent(0);
		graph.setDashboardTitle("Ticks");
		graph.config().probes.add("p5!Example.1:ticks");
		graph.config().type = DashboardGraph.GraphConfiguration.Type.PIE;
		// beforeSave comes before the copy, so the copy is taken of the configuration after the
		// widget has been asked to store the graph's title, probes and type.
		saved.beforeSave();

		// the settings file holds the dockable's configuration, the widget's own as bytes
		DashboardDockableConfiguration kept = (DashboardDockableConfiguration) ObjectUtils.fromByteArray(ObjectUtils.toByteArray(saved.config()));
		// createDockableFromConfig builds a new widget from the deserialized copy, so every
		// assertion below reads state that went through the bytes rather than the original
		// objects.
		DashboardWidget restored = (DashboardWidget) DashboardView.createDockableFromConfig(kept);

		DashboardGraph again = (DashboardGraph) restored.getContentPane().getComponent(0);
		assertEquals("Ticks", again.getTitle());
		// Comparing as lists checks both the single probe and that no other probe came back with
		// it.
		assertEquals(Arrays.asList("p5!Example.1:ticks"), Arrays.asList(again.config().probes.toArray()));
		assertEquals(DashboardGraph.GraphConfiguration.Type.PIE, again.config().type);
		// The title set on the graph also shows in the widget's own configuration, not only in the
		// graph.
		assertEquals("Ticks", restored.config().title);
	}

	@Test
	public void dashboardWithAPanelIsKeptInTheSettings() throws Exception {
		final DashboardConfiguration[] kept = new DashboardConfiguration[1];
		// invokeAndWait blocks the test thread until the dashboard is built and docked on the
		// Swing thread, so kept[0] is set when the assertion runs.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DashboardConfiguration config = new DashboardConfiguration();
				DashboardView view = DashboardController.getSingleton().newDashboard(config);
				DefaultDockingPort port = null;
				// Each JFrame is scanned for a DefaultDockingPort whose persistent id matches the
				// new configuration's, and port stays null if none matches.
				for (Window w : Window.getWindows())
					if (w instanceof JFrame)
						for (DefaultDockingPort p : RecordingOnRampController.find(((JFrame) w).getContentPane(), DefaultDockingPort.class))
							if (config.persistenceId.equals(p.getPersistentId()))
								port = p;
				DashboardWidget panel = new DashboardWidget(DashboardPanel.class.getName());
				DashboardController.getSingleton().addDashboardDockable(panel);
				port.dock((Dockable) panel, "CENTER");
				// The configuration is brought up to date after docking, so the serialized copy is
				// taken with the panel in it.
				view.updateConfiguration();
				// as the settings are written when OnRamp ends
				kept[0] = (DashboardConfiguration) ObjectUtils.fromByteArray(ObjectUtils.toByteArray(config));
			}
		});
		// No title was set on this configuration, so "Dashboard" comes from its construction or
		// from newDashboard.
		assertEquals("Dashboard", kept[0].title);
	}

}
