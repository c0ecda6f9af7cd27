/*
 * Draws a JFreeChart scatter plot whose series are read from columns of grids in the grids model.
 * Each configured series names a grid plus an x and a y column; addXYSeries reads every row into
 * an XYSeries and adds it either to the main dataset or, when its color is "ANNOTATION", to a
 * second dataset drawn by an annotation renderer. buildUI unsubscribes from the old grids, creates
 * the chart, subscribes the listener to each series' grid and fills seriesMap. Grid changes
 * rebuild the datasets through the listener when autoRefresh is on; otherwise a Refresh button
 * calls refreshAll. The chart must exist before addXYSeries runs, because that method sets paints
 * on the chart's renderer.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.ui.Colors;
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
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYRangeInfo;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

class DashboardScatterPlot extends SystemWidget {
	
	static class ScatterPlotConfiguration extends DashboardDockableConfiguration {

		private static final long serialVersionUID = "DashboardScatterPlot".hashCode();

		String xLabel = "";
		String yLabel = "";
		boolean autoRefresh = true;		
		Collection<Series> series = new LinkedList<Series>();
		String colorSet = "default";
		/**
		 * This is a Boolean rather than a boolean so that a missing value can be detected as null
		 * after deserialization.
		 */
		Boolean legend = Boolean.TRUE;

		public static class Series implements Serializable {
			private static final long serialVersionUID = "DashboardScatterPlot.Series".hashCode();

			public String label;
			public String grid;
			public String x = "";
			public String y = "";
			public String color;

			public Series() { }
			/**
			 * Copies all five fields into a new Series instance.
			 */
			public Series(Series series) {
				this.label = series.label;
				this.grid = series.grid;
				this.x = series.x;
				this.y = series.y;
				this.color = series.color;
			}
		}

		public ScatterPlotConfiguration() {
			super("ScatterPlot", DashboardScatterPlot.class.getName());
		}

		/**
		 * A stream that lacks colorSet or legend leaves them null; the defaults are restored here
		 * so that createChart's legend.booleanValue() and the color set lookup get values.
		 */
		private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
			s.defaultReadObject();
			if (colorSet == null) {
				colorSet = "default";
			}
			if (legend == null) {
				legend = Boolean.TRUE;
			}
		}
	}

	private JFreeChart chart;
	/**
	 * allXY is dataset 0, drawn by the chart's default renderer; annotations is dataset 1, whose
	 * range computation is overridden by MyXYSeriesCollection.
	 */
	private XYSeriesCollection allXY = new XYSeriesCollection();
	private XYSeriesCollection annotations = new MyXYSeriesCollection();
	/**
	 * Keeps the configured series in insertion order; the value is null when a column of that
	 * series was not found in its grid.
	 */
	private Map<ScatterPlotConfiguration.Series, XYSeries> seriesMap = new LinkedHashMap<ScatterPlotConfiguration.Series, XYSeries>();

	private final GridsModel gridsModel = GridsController.getSingleton().getModel();

    public DashboardScatterPlot() 
    {
        super(new ScatterPlotConfiguration());
    }

	public JComponent begin(IWidgetContainer container, IWidgetConfiguration config) {
		super.begin(container, config);

		buildUI();

		return this;
	}

	/**
	 * Rebuilds both datasets, but re-reads only the series whose grid changed; all other series
	 * are re-added unchanged in map order. It does nothing until a chart exists or while
	 * autoRefresh is off.
	 */
	private GridsModel.GridModelListener listener = new AbstractGridModelListener() {
	    public void gridChanged(String gridName) {
	    	if (chart == null || config().autoRefresh == false) return;
	    	
        	allXY.removeAllSeries();
        	annotations.removeAllSeries();
	    	for (Map.Entry<ScatterPlotConfiguration.Series, XYSeries> entry : seriesMap.entrySet()) {
	    		ScatterPlotConfiguration.Series series = entry.getKey();
	    		XYSeries xy = entry.getValue();
	    		if (series.grid.equals(gridName)) {
	    			// addXYSeries puts the new series into its dataset by itself, so only the map
	    			// entry needs updating here.
	    			xy = addXYSeries(series);
        			entry.setValue(xy);
	    		}
	    		else if (xy != null) {
	    			// need to do this so we maintain the same order; the paint follows the new index
	            	if ("ANNOTATION".equals(series.color)) annotations.addSeries(xy);
	            	else {
	            		allXY.addSeries(xy);
	            		chart.getXYPlot().getRenderer().setSeriesPaint(allXY.indexOf(xy), Colors.parse(series.color));
	            	}
	    		}
	    	}
	    }	
	};
	
	/**
	 * Used by the Refresh button: it re-reads every series from its grid, whichever grid changed.
	 */
	private void refreshAll() {
    	allXY.removeAllSeries();
    	annotations.removeAllSeries();
    	for (Map.Entry<ScatterPlotConfiguration.Series, XYSeries> entry : seriesMap.entrySet()) {
    		ScatterPlotConfiguration.Series series = entry.getKey();

    		XYSeries xy = addXYSeries(series);
    		entry.setValue(xy);
    	}
	}
	
	private void buildUI() {

		// This runs while seriesMap still holds the previous series, so their grids are
		// unsubscribed before the map is cleared.
		cleanup();

		if (config().series != null) {
			// first remove the old subscribes
			for (ScatterPlotConfiguration.Series series : seriesMap.keySet()) {
				gridsModel.unsubscribe(series.grid, listener);
			}
		}
		
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout());

		// The new chart is stored before any series is added, because addXYSeries sets paints on
		// chart's renderer.
		getContentPane().add(new ChartPanel(chart = createChart()), BorderLayout.CENTER);

		// The manual Refresh button is shown only when the plot does not update on grid changes.
		if (config().autoRefresh == false) {
	        JButton refresh = new JButton("Refresh");
	        refresh.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent event) {
	        		refreshAll();
	        	}
	        });
	        JPanel panel = new JPanel(new BorderLayout());
	        panel.add(refresh, BorderLayout.EAST);		
			getContentPane().add(panel, BorderLayout.SOUTH);
		}

    	// The chart reuses the same dataset objects, so they and the map are emptied before being
    	// refilled.
    	allXY.removeAllSeries();
    	annotations.removeAllSeries();
		seriesMap.clear();
		
		if (config().series != null) {
			// subscribe to the grids we want to receive updates for
			for (ScatterPlotConfiguration.Series series : config().series) {
				gridsModel.subscribe(series.grid, listener);
			}
			
			for (ScatterPlotConfiguration.Series series : config().series) {
				if (series == null) {
					continue;
				}
			
				// A series with a missing column is stored with a null value, and later refreshes
				// try to read it again.
				XYSeries xy = addXYSeries(series);
				seriesMap.put(series, xy);
			}
		}

		getContentPane().validate();
		getContentPane().repaint();
    }

    /**
     * Unsubscribes the listener from the grid of every series currently in seriesMap.
     */
    public void cleanup() {
		for (ScatterPlotConfiguration.Series series : seriesMap.keySet()) {
			gridsModel.unsubscribe(series.grid, listener);
		}
    }

    public void configure() {
        ConfigureScatterPlotDialog dialog = new ConfigureScatterPlotDialog(this);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            configurationChanged();
        }
    }

	public void configurationChanged() {
		buildUI();
	}
	
	ScatterPlotConfiguration config()
	{
		return (ScatterPlotConfiguration)config;
	}
	
	/**
	 * The arguments after the orientation turn the legend on as configured, tooltips on and URLs
	 * off; the annotation dataset is added as dataset 1 with its own renderer.
	 */
	private JFreeChart createChart() {
		JFreeChart jfreechart = ChartFactory.createScatterPlot(config().title,
				config().xLabel, config().yLabel, allXY, PlotOrientation.VERTICAL,
				config().legend.booleanValue(), true, false);
		XYPlot xyPlot = (XYPlot) jfreechart.getPlot();
		xyPlot.setDomainCrosshairVisible(true);
		xyPlot.setRangeCrosshairVisible(true);
		xyPlot.setDataset(1, annotations);
        xyPlot.setRenderer(1, new AnnotationRenderer());
		GraphColorSet.configure(jfreechart, config().colorSet);
		return jfreechart;
	}

	/**
	 * Returns null when findColumn gives -1 for either column. Rows with null in either column are
	 * skipped; for a plain series, an x of "1.5" and a y of "3" become the point (1.5, 3.0), and
	 * non-numeric text throws NumberFormatException to the caller.
	 */
	private XYSeries addXYSeries(ScatterPlotConfiguration.Series series) {
		GridsModel.GridModel gmodel = gridsModel.getModel(series.grid);

		int xindex = gmodel.findColumn(series.x);
		int yindex = gmodel.findColumn(series.y);

		if (xindex == -1 || yindex == -1) {
			return null;
		}

		if (series.label == null) {
			// XYSeries needs a non-null key, so a missing label becomes an empty one.
			series.label = "";
		}
		XYSeries xy = new XYSeries(series.label);

		for (GridsModel.GridRow row : gmodel.getAll()) {

			if (row.columns[xindex] == null || row.columns[yindex] == null) {
				continue;
			}  

			// a series with the color "ANNOTATION" holds text annotations instead of y values
			if ("ANNOTATION".equals(series.color)) {
				Object y = row.columns[yindex];
				// Empty annotation text is skipped; otherwise the y cell's text is attached to the
				// x position.
				if (y != null && !"".equals(y)) {
					xy.add(new AnnotationXYItem(Double.parseDouble(row.columns[xindex].toString()), y.toString()));
				}
			}
			else {
				xy.add(Double.parseDouble(row.columns[xindex].toString()), Double.parseDouble(row.columns[yindex].toString()));
			}
		}

		XYPlot plot = chart.getXYPlot();

    	if ("ANNOTATION".equals(series.color)) {
    		annotations.addSeries(xy);
    	}
    	else {
    		allXY.addSeries(xy);
    		// The paint is keyed by the index the series has just taken in allXY, so it can only
    		// be set after addSeries.
    		plot.getRenderer().setSeriesPaint(allXY.indexOf(xy), Colors.parse(series.color));
    	}

		return xy;
	}
	
	/**
	 * Computes the y range of the annotation dataset: annotation items contribute their low and
	 * high, plain items their y value. Example: one annotation from 2 to 5 and a plain item at 7,
	 * all inside xRange, give the range 2..7.
	 */
	private class MyXYSeriesCollection extends XYSeriesCollection implements XYRangeInfo {
		@Override
		public Range getRangeBounds(@SuppressWarnings("rawtypes") List visibleSeriesKeys, Range xRange, boolean includeInterval) {
			 // Starting with max below min lets the first item set both bounds and makes an empty
			 // result show up as max < min.
			 double max = -Double.MAX_VALUE;
			 double min = Double.MAX_VALUE;
			 for (int i = 0; i < getSeriesCount(); i++) {
				 XYSeries s = getSeries(i);
				 // Only series whose keys are listed as visible are counted.
				 if (visibleSeriesKeys.contains(s.getKey())) {
					 for (int j = 0; j < s.getItemCount(); j++) {
						XYDataItem v = s.getDataItem(j);
						// Only items within the x range count.
						if (xRange.contains(v.getXValue())) {
							double _low;
							double _high;
							if (v instanceof AnnotationValue.IAnnotationValue) {
								AnnotationValue.IAnnotationValue annot = (AnnotationValue.IAnnotationValue) v;
								_low = annot.getAnnotation().getLow();
								_high = annot.getAnnotation().getHigh();
							}
							else {
								_low = _high = v.getYValue();
							}
							max = Math.max(_high, max);
							min = Math.min(_low, min);
						}
					 }
				 }
			 }
			 // no values were found
			 if (max < min) return null;
			 return new Range(min, max);
		}
	}
}
