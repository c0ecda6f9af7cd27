/*
 * A dashboard widget that charts chosen probes from the shared ProbesModel in one of five chart
 * types picked by its GraphConfiguration. begin builds the chart first and only then registers for
 * probe events; cleanup runs the queued Runnables and unregisters. Line and the two XY bar types
 * draw the model's time series, split into range-axis groups, and slide their time window on each
 * probesChanged. Bar and pie charts read their own datasets, which probeChanged overwrites with
 * each new numeric value. configurationChanged empties the old collections through the cleanup
 * queue before rebuilding the chart.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.ui.Colors;
import com.brinovex.freeway.onramp.widgets.probes.ProbesController;
import com.brinovex.freeway.onramp.widgets.probes.ProbesModel;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.DateRange;
import org.jfree.data.time.TimePeriodValue;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYRangeInfo;

@SuppressWarnings({"unchecked", "rawtypes", "deprecation", "serial"})
class DashboardGraph extends SystemWidget implements ProbesModel.Listener {
	// Replaced on every buildUI, so probeChanged always writes into the dataset of the chart now
	// shown.
	private DefaultCategoryDataset cdataset = new DefaultCategoryDataset();
	private DefaultPieDataset pdataset = new DefaultPieDataset();
	private JFreeChart chart;

	private final ProbesModel pmodel = ProbesController.getSingleton().getModel();
	// Filled by createLineChart with one Runnable per built time-series chart; each one removes
	// that chart's series from its collections.
	private List<Runnable> cleanup = new LinkedList<Runnable>();
	
	public DashboardGraph() {
		super(new GraphConfiguration());
	}
	
	@Override public JComponent begin(IWidgetContainer container, IWidgetConfiguration config) {
		super.begin(container, config);
		// The UI is built before the listener is added, so the datasets and chart already exist
		// when the first probe event arrives.
		buildUI();
		ProbesController.getSingleton().getModel().addListener(this);
		return this;
	}

	private void buildUI() {
		getContentPane().removeAll();
		getContentPane().setLayout(new java.awt.BorderLayout());
		// New datasets must exist before the switch, because createBarChart and createPieChart
		// bind the chart to whatever these fields hold at that moment.
		cdataset = new DefaultCategoryDataset();
		pdataset = new DefaultPieDataset();

		switch (config().type) {
		case LINE: getContentPane().add(new ChartPanel(chart = createLineChart()), java.awt.BorderLayout.CENTER); break;
		case STACKED_BAR: getContentPane().add(new ChartPanel(chart = createStackedBarChart()), java.awt.BorderLayout.CENTER); break;
		case CLUSTERED_BAR: getContentPane().add(new ChartPanel(chart = createClusteredBarChart()), java.awt.BorderLayout.CENTER); break;
		case BAR: getContentPane().add(new ChartPanel(chart = createBarChart()), java.awt.BorderLayout.CENTER); break;
		case PIE: getContentPane().add(new ChartPanel(chart = createPieChart()), java.awt.BorderLayout.CENTER); break;
		}
		// Seeds bar and pie values with each probe's latest value so they show data without
		// waiting for a change; probes with no value yet are left out.
		for (String name: config().probes) {
			Number latest = pmodel.getLatest(name);
			if (latest != null) {
				cdataset.setValue(latest, name, "");
				pdataset.setValue(name, latest);
			}
		}
		// Needs the chart field assigned by the switch above.
		maybeUpdateRange();
		getContentPane().validate();
		getContentPane().repaint();
	}
	
	@Override public void cleanup() {
		for (Runnable r: cleanup)
			r.run();
		cleanup.clear();
		ProbesController.getSingleton().getModel().removeListener(this);
	}

	private void maybeUpdateRange() {
		if (config().range != GraphConfiguration.Range.ALL) {
			Date now = new Date();
			// The window ends now and reaches back range.mins minutes; for LAST15 that is 15 * 60
			// * 1000 = 900000 ms. ALL is skipped, so the axis keeps auto-ranging.
			DateRange dr = new DateRange(new Date(now.getTime() - config().range.mins * 60 * 1000), now);
			// Only these types have an XYPlot with a date domain; BAR and PIE charts have no XY
			// plot.
			if (isTimeSeries(config().type) ) {
				chart.getXYPlot().getDomainAxis().setRange(dr);
			}
		}
	}
	
	private boolean isTimeSeries(GraphConfiguration.Type type) {
		switch (type) {
		case LINE: 
		case STACKED_BAR: 
		case CLUSTERED_BAR: return true;
		}
		return false;
	}

	
	@Override public void configure() {
		ConfigureGraphDialog dialog = new ConfigureGraphDialog(this);
		dialog.setVisible(true);
		// A cancelled dialog leaves the current chart untouched.
		if (dialog.isOK())
			configurationChanged();
	}
	
	public void configurationChanged() {
		// The old chart's datasets let go of the probe series before the new chart is built.
		for (Runnable r: cleanup)
			r.run();
		cleanup.clear();
		buildUI();
	}
	
	// Non-numeric values and probes not in this graph are ignored. Each probe is its own series
	// under one empty category key, and a later value replaces the earlier one.
	@Override public void probeChanged(String name, Object value) {
		if (value instanceof Number && config().probes.contains(name)) {
			cdataset.setValue((Number)value, name, "");
			pdataset.setValue(name, (Number)value);
		}
	}

	@Override public void probesChanged() {
		maybeUpdateRange();
	}
	
	GraphConfiguration config() {
		return (GraphConfiguration)config;
	}

	static class GraphConfiguration extends DashboardDockableConfiguration implements IWidgetConfiguration.Mappable {
		/**
		 * Derived from the class's simple name, so it stays stable only while the class keeps that
		 * name; stored configurations depend on it.
		 */
		private static final long serialVersionUID = DashboardGraph.class.getSimpleName().hashCode();

		enum Type { LINE, BAR, PIE, STACKED_BAR, CLUSTERED_BAR };
		enum Range {
			/**
			 * ALL's 0 minutes is never used, because maybeUpdateRange skips ALL.
			 */
			ALL(0), LAST60(60), LAST15(15), LAST5(5);
			public int mins;
			Range(int _mins) { mins = _mins; }
		}
		
		Set<String> probes = new LinkedHashSet<String>();
		Type type = Type.LINE;
		Range range = Range.ALL;
		boolean multipleRangeAxis;
		/**
		 * Groups are separated by '|' and the prefixes inside one group by ','; see findDataset.
		 */
		String rangeGroups = "";
		/**
		 * Maps a probe name to a color string for Colors.parse, or to "ANNOTATION" to draw that
		 * probe as an annotation series.
		 */
		Map<String, String> colorMap = new HashMap<String, String>();
		String colorSet = "default";
		Boolean legend = true;
		
		public GraphConfiguration() { 
			super("Graph", DashboardGraph.class.getName()); 
		}

		/**
		 * Field initializers do not run on deserialization, so fields absent from an older stream
		 * arrive null and are reset here to their defaults.
		 */
		private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			if (colorMap == null)
				colorMap = new HashMap<String, String>();
			if (colorSet == null)
				colorSet = "default";
			if (legend == null)
				legend = true;
		}
		
		/**
		 * Only names starting with from plus '!' are rewritten: with from "a" and to "b", "a!cpu"
		 * becomes "b!cpu" while "ab!x" is kept. Insertion order is preserved.
		 */
		@Override public void mapServerName(String from, String to) {
			Set<String> copy = new LinkedHashSet<String>();
			for (String s: probes) 
				copy.add(s.startsWith(from + "!") ? to + s.substring(from.length()) : s);
			probes = copy;
		}
	}
	
	private JFreeChart createLineChart() {
		final Set<String> probes = config().probes;
		int nranges = 1;
		String groups[] = null;
		// With "cpu,mem|net" as rangeGroups there are two axes; an empty rangeGroups gives every
		// probe its own axis, in probe order.
		if (config().multipleRangeAxis) {
			groups = config().rangeGroups.split("\\|");
			if (StringUtils.isEmpty(config().rangeGroups))
				groups = probes.toArray(new String[probes.size()]);
			nranges = groups.length;
		}
		// The elements are MyTimePeriodValuesCollection so the bar renderers swapped in later get
		// its table and range behavior.
		final TimePeriodValuesCollection[] datasets = new MyTimePeriodValuesCollection[nranges];
		for (int i = 0; i < nranges; i++)
			datasets[i] = new MyTimePeriodValuesCollection();
		final TimePeriodValuesCollection annotations = new MyTimePeriodValuesCollection();
		for (final String name : probes) {
			final String color = config().colorMap.get(name);
			// Annotation probes go to a separate collection drawn by AnnotationRenderer rather
			// than into any axis group.
			if ("ANNOTATION".equals(color))
				annotations.addSeries(ProbesController.getSingleton().getModel().getTimeSeries(name));
			else {
				datasets[findDataset(groups, name)].addSeries(ProbesController.getSingleton().getModel().getTimeSeries(name));
			}
		}

		JFreeChart chart = ChartFactory.createTimeSeriesChart(config().title, null, null, null, config().legend, true, false);
		// The series belong to the shared model and outlive this chart, so the Runnable detaches
		// them when the chart is replaced or the widget is cleaned up.
		cleanup.add(new Runnable() {
			@Override public void run() {
				for (TimePeriodValuesCollection ds: datasets) {
					while (ds.getSeriesCount() > 0)
						ds.removeSeries(0);
				}
				while (annotations.getSeriesCount() > 0)
					annotations.removeSeries(0);
			}
		});
		XYPlot plot = chart.getXYPlot();
		// Each group gets a left-side axis that does not force zero into its range, and dataset i
		// is mapped to axis i.
		for (int i = 0; i < datasets.length; i++) {
			NumberAxis axis = new NumberAxis();
			axis.setAutoRangeIncludesZero(false);
			axis.setAutoRange(true);
			plot.setRangeAxis(i, axis);
			plot.setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_LEFT);
			plot.setDataset(i, datasets[i]);
			// only renderer 0 comes with the chart; each further group gets its own
			if (i > 0)
				plot.setRenderer(i, new XYLineAndShapeRenderer(true, false));
			plot.mapDatasetToRangeAxis(i, i);
		}
		// The annotation collection takes the slot after the last group, and only when it holds
		// series; no axis mapping is set for it.
		if (annotations.getSeriesCount() > 0) {
			plot.setDataset(datasets.length, annotations);
			plot.setRenderer(datasets.length, new AnnotationRenderer());
		}
		// Series j of dataset i is painted by renderer i, so the probe colors are set per renderer
		// index.
		for (int i = 0; i < datasets.length; i++) {
			TimePeriodValuesCollection ds = datasets[i];
			for (int j = 0; j < ds.getSeriesCount(); j++) {
				TimePeriodValues s = ds.getSeries(j);
				String color = config().colorMap.get(s.getKey());
				if (color != null)
					plot.getRenderer(i).setSeriesPaint(j, Colors.parse(color));
			}
		}
		GraphColorSet.configure(chart, config().colorSet);
		return chart;
	}

	// Picks the range axis group for a probe: exact name first, then prefix matches, else the first group.
	private int findDataset(String[] groups, String name) {
		// Without grouping, every probe belongs to the single dataset 0.
		if (groups == null)
			return 0;
		for (int i = 0; i < groups.length; i++) {
			if (groups[i].equals(name))
				return i;
		}
		// A prefix holding '!' is matched against the full name; any other prefix is matched
		// against the name as returned by stripStart with "!".
		for (int i = 0; i < groups.length; i++) {
			for (String prefix: groups[i].split(",")) {
				if (!prefix.contains("!")) {
					if (StringUtils.stripStart(name, "!").startsWith(prefix))
						return i;
				} else {
					if (name.startsWith(prefix))
						return i;
				}
			}
		}
		// Third pass: each prefix is tried against the name as returned by stripStart with ":".
		for (int i = 0; i < groups.length; i++) {
			for (String prefix: groups[i].split(",")) {
				if (StringUtils.stripStart(name, ":").startsWith(prefix))
					return i;
			}
		}
		// Probes matching no group fall back to the first axis.
		return 0;
	}

	class ColorSetStackedXYBarRenderer extends 	StackedXYBarRenderer {
		public ColorSetStackedXYBarRenderer(double margin) {
			super(margin);
			setShadowVisible(false);
			setBarPainter(new StandardXYBarPainter());
		}
	}
	// Builds the full line chart, then swaps every non-annotation renderer for a stacked bar
	// renderer with a 0.1 margin.
	private JFreeChart createStackedBarChart() {
		JFreeChart chart = createLineChart();
		for (int i = 0; i < chart.getXYPlot().getDatasetCount(); i++) {
			if (!(chart.getXYPlot().getRenderer(i) instanceof AnnotationRenderer))
				chart.getXYPlot().setRenderer(i, new ColorSetStackedXYBarRenderer(0.1));
		}
		return chart;
	}

	private class ColorSetClusteredXYBarRenderer extends 	ClusteredXYBarRenderer {
		public ColorSetClusteredXYBarRenderer(double margin, boolean centerBarAtStartValue) {
			super(margin, centerBarAtStartValue);
			setBarPainter(new StandardXYBarPainter());
			setShadowVisible(false);
		}
	}
	// Same as the stacked variant, but bars are clustered and centered on each period's start
	// value.
	private JFreeChart createClusteredBarChart() {
		JFreeChart chart = createLineChart();
		for (int i = 0; i < chart.getXYPlot().getDatasetCount(); i++) {
			if (!(chart.getXYPlot().getRenderer(i) instanceof AnnotationRenderer))
				chart.getXYPlot().setRenderer(i, new ColorSetClusteredXYBarRenderer(0.1, true));
		}
		return chart;
	}

	
	private JFreeChart createBarChart() {
		JFreeChart chart = ChartFactory.createBarChart(config().title, null, null, cdataset, PlotOrientation.VERTICAL, config().legend, true, false);
		// Colors are collected by position in the probe set, and position i becomes the paint of
		// series i; probes without a color keep the default.
		List<Color> colors = new ArrayList<Color>();
		for (String name : config().probes) {
			String color = config().colorMap.get(name);
			if (color != null)
				colors.add(Colors.parse(color));
			else
				colors.add(null);
		}
		CategoryPlot plot = chart.getCategoryPlot();
		for (int i = 0; i < colors.size(); i++) {
			Color c = colors.get(i);
			if (c != null) {
				plot.getRenderer().setSeriesPaint(i, c);
			}
		}
		plot.getRenderer().setBaseItemLabelsVisible(false);
		GraphColorSet.configure(chart, config().colorSet);
		return chart;
	}

	private JFreeChart createPieChart() {
		// Pie sections are keyed by probe name, so colors are applied by name rather than by
		// index.
		JFreeChart chart = ChartFactory.createPieChart(config().title, pdataset, config().legend, true, false);
		PiePlot plot = (PiePlot)chart.getPlot();
		for (String name : config().probes) {
			String color = config().colorMap.get(name);
			if (color != null) 
				plot.setSectionPaint(name, Colors.parse(color));
		}
		GraphColorSet.configure(chart, config().colorSet);
		return chart;
	}

	private class MyTimePeriodValuesCollection extends TimePeriodValuesCollection implements TableXYDataset, XYRangeInfo {

		/**
		 * TableXYDataset treats all series as sharing one x index, so the first series' length is
		 * reported for every series.
		 */
		public int getItemCount() {
			if (getSeriesCount() == 0)
				return 0;
			
			return super.getItemCount(0);
		}

		// Series shorter than the first one are padded with zeros.
		@Override
		public Number getY(int series, int item) {
			// With a first series of 10 items and a second of 7, items 7 to 9 of the second report
			// 0.0.
			if (getSeries(series).getItemCount() <= item)
				return 0.0;
			return super.getY(series, item);
		}

		// Annotation values contribute their low/high bounds instead of a single value.
		@Override
		public org.jfree.data.Range getRangeBounds(@SuppressWarnings("rawtypes") List visibleSeriesKeys, org.jfree.data.Range xRange, boolean includeInterval) {
			// Starting from opposite extremes means any overlapping item replaces both; an
			// annotation spanning 2 to 8 plus a plain value 5 yields the range 2 to 8.
			double max = -Double.MAX_VALUE;
			double min = Double.MAX_VALUE;
			for (int i = 0; i < getSeriesCount(); i++) {
				TimePeriodValues s = getSeries(i);
				if (visibleSeriesKeys.contains(s.getKey())) {
					for (int j = 0; j < s.getItemCount(); j++) {
						TimePeriodValue v = s.getDataItem(j);
						// Only items whose period overlaps xRange count.
						if (xRange.intersects(v.getPeriod().getStart().getTime(), v.getPeriod().getEnd().getTime())) {
							double _low, _high;
							if (v instanceof AnnotationValue.IAnnotationValue) {
								_low = ((AnnotationValue.IAnnotationValue)v).getAnnotation().getLow();
								_high = ((AnnotationValue.IAnnotationValue)v).getAnnotation().getHigh();
							} else {
								_low = _high = v.getValue().doubleValue();
							}
							max = Math.max(_high, max);
							min = Math.min(_low, min);
						}
					}
				}
			}
			// No visible item overlapped xRange, so null is returned instead of a range.
			if (min == Double.MAX_VALUE)
				return null;
			
			return new org.jfree.data.Range(min, max);
		}
	}
}
