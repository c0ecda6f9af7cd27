package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertEquals;

import com.brinovex.citylibrary.utilities.ObjectUtils;

import java.util.Arrays;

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
		DashboardGraph graph = (DashboardGraph) saved.getContentPane().getComponent(0);
		graph.setDashboardTitle("Ticks");
		graph.config().probes.add("p5!Example.1:ticks");
		graph.config().type = DashboardGraph.GraphConfiguration.Type.PIE;
		saved.beforeSave();

		// the settings file holds the dockable's configuration, the widget's own as bytes
		DashboardDockableConfiguration kept = (DashboardDockableConfiguration) ObjectUtils.fromByteArray(ObjectUtils.toByteArray(saved.config()));
		DashboardWidget restored = (DashboardWidget) DashboardView.createDockableFromConfig(kept);

		DashboardGraph again = (DashboardGraph) restored.getContentPane().getComponent(0);
		assertEquals("Ticks", again.getTitle());
		assertEquals(Arrays.asList("p5!Example.1:ticks"), Arrays.asList(again.config().probes.toArray()));
		assertEquals(DashboardGraph.GraphConfiguration.Type.PIE, again.config().type);
		assertEquals("Ticks", restored.config().title);
	}

}
