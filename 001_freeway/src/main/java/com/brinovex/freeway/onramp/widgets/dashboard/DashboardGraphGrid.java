/*
 * Draws a chart of values read from grid columns and keeps it current as those grids change.
 * buildUI picks one of five chart kinds from the configuration, and each builder installs an
 * updater runnable that copies grid rows into its dataset. buildUI then subscribes a listener to
 * every configured series' grid. The listener only records grid names in a shared set. A
 * one-second Swing timer runs the updater when that set is non-empty, slides the time window, and
 * then clears the set; time-based charts append one value per label and row for each elapsed
 * period.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.widgets.grids.AbstractGridModelListener;
import com.brinovex.freeway.onramp.widgets.grids.GridsController;
import com.brinovex.freeway.onramp.widgets.grids.GridsModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.Timer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.DateRange;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;
import org.jfree.data.time.TimePeriodValue;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYRangeInfo;

@SuppressWarnings("serial")
class DashboardGraphGrid extends SystemWidget {
	/**
	 * Replaced by whichever chart builder ran last; while it is null the timer tick does nothing.
	 */
	private Runnable updater;
	/**
	 * Chart currently shown; maybeUpdateRange reads its XY plot, so it must be assigned before
	 * that call.
	 */
	private JFreeChart chart;

	/**
	 * Starts from default configuration values: a line chart over the full time range with no
	 * series.
	 */
	public DashboardGraphGrid() {
		super(new GraphGridConfiguration());
	}

	@Override
	public JComponent begin(IWidgetContainer container,
			IWidgetConfiguration config) {
		super.begin(container, config);
		buildUI();
		return this;
	}

	/**
	 * Shared grid model from the controller singleton; every subscribe and unsubscribe below goes
	 * through it.
	 */
	private final GridsModel gmodel = GridsController.getSingleton().getModel();
	/**
	 * Names of grids reported changed since the last tick, written by the listener and read by the
	 * timer and the time-series updater.
	 */
	private Set<String> changed = new HashSet<String>();
	/**
	 * Batches change events: however many arrive within a 1000 ms tick, the updater runs at most
	 * once for that tick.
	 */
	private final Timer timer = new Timer(1000, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (updater == null) return;
			if (!changed.isEmpty()) {
				updater.run();
				maybeUpdateRange();
			}
			// Cleared only after the updater has read it, so each run sees the grids that changed
			// since the previous tick.
			changed.clear();
		}
	});

	private void buildUI() {
		// Stops the timer and drops the current series' subscriptions before rebuilding, so
		// rebuilding the same series does not subscribe twice.
		cleanup();
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout());

		// Each builder assigns chart and replaces updater; the chart fills the centre of the pane
		// inside a ChartPanel.
		switch (config().type) {
		case LINE:
			getContentPane().add(new ChartPanel(chart = createLineChart()),
					BorderLayout.CENTER);
			break;
		case STACKED_BAR:
			getContentPane().add(new ChartPanel(chart = createStackedBarChart()),
					BorderLayout.CENTER);
			break;
		case CLUSTERED_BAR:
			getContentPane().add(new ChartPanel(chart = createClusteredBarChart()),
					BorderLayout.CENTER);
			break;
		case BAR:
			getContentPane().add(new ChartPanel(chart = createBarChart()),
					BorderLayout.CENTER);
			break;
		case PIE:
			getContentPane().add(new ChartPanel(chart = createPieChart()),
					BorderLayout.CENTER);
			break;
		}
		
		// Applies the time window once at build time, before the first tick.
		maybeUpdateRange();
		getContentPane().validate();
		getContentPane().repaint();
		// Subscribing happens after the chart and updater exist, and the timer starts last, so the
		// first recorded change is handled by the new updater.
		for (GraphGridConfiguration.Series s : config().series) {
			gmodel.subscribe(s.grid, listener);
		}
		timer.start();
	}

	@Override
	public void cleanup() {
		// Refreshing stops before the listeners are removed from each configured series' grid.
		timer.stop();
		
		for (GraphGridConfiguration.Series s : config().series) {
			gmodel.unsubscribe(s.grid, listener);
		}
	}
	
	private void maybeUpdateRange() {
		if (config().range != DashboardGraph.GraphConfiguration.Range.ALL) {
			Date now = new Date();
			// Window of range.mins minutes ending now; for example 15 minutes gives 15*60*1000 =
			// 900000 ms before now.
			DateRange dr = new DateRange(new Date(now.getTime()- config().range.mins*60*1000), now);
			// Bar and pie charts have no time axis, so only these chart kinds get the window.
			if (isTimeSeries(config().type)) {
				chart.getXYPlot().getDomainAxis().setRange(dr);
			} 
		}
	}

	/**
	 * Line, stacked bar and clustered bar all share the time-series plot built by createLineChart;
	 * bar and pie do not.
	 */
	private boolean isTimeSeries(DashboardGraph.GraphConfiguration.Type type) {
		switch (type) {
		case LINE:
		case STACKED_BAR:
		case CLUSTERED_BAR:
			return true;
		}
		return false;
	}

	@Override
	public void configure() {
		ConfigureGraphGridDialog dialog = new ConfigureGraphGridDialog(this);
		dialog.setVisible(true);
		// isOK is read after setVisible returns; the chart is rebuilt only on OK.
		if (dialog.isOK()) {
			configurationChanged();
		}
	}

	public void configurationChanged() {
		buildUI();
	}

	GraphGridConfiguration config() {
		return (GraphGridConfiguration) config;
	}
	
	/**
	 * Configuration for a graph of grid column values
	 * 
	 */
	static class GraphGridConfiguration extends DashboardDockableConfiguration {
		/**
		 * Taken from a fixed string's hash, so it stays the same while that string is unchanged.
		 */
		private static final long serialVersionUID = "DashboardGraphGrid".hashCode();

		DashboardGraph.GraphConfiguration.Type type = DashboardGraph.GraphConfiguration.Type.LINE;
		DashboardGraph.GraphConfiguration.Range range = DashboardGraph.GraphConfiguration.Range.ALL;
		Collection<Series> series = new LinkedList<Series>();
		/**
		 * Parsed with StringUtils.toList on every update; when the parsed list is empty, every row
		 * is plotted.
		 */
		String onlyRows = "";
		String colorSet = "default";
		/**
		 * Boxed so that a stream written without this field leaves it null, which readObject then
		 * replaces with true.
		 */
		Boolean legend = true;
		
        /**
         * One plotted column: grid names the source grid, column is looked up by name, and label
         * names the series; on time charts a label starting with "annotation" in any case makes it
         * an annotation series.
         */
        public static class Series implements Serializable {
			private static final long serialVersionUID = "DashboardGraphGrid.Series".hashCode();
			
            public String label = "";
            public String grid = "";
            public String column = "";
            
            public Series() {}
			public Series(Series series) {
				label = series.label;
				grid = series.grid;
				column = series.column;
			}
        }
        public GraphGridConfiguration() {
			super("GraphGrid", DashboardGraphGrid.class.getName());
		}
        // set default for old serialized objects
        private void readObject(ObjectInputStream s)
        		throws ClassNotFoundException, IOException {
        	s.defaultReadObject();
        	// Field initializers do not run during deserialization, so fields missing from the
        	// stream arrive null and get the same defaults here.
        	if (colorSet == null) {
        		colorSet = "default";
        	}
        	if (legend == null) {
        		legend = true;
        	}
        }
	}
	
	/**
	 * Only records the grid name; the chart is redrawn later by the timer, not from this callback.
	 */
	private final GridsModel.GridModelListener listener = new AbstractGridModelListener() {
		public void gridChanged(String gridName) {
			changed.add(gridName);
		}
	};
	
	/**
	 * Keyed by annotation label or by "label:row" and kept across rebuilds, so a rebuilt time
	 * chart reattaches values it already collected.
	 */
	private Map<String,TimePeriodValues> timeSeries = new LinkedHashMap<String, TimePeriodValues>();
	/**
	 * Builds one dataset per non-annotation label, each on its own auto-ranged axis, plus a last
	 * dataset holding all annotation series. Plain datasets start empty and get their series
	 * lazily from the updater. Series sharing a label end up in one dataset.
	 */
	private JFreeChart createLineChart() {
		Map<String,MyTimePeriodValuesCollection> tsCollections = new LinkedHashMap<String, MyTimePeriodValuesCollection>();
		MyTimePeriodValuesCollection annotations = new MyTimePeriodValuesCollection();
		for (GraphGridConfiguration.Series s : config().series) {
			MyTimePeriodValuesCollection tsc = new MyTimePeriodValuesCollection();
			if (s.label.toLowerCase().startsWith("annotation")) {
				TimePeriodValues tpv = timeSeries.get(s.label);
				if (tpv == null) {
					tpv = new TimePeriodValues(s.label);
					timeSeries.put(s.label, tpv);
				}
				annotations.addSeries(tpv, s.label);
			} else {
				tsCollections.put(s.label, tsc);
			}
		}
		// No dataset is passed here; datasets are set by index further down.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(config().title, null, null, 
				null, config().legend, true, false);
		
		updater = new Runnable() {
			// Start of the next period; each run covers lastTime to now and then moves lastTime
			// forward, so consecutive periods touch without gaps.
			long lastTime = System.currentTimeMillis() * 1000 / 1000;
			
			public void run() {
				List<String> rows = StringUtils.toList(config().onlyRows);
				long now = System.currentTimeMillis() * 1000 / 1000;
				TimePeriod time = new SimpleTimePeriod(lastTime, now);
				
				int count = 0;
				// For stacked and clustered bars the tick is split into one slice per series, so
				// bars sit side by side; a 1000 ms tick with 4 series gives 250 ms slices, and the
				// third series covers lastTime+500 to lastTime+750.
				long diff = (now - lastTime)/config().series.size();
				boolean useSegmentedInterval = config().type == DashboardGraph.GraphConfiguration.Type.STACKED_BAR || 
						config().type == DashboardGraph.GraphConfiguration.Type.CLUSTERED_BAR; 
				for (GraphGridConfiguration.Series s : config().series) {
					if (useSegmentedInterval) {
						time = new SimpleTimePeriod(lastTime + diff*count, lastTime + diff*(count+1));
					}
					// Counted before the skip checks, so a series keeps the same slice whether or
					// not its grid changed.
					count++;
					if (!changed.contains(s.grid)) continue;
					GridsModel.GridModel gm = gmodel.getModel(s.grid);
					int colindex = gm.findColumn(s.column);
					if (colindex == -1) continue;
					if (s.label.toLowerCase().startsWith("annotation")) {
						// Every non-empty cell in the column becomes an annotation for this
						// period, across all rows; the onlyRows filter is not applied here.
						for (GridsModel.GridRow row : gmodel.getModel(s.grid)) {
							Object val = row.columns[colindex];
							if (val == null || "".equals(val)) continue;
							timeSeries.get(s.label).add(new AnnotationTimePeriodValue(time, row.columns[colindex].toString()));
						}
						continue;
					}
					MyTimePeriodValuesCollection tsc = tsCollections.get(s.label);
					// Skips labels that had no dataset when the chart was built.
					if (tsc == null) continue;
					for (GridsModel.GridRow row : gmodel.getModel(s.grid)) {
						if (!rows.isEmpty() && !rows.contains(row.row)) continue;

						// One series per label and grid row, for example label "Price" and row
						// "ABC" give key "Price:ABC".
						String key = s.label + ":" + row.row;
						TimePeriodValues ts = timeSeries.get(key);
						if (ts == null) {
							ts = new TimePeriodValues(key);
							timeSeries.put(key,ts);
						}
						// The series is attached to its dataset the first time its row is seen;
						// later ticks only append values.
						if (!tsc.contains(key)) {
							tsc.addSeries(ts, key);
						}
						ts.add(time, row.asDouble(colindex));
					}
				}
				lastTime = now;
			}
		};

		XYPlot plot = chart.getXYPlot();
		int index = 0;
		// Dataset, renderer and range axis share index i, so each label gets its own left-hand
		// axis that is not forced to include zero.
		for (MyTimePeriodValuesCollection tsc : tsCollections.values()) {
			plot.setDataset(index, tsc);
			plot.setRenderer(index, new XYLineAndShapeRenderer(true, false));
			NumberAxis axis = new NumberAxis();
			axis.setAutoRangeIncludesZero(false);
			axis.setAutoRange(true);
			plot.setRangeAxis(index, axis);
			plot.setRangeAxisLocation(index, AxisLocation.BOTTOM_OR_LEFT);
			plot.mapDatasetToRangeAxis(index, index);
			index++;
		}
		// The annotation dataset goes last, at the index after the final plain dataset.
		plot.setDataset(index, annotations);
		plot.setRenderer(index, new AnnotationRenderer());
		GraphColorSet.configure(chart, config().colorSet);
		return chart;
	}
	
	/**
	 * Reuses the line chart's datasets and updater and swaps each non-annotation renderer for a
	 * stacked bar renderer with a 0.1 margin; colours are configured again after the swap.
	 */
	private JFreeChart createStackedBarChart() {
		JFreeChart chart = createLineChart();
		for (int i=0; i < chart.getXYPlot().getDatasetCount(); i++) {
			if (!(chart.getXYPlot().getRenderer(i) instanceof AnnotationRenderer))
				chart.getXYPlot().setRenderer(i, new ColorSetStackedXYBarRenderer(0.1d));
		}
		GraphColorSet.configure(chart, config().colorSet);
		return chart;
	}
	
	@SuppressWarnings("serial")
	class ColorSetStackedXYBarRenderer extends StackedXYBarRenderer {
		public ColorSetStackedXYBarRenderer(double margin) {
			super(margin);
			setShadowVisible(false);
			setBarPainter(new StandardXYBarPainter());
		}
	}
	
	
	/**
	 * Same as the stacked version, but bars are clustered and centred on the start of their
	 * period.
	 */
	private JFreeChart createClusteredBarChart() {
		JFreeChart chart = createLineChart();
		for (int i=0; i < chart.getXYPlot().getDatasetCount(); i++) {
			if (!(chart.getXYPlot().getRenderer(i) instanceof AnnotationRenderer))
				chart.getXYPlot().setRenderer(i, new ColorSetClusteredXYBarRenderer(0.1d, true));
		}
		return chart;
	}
	
	private class ColorSetClusteredXYBarRenderer extends ClusteredXYBarRenderer {
		public ColorSetClusteredXYBarRenderer(double margin, boolean centerBarAtStartValue) {
			super(margin, centerBarAtStartValue);
			setBarPainter(new StandardXYBarPainter());
			setShadowVisible(false);
		}
	}
	
	/**
	 * Category bar chart with row key equal to the grid row and column key equal to the series
	 * label, so setValue overwrites rather than keeps history. This updater reads every series on
	 * each tick, not only changed grids, and skips only the exact label "annotation".
	 */
	private JFreeChart createBarChart() {
		final DefaultCategoryDataset cdataset = new DefaultCategoryDataset();
		JFreeChart chart = ChartFactory.createBarChart(config().title, 
			null, null, cdataset, PlotOrientation.VERTICAL, config().legend, true, false);
	
		updater = new Runnable() {
			public void run() {
				List<String> rows = StringUtils.toList(config().onlyRows);
				
				for (GraphGridConfiguration.Series s : config().series) {
					if ("annotation".equals(s.label)) continue;
					GridsModel.GridModel gm = gmodel.getModel(s.grid);
					int colindex = gm.findColumn(s.column);
					if (colindex == -1) continue;
					for (GridsModel.GridRow row : gmodel.getModel(s.grid)) {
						if (!rows.isEmpty() && !rows.contains(row.row)) continue;
						cdataset.setValue(row.asDouble(colindex), row.row, s.label);
					}
				}
			}
		};
		return chart;
	}
	
	/**
	 * Pie slices are keyed "row:label", for example "ABC:Price", and each run replaces their
	 * values.
	 */
	private JFreeChart createPieChart() {
		final DefaultPieDataset pdataset = new DefaultPieDataset();
		JFreeChart chart = ChartFactory.createPieChart(config().title, 
			pdataset, config().legend, true, false);
		updater = new Runnable() {
			public void run() {
				List<String> rows = StringUtils.toList(config().onlyRows);
				
				for (GraphGridConfiguration.Series s : config().series) {
					if ("annotation".equals(s.label)) continue;
					GridsModel.GridModel gm = gmodel.getModel(s.grid);
					int colindex = gm.findColumn(s.column);
					if (colindex == -1) continue;
					for (GridsModel.GridRow row : gmodel.getModel(s.grid)) {
						if (!rows.isEmpty() && !rows.contains(row.row)) continue;
						pdataset.setValue(row.row + ":" + s.label, row.asDouble(colindex));
					}
				}
			}
		};
		GraphColorSet.configure(chart, config().colorSet);
		return chart;
	}
	
	@SuppressWarnings("serial")
	private class MyTimePeriodValuesCollection extends TimePeriodValuesCollection implements TableXYDataset, XYRangeInfo {
		Set<String> set = new HashSet<String>();
		
		/**
		 * The first series' length is used as the table row count; with no series the count is 0.
		 */
		public int getItemCount() {
			if (getSeriesCount() == 0) return 0;
			return super.getItemCount(0);
		}
		public Number getY(int series, int item) {
			// Items past the end of a shorter series read as 0.0, so indexing by the first series'
			// count stays within range.
			if (getSeries(series).getItemCount() <= item) return 0.0;
			return super.getY(series, item);
		}
		
		public void addSeries(TimePeriodValues series, String key) {
			super.addSeries(series);
			set .add(key);
		}
		
		public void removeSeries(TimePeriodValues series) {
			super.removeSeries(series);
			set.remove(series.getKey());
		}
		
		public boolean contains(String key) {
			return set.contains(key);
		}
		
		@Override
		public Range getRangeBounds(@SuppressWarnings("rawtypes") List visibleSeriesKeys, Range xRange, boolean includeInterval) {
			double max = -Double.MAX_VALUE;
			double min = Double.MAX_VALUE;
            for (int i=0; i < getSeriesCount(); i++) {
            	TimePeriodValues s = getSeries(i); 
            	if (visibleSeriesKeys.contains(s.getKey())) {
            		for (int j=0; j < s.getItemCount(); j++) {
            			TimePeriodValue v = s.getDataItem(j);
            			// Only items whose period meets xRange count.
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
            // max still at its start value means no item qualified, so no range is reported.
            if (max == -Double.MAX_VALUE) return null;
            return new Range(min,max);
        }
	}
}
