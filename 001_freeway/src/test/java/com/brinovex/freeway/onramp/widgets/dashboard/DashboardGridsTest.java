/*
 * Tests the grid widgets. Each one is added as from the dashboard menu, configured, and subscribed
 * through configurationChanged. Then a GridValuesMessage is pushed through DashboardFixture, and
 * the test inspects the widget's table or the chart, tree map or plot model it holds. Every test
 * uses its own grid name, g1 to g6, so data pushed through the single shared client never reaches
 * another test's widget, and most tests end with cleanup.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brinovex.freeway.clientserver.messages.GridChangeRequest;
import com.brinovex.freeway.clientserver.messages.GridValuesMessage;
import com.brinovex.freeway.clientserver.messages.ListenRequest;
import com.brinovex.freeway.onramp.widgets.grids.GridsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JToggleButton;

import net.sf.jtreemap.swing.JTreeMap;
import net.sf.jtreemap.swing.TreeMapNode;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.BeforeClass;
import org.junit.Test;
import org.math.plot.Plot3DPanel;
import org.math.plot.plots.Plot;

/**
 * The grid widgets, fed by GridValuesMessages as a server pushes them on "grid.name".
 */
public class DashboardGridsTest {

	@BeforeClass
	public static void start() throws Exception {
		DashboardFixture.start();
	}

	/**
	 * The columns first, then the rows: "key", cells...
	 */
	private static GridValuesMessage grid(String name, String[] columns, Object[]... rows) {
		Map<String, Object[]> map = new LinkedHashMap<String, Object[]>();
		map.put("{columns}", columns);
		for (Object[] row : rows)
			map.put((String) row[0], Arrays.copyOfRange(row, 1, row.length));
		return new GridValuesMessage(name, map);
	}

	@Test
	public void gridShowsTheRowsAndSendsTheEditsBack() throws Exception {
		// editable must be set before configurationChanged, because applyChanges is clicked later.
		DashboardGrid grid = (DashboardGrid) DashboardFixture.add(DashboardGrid.class);
		grid.config().gridName = "g1";
		grid.config().editable = true;
		grid.configurationChanged();
		DashboardFixture.push(grid("g1", new String[] { "ticks", "greeting" }, new Object[] { "Example.1", 3.0, "hello" }));

		assertEquals(1, grid.table.getRowCount());
		// The model's column 2 holds greeting, after the key column and ticks.
		assertEquals("hello", grid.model.getValueAt(0, 2));
		grid.model.setValueAt("bye", 0, 2);
		// Lets the Swing thread handle what the edit queued before the changes are sent.
		DashboardFixture.flush();
		grid.applyChanges.doClick();

		// The request groups changes by row key, with one change per edited column.
		GridChangeRequest request = DashboardFixture.client.lastSent(GridChangeRequest.class);
		assertEquals("g1", request.grid);
		GridChangeRequest.Change change = request.changes.get("Example.1").iterator().next();
		assertEquals("greeting", change.column);
		assertEquals("bye", change.value);
	}

	@Test
	public void graphGridChartsAColumnOfEachRow() throws Exception {
		// The series takes column ticks of grid g5 from each row, and BAR makes the plot a
		// category plot.
		DashboardGraphGrid graph = (DashboardGraphGrid) DashboardFixture.add(DashboardGraphGrid.class);
		DashboardGraphGrid.GraphGridConfiguration.Series series = new DashboardGraphGrid.GraphGridConfiguration.Series();
		series.label = "ticks";
		series.grid = "g5";
		series.column = "ticks";
		graph.config().series.add(series);
		graph.config().type = DashboardGraph.GraphConfiguration.Type.BAR;
		graph.configurationChanged();
		DashboardFixture.push(grid("g5", new String[] { "ticks" }, new Object[] { "Example.1", 3.0 }, new Object[] { "Example.2", 5.0 }));

		// the chart takes the grid's changes once a second
		Thread.sleep(1500);
		DashboardFixture.flush();
		CategoryDataset bars = DashboardFixture.find(graph, ChartPanel.class).getChart().getCategoryPlot().getDataset();
		// Example.2's ticks value of 5.0 has reached its bar, under the series label as column
		// key.
		assertEquals(5.0, bars.getValue("Example.2", "ticks").doubleValue(), 0.0);
		graph.cleanup();
	}

	@Test
	public void treeMapGridGroupsTheRowsByTheChosenColumn() throws Exception {
		// Rows are weighted by size, show change and are grouped by sector.
		DashboardTreeMapGrid map = (DashboardTreeMapGrid) DashboardFixture.add(DashboardTreeMapGrid.class);
		map.config().grid = "g2";
		map.config().weight = "size";
		map.config().value = "change";
		map.config().groups = "sector";
		map.configurationChanged();
		DashboardFixture.push(grid("g2", new String[] { "size", "change", "sector" },
				new Object[] { "AAA", 10.0, 1.0, "tech" }, new Object[] { "BBB", 20.0, -1.0, "energy" }, new Object[] { "CCC", 5.0, 2.0, "tech" }));

		// Clicks the first toggle button in the widget, then flushes so the tree map is rebuilt
		// before it is read.
		DashboardFixture.find(map, JToggleButton.class).doClick();
		DashboardFixture.flush();

		List<String> groups = new ArrayList<String>();
		for (TreeMapNode branch : DashboardFixture.find(map, JTreeMap.class).getRoot().getChildren())
			groups.add(branch.getLabel() + branch.getChildren().size());
		Collections.sort(groups);
		// AAA and CCC share the tech sector and BBB is alone in energy, hence "tech2" and
		// "energy1". The labels are sorted because the test does not rely on the branches' order.
		assertEquals(Arrays.asList("energy1", "tech2"), groups);
		map.cleanup();
	}

	/**
	 * A row first seen at zero has no change to show, not a division by zero.
	 */
	@Test
	public void treeMapGridShowsNoPercentChangeFromZero() throws Exception {
		DashboardTreeMapGrid map = (DashboardTreeMapGrid) DashboardFixture.add(DashboardTreeMapGrid.class);
		map.config().grid = "g6";
		map.config().weight = "size";
		map.config().value = "price";
		map.config().percentChange = true;
		map.configurationChanged();
		// AAA's first price is 0.0, so a percent change would divide by zero; the box must show
		// 0.0 instead.
		DashboardFixture.push(grid("g6", new String[] { "size", "price" }, new Object[] { "AAA", 10.0, 0.0 }));

		TreeMapNode box = DashboardFixture.find(map, JTreeMap.class).getRoot().getChildren().get(0);
		assertEquals(0.0, box.getDoubleValue(), 0.0);
		map.cleanup();
	}

	@Test
	public void scatterPlotStopsListeningWhenClosed() throws Exception {
		// configurationChanged registers a model for g3 in GridsController, and cleanup must
		// remove it and send a ListenRequest for "grid.g3" with listen set to false.
		DashboardScatterPlot plot = (DashboardScatterPlot) DashboardFixture.add(DashboardScatterPlot.class);
		DashboardScatterPlot.ScatterPlotConfiguration.Series series = new DashboardScatterPlot.ScatterPlotConfiguration.Series();
		series.label = "s";
		series.grid = "g3";
		series.x = "x";
		series.y = "y";
		plot.config().series.add(series);
		plot.configurationChanged();
		assertNotNull(GridsController.getSingleton().getModel().getModel("g3"));

		plot.cleanup();
		assertNull(GridsController.getSingleton().getModel().getModel("g3"));
		ListenRequest stop = DashboardFixture.client.lastSent(ListenRequest.class);
		assertEquals("grid.g3", stop.topic);
		assertEquals(false, stop.listen);
	}

	@Test
	public void plot3DIsBuiltOnceAndBoundsItsAnnotations() throws Exception {
		// The color value ANNOTATION makes the note column, z, carry the annotation text. r1's
		// note is "CIRCLE;4" and r2's is "CIRCLE;1".
		Dashboard3DPlot plot = (Dashboard3DPlot) DashboardFixture.add(Dashboard3DPlot.class);
		Dashboard3DPlot.ThreeDPlotConfiguration.Series series = new Dashboard3DPlot.ThreeDPlotConfiguration.Series();
		series.label = "notes";
		series.grid = "g4";
		series.x = "x";
		series.y = "y";
		series.z = "note";
		series.color = "ANNOTATION";
		plot.config().series.add(series);
		plot.configurationChanged();
		DashboardFixture.push(grid("g4", new String[] { "x", "y", "note" }, new Object[] { "r1", 2.0, 3.0, "CIRCLE;4" }, new Object[] { "r2", 1.0, 1.0, "CIRCLE;1" }));

		// One component after the push shows the plot panel was not added a second time.
		assertEquals(1, plot.getComponentCount());
		Plot annotations = DashboardFixture.find(plot, Plot3DPanel.class).getPlots().getFirst();
		// The second row of bounds is 2, 3, 4: the largest x and y of r1 and r2, and the 4 from
		// r1's note.
		assertArrayEquals(new double[] { 2, 3, 4 }, annotations.getBounds()[1], 0.0);
		plot.cleanup();
	}
}
