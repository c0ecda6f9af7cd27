/*
 * Tests the probe widgets: a panel, a graph and a tree map. Each is fed a ProbeValuesMessage
 * through DashboardFixture.push, whose names and values are paired by position. Each test uses its
 * own name prefix, p1 to p4, so pushes through the one shared client do not mix. The panel test
 * also checks that a button entry sends a SendSignalRequest.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertEquals;

import com.brinovex.freeway.api.messages.UserSignal;
import com.brinovex.freeway.clientserver.messages.ProbeValuesMessage;
import com.brinovex.freeway.clientserver.messages.SendSignalRequest;

import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.sf.jtreemap.swing.JTreeMap;
import net.sf.jtreemap.swing.TreeMapNode;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The probe widgets, fed by ProbeValuesMessages as a server pushes them.
 */
public class DashboardProbesTest {

	@BeforeClass
	public static void start() throws Exception {
		DashboardFixture.start();
	}

	/**
	 * Sets the description to the name and turns input on for every entry these tests add.
	 */
	private static DashboardPanel.DashboardEntry entry(DashboardPanel.DashboardEntry.EntryType type, String name, String format) {
		DashboardPanel.DashboardEntry e = new DashboardPanel.DashboardEntry();
		e.type = type;
		e.name = name;
		e.description = name;
		e.format = format;
		e.enableInput = true;
		return e;
	}

	@Test
	public void panelShowsProbeValuesAndItsButtonSignalsTheJobs() throws Exception {
		DashboardPanel panel = (DashboardPanel) DashboardFixture.add(DashboardPanel.class);
		panel.config().entries.add(entry(DashboardPanel.DashboardEntry.EntryType.PROBE, "p1!Example.1:ticks", ""));
		// For this format, the value "c,a" is shown as "Alpha,Gamma", in the order the choices are
		// listed, not the order of the value.
		panel.config().entries.add(entry(DashboardPanel.DashboardEntry.EntryType.PROBE, "p1!Example.1:modes", "choices:a=Alpha;b=Beta;c=Gamma"));
		// The text typed into this button's field is sent as the signal's text parameter.
		panel.config().entries.add(entry(DashboardPanel.DashboardEntry.EntryType.BUTTON, "say;text=", null));
		panel.configurationChanged();

		DashboardFixture.push(new ProbeValuesMessage(Arrays.asList("p1!Example.1:ticks", "p1!Example.1:modes"), Arrays.<Object>asList(42.0, "c,a")));

		List<String> shown = new ArrayList<String>();
		// find returns components in container order, so the expected list follows the order the
		// entries were added.
		for (DashboardPanel.DashboardProbe probe : RecordingOnRampController.find(panel, DashboardPanel.DashboardProbe.class))
			shown.add(((JLabel) probe.formatter.getComponent()).getText());
		assertEquals(Arrays.asList("42.0", "Alpha,Gamma"), shown);

		DashboardPanel.DashboardButton button = DashboardFixture.find(panel, DashboardPanel.DashboardButton.class);
		DashboardFixture.find(button, JTextField.class).setText("hi");
		DashboardFixture.find(button, JButton.class).doClick();
		UserSignal signal = (UserSignal) DashboardFixture.client.lastSent(SendSignalRequest.class).signal;
		assertEquals("hi", signal.getStringParam("text"));
		panel.cleanup();
	}

	/**
	 * A coloured probe in the second range group needs the renderer of that group.
	 */
	@Test
	public void graphDrawsEachRangeGroupWithItsColours() throws Exception {
		// rangeGroups splits on '|', so a and b each get their own axis. b is in the second group,
		// which is why its red paint is expected on renderer 1.
		DashboardGraph graph = (DashboardGraph) DashboardFixture.add(DashboardGraph.class);
		graph.config().probes.addAll(Arrays.asList("p2!Example.1:a", "p2!Example.1:b"));
		graph.config().multipleRangeAxis = true;
		graph.config().rangeGroups = "p2!Example.1:a|p2!Example.1:b";
		graph.config().colorMap.put("p2!Example.1:b", "RED");
		graph.configurationChanged();

		DashboardFixture.push(new ProbeValuesMessage(Arrays.asList("p2!Example.1:a", "p2!Example.1:b"), Arrays.<Object>asList(1.0, 2.0)));

		XYPlot plot = DashboardFixture.find(graph, ChartPanel.class).getChart().getXYPlot();
		assertEquals(Color.RED, plot.getRenderer(1).getSeriesPaint(0));
		XYDataset b = plot.getDataset(1);
		// The last item of dataset 1 carries b's pushed 2.0.
		assertEquals(2.0, b.getYValue(0, b.getItemCount(0) - 1), 0.0);
		graph.cleanup();
	}

	@Test
	public void treeMapHasABoxPerMatchingProbe() throws Exception {
		// Built directly with a null container, matching probes by prefix: the text after
		// "Global:weight." or "Global:price." names each box.
		DashboardTreeMap.TreeMapConfiguration config = new DashboardTreeMap.TreeMapConfiguration();
		config.weightProbes = "Global:weight.";
		config.valueProbes = "Global:price.";
		DashboardTreeMap map = new DashboardTreeMap();
		map.begin(null, config);

		DashboardFixture.push(new ProbeValuesMessage(Arrays.asList("p3!Global:weight.AAA", "p3!Global:price.AAA", "p3!Global:weight.BBB", "p3!Global:price.BBB"), Arrays.<Object>asList(10.0, 5.0, 20.0, 7.0)));

		List<String> boxes = new ArrayList<String>();
		for (TreeMapNode node : DashboardFixture.find(map, JTreeMap.class).getRoot().getChildren())
			boxes.add(node.getLabel() + "=" + node.getDoubleValue());
		Collections.sort(boxes);
		// Each box shows its price, not its weight: 5.0 for AAA and 7.0 for BBB.
		assertEquals(Arrays.asList("AAA=5.0", "BBB=7.0"), boxes);
		map.cleanup();
	}

	/**
	 * A weight whose value has not come yet has no change to show, not a division by zero.
	 */
	@Test
	public void treeMapShowsNoPercentChangeFromZero() throws Exception {
		DashboardTreeMap.TreeMapConfiguration config = new DashboardTreeMap.TreeMapConfiguration();
		config.weightProbes = "Global:weight.";
		config.valueProbes = "Global:price.";
		config.percentChange = true;
		DashboardTreeMap map = new DashboardTreeMap();
		map.begin(null, config);

		// Only CCC's weight arrives, with no price, so the box's value must stay 0.0.
		DashboardFixture.push(new ProbeValuesMessage(Arrays.asList("p4!Global:weight.CCC"), Arrays.<Object>asList(10.0)));

		assertEquals(0.0, DashboardFixture.find(map, JTreeMap.class).getRoot().getChildren().get(0).getDoubleValue(), 0.0);
		map.cleanup();
	}
}
