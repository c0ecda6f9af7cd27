/*
 * Builds a dashboard widget that draws one 3D plot from grid data. Each configured series names a
 * grid and three columns, and createPlot reads every row of that grid into a bar, line, scatter or
 * surface trace, or into text annotations. buildUI keeps one subscription on each distinct grid
 * the series use. With auto refresh on, the shared listener rebuilds the whole content pane when a
 * grid changes; otherwise a Refresh button does it. configure and configurationChanged rerun
 * buildUI, cleanup drops the subscriptions, and the chosen rotate or zoom mode lives on the widget
 * so it survives each rebuild.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.ui.Colors;
import com.brinovex.freeway.onramp.widgets.grids.AbstractGridModelListener;
import com.brinovex.freeway.onramp.widgets.grids.GridsController;
import com.brinovex.freeway.onramp.widgets.grids.GridsModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.math.plot.Plot3DPanel;
import org.math.plot.canvas.Plot3DCanvas;
import org.math.plot.plotObjects.Axis;
import org.math.plot.plots.Plot;
import org.math.plot.render.AWTDrawer;
import org.math.plot.render.AbstractDrawer;

@SuppressWarnings("serial")
class Dashboard3DPlot extends SystemWidget {

	/**
	 * Names of the grids currently subscribed with listener, so buildUI and cleanup unsubscribe
	 * exactly these.
	 */
	private Set<String> grids = new HashSet<String>();
	private final GridsModel gridsModel;


	public Dashboard3DPlot() {
		super(new ThreeDPlotConfiguration());
		this.gridsModel = GridsController.getSingleton().getModel();
	}

	@Override
	public JComponent begin(IWidgetContainer container, IWidgetConfiguration config) {
		super.begin(container, config);
		buildUI();
		return this;
	}

	/**
	 * One listener is shared by all subscribed grids. The changed flag merges bursts: each call
	 * queues a runnable, but the first one to run refreshes and clears the flag, so later
	 * runnables from the same burst do nothing unless another change came in between. Calls made
	 * while auto refresh is off are ignored.
	 */
	private GridsModel.GridModelListener listener = new AbstractGridModelListener() {
		private boolean changed = false;

		@Override
		public void gridChanged(String gridName) {
			if (!config().autoRefresh)
				return;
			changed = true;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (changed)
						refreshAll();
					changed = false;
				}
			});
		}
	};

	/**
	 * Discards the whole pane and rebuilds it from the current grid contents through createPlot.
	 * validate and repaint are needed because components are swapped after the pane is already
	 * shown.
	 */
	private void refreshAll() {
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(createPlot(), BorderLayout.CENTER);
		if (!config().autoRefresh) {
			JButton refresh = new JButton("Refresh");
			refresh.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshAll();
				}
			});
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(refresh, BorderLayout.EAST);
			getContentPane().add(panel, BorderLayout.SOUTH);
		}
		getContentPane().validate();
		getContentPane().repaint();
	}

	/**
	 * Order matters: old subscriptions are removed while grids still holds their names, and only
	 * then is the set cleared and refilled. Set.add returns false for a grid already in the set,
	 * so two series on the same grid subscribe only once.
	 */
	private void buildUI() {
		for (String grid : grids)
			gridsModel.unsubscribe(grid, listener);
		refreshAll();
		grids.clear();
		if (config().series != null)
			for (ThreeDPlotConfiguration.Series series : config().series) {
				if (grids.add(series.grid))
					gridsModel.subscribe(series.grid, listener);
			}
	}

	/**
	 * Releases every grid subscription that buildUI made.
	 */
	@Override
	public void cleanup() {
		for (String grid : grids)
			gridsModel.unsubscribe(grid, listener);
	}

	@Override
	public void configure() {
		Configure3DPlotDialog dialog = new Configure3DPlotDialog(this);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			configurationChanged();
		}
	}

	public void configurationChanged() {
		buildUI();
	}

	ThreeDPlotConfiguration config() {
		return (ThreeDPlotConfiguration) config;
	}

	public static final Font DEFAULT_TITLE_FONT = new Font("SansSerif", Font.BOLD, 18);

	@SuppressWarnings("serial")
	static class ThreeDPlotConfiguration extends DashboardDockableConfiguration {

		/**
		 * String.hashCode is fixed by the language spec, so this id is the same on every run.
		 */
		private static final long serialVersionUID = "Dashboard3DPlot".hashCode();

		String xLabel = "";
		String yLabel = "";
		String zLabel = "";
		boolean autoRefresh = true;
		/**
		 * Each Series becomes one trace, and this order is the order in which default colors are
		 * handed out.
		 */
		Collection<Series> series = new LinkedList<ThreeDPlotConfiguration.Series>();
		String colorSet = "default";
		public static enum PlotType {BAR, LINE, SCATTER, SURFACE}
		PlotType plotType = PlotType.BAR;
		Boolean legend = Boolean.TRUE;

		public ThreeDPlotConfiguration() {
			super("3DPlot", Dashboard3DPlot.class.getName());
		}

		@SuppressWarnings("serial")
		public static class Series implements Serializable {
			private static final long serialVersionUID = "Dashboard3DPlot.Series".hashCode();
			
			public String label;
			public String grid;
			public String x = "";
			public String y = "";
			public String z = "";
			/**
			 * A null color takes the next default paint, and the value "ANNOTATION" turns the
			 * series into text labels.
			 */
			public String color;

			public Series() {
			}

			public Series(Series series) {
				this.label = series.label;
				this.grid = series.grid;
				this.x = series.x;
				this.y = series.y;
				this.z = series.z;
				this.color = series.color;
			}

		}

		/**
		 * Fields that are missing or null in the stream come back null from defaultReadObject, so
		 * these two are reset to their defaults; createPlot unboxes legend and would fail on null.
		 */
		private void readObject(java.io.ObjectInputStream s) throws java.lang.ClassNotFoundException,
				java.io.IOException {
			s.defaultReadObject();
			if (colorSet == null)
				colorSet = "default";
			if (legend == null)
				legend = Boolean.TRUE;
		}

	}

	// canvas action mode
	int actionMode = Plot3DCanvas.ROTATION;
	
	/**
	 * Builds a fresh panel on each call: a title, then a canvas with axis labels, and a popup menu
	 * that switches between rotate and zoom through actionMode.
	 */
	private Component createPlot() {

		GraphColorSet cset = GraphColorSet.get(config().colorSet);

		JPanel p = new JPanel(new BorderLayout());
		p.setOpaque(true);
		p.setBackground(cset.getBackground());
		JLabel title = new JLabel(config().title);
		title.setFont(DEFAULT_TITLE_FONT);
		title.setHorizontalAlignment(SwingConstants.CENTER);
		title.setForeground(cset.getLabel());
		p.add(title, BorderLayout.NORTH);

		final Plot3DCanvas canvas = new Plot3DCanvas();
		canvas.setAxisLabel(0, config().xLabel);
		canvas.setAxisLabel(1, config().yLabel);
		canvas.setAxisLabel(2, config().zLabel);
		canvas.setBackground(cset.getContentBackground());
		canvas.setEditable(false);
		canvas.setActionMode(actionMode);
		
		final JPopupMenu popup = new JPopupMenu();
		// The two check items act as an exclusive pair. Selecting one sets actionMode and unticks
		// the other, while unticking the active item changes nothing.
		final JCheckBoxMenuItem rotate = new JCheckBoxMenuItem("Rotate Mode", actionMode == Plot3DCanvas.ROTATION);
		final JCheckBoxMenuItem zoom = new JCheckBoxMenuItem("Zoom Mode", actionMode == Plot3DCanvas.ZOOM);
		rotate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (rotate.isSelected()) {
					actionMode = Plot3DCanvas.ROTATION;
					canvas.setActionMode(actionMode);
					zoom.setSelected(false);
				}
			}
		});
		zoom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (zoom.isSelected()) {
					actionMode = Plot3DCanvas.ZOOM;
					canvas.setActionMode(actionMode);
					rotate.setSelected(false);
				}
			}
		});
		popup.add(rotate);
		popup.add(zoom);
		popup.add(new JMenuItem(new AbstractAction("Reset Rotate & Zoom") {
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						canvas.resetBase();
					}
				});
			}
		}));
		canvas.setComponentPopupMenu(popup);
		
		final Plot3DPanel plot = new Plot3DPanel(canvas, "SOUTH");
		plot.removePlotToolBar();
		plot.setBackground(cset.getBackground());

		// A new supplier is made on each build, so series without a color get the same sequence of
		// default paints on every rebuild.
		DrawingSupplier ds = new DefaultDrawingSupplier();

		AnnotationPlot aplot = new AnnotationPlot();

		for (ThreeDPlotConfiguration.Series series : config().series) {
			ArrayList<Double> x = new ArrayList<Double>();
			ArrayList<Double> y = new ArrayList<Double>();
			ArrayList<Double> z = new ArrayList<Double>();

			GridsModel.GridModel gmodel = gridsModel.getModel(series.grid);
			// A series is skipped silently if its grid is missing or if any of its three columns
			// is not found.
			if (gmodel == null)
				continue;
			int xindex = gmodel.findColumn(series.x);
			int yindex = gmodel.findColumn(series.y);
			int zindex = gmodel.findColumn(series.z);

			if (xindex == -1 || yindex == -1 || zindex == -1)
				continue;

			for (GridsModel.GridRow row : gmodel.getAll()) {
				// A row is used only if all three of its cells are non-null.
				if (row.columns[xindex] == null || row.columns[yindex] == null || row.columns[zindex] == null)
					continue;
				// For annotation series, x and y are read as numbers but the z cell is passed as
				// text; AnnotationXYZ takes its z from that text.
				if ("ANNOTATION".equals(series.color))
					aplot.add(new AnnotationXYZ(row.asDouble(xindex).doubleValue(), row.asDouble(yindex).doubleValue(), row.columns[zindex].toString()));
				else {
					x.add(row.asDouble(xindex).doubleValue());
					y.add(row.asDouble(yindex).doubleValue());
					z.add(row.asDouble(zindex).doubleValue());
				}
			}

			// Annotation series were already sent to aplot, and a series with no usable rows adds
			// no trace.
			if ("ANNOTATION".equals(series.color) || x.isEmpty() && y.isEmpty() && z.isEmpty())
				continue;

			Color color = series.color != null ? Colors.parse(series.color) : (Color) ds.getNextPaint();
			switch (config().plotType) {
			case BAR:
				plot.addBarPlot(series.label, color, toDoubles(x), toDoubles(y), toDoubles(z));
				break;
			case LINE:
				plot.addLinePlot(series.label, color, toDoubles(x), toDoubles(y), toDoubles(z));
				break;
			case SCATTER:
				plot.addScatterPlot(series.label, color, toDoubles(x), toDoubles(y), toDoubles(z));
				break;
			// A surface needs the points laid out on a grid, which createGridMatrix builds.
			case SURFACE:
				GridPlotData gpd = createGridMatrix(x, y, z);
				plot.addGridPlot(series.label, color, gpd.x, gpd.y, gpd.z);
				break;
			}
		}

		// The annotation plot is added only when there is at least one annotation, so its getData
		// rows, which always include the origin, appear only then.
		if (aplot.annos.size() > 0)
			plot.addPlot(aplot);

		canvas.getGrid().setColor(cset.getGrid());
		for (Axis a : canvas.getGrid().getAxis()) {
			a.setColor(cset.getContentLabel());
		}

		p.add(plot, BorderLayout.CENTER);
		// legend is a Boolean that is unboxed here; readObject keeps it non-null.
		if (!config().legend)
			plot.removeLegend();

		return p;

	}

	/**
	 * Turns scattered points into a z matrix indexed [y][x] over the sorted distinct x and y
	 * values. Every point's x and y are in those arrays, so binarySearch always finds them. Cells
	 * with no point stay 0, and a repeated (x, y) keeps the last z. Example: x=[1,2,1], y=[5,5,6],
	 * z=[7,8,9] gives x=[1,2], y=[5,6], z=[[7,8],[9,0]].
	 */
	private GridPlotData createGridMatrix(ArrayList<Double> x, ArrayList<Double> y, ArrayList<Double> z) {
		Set<Double> unique = new HashSet<Double>(x);
		// A HashSet has no fixed order, so the array must be sorted before binarySearch can use
		// it.
		double[] sortedX = toDoubles(unique);
		Arrays.sort(sortedX);

		unique = new HashSet<Double>(y);
		double[] sortedY = toDoubles(unique);
		Arrays.sort(sortedY);

		double[][] zGrid = new double[sortedY.length][sortedX.length];
		for (int i = 0; i < x.size(); i++) {
			double x0 = x.get(i);
			double y0 = y.get(i);
			double z0 = z.get(i);
			int k = Arrays.binarySearch(sortedX, x0);
			int j = Arrays.binarySearch(sortedY, y0);
			zGrid[j][k] = z0;
		}

		GridPlotData gpd = new GridPlotData();
		gpd.x = sortedX;
		gpd.y = sortedY;
		gpd.z = zGrid;
		return gpd;
	}

	/**
	 * Unboxes the values in the collection's iteration order.
	 */
	private static double[] toDoubles(Collection<Double> doubles) {
		double[] d = new double[doubles.size()];
		Object[] array = doubles.toArray();
		for (int i = 0; i < array.length; i++)
			d[i] = (Double) array[i];
		return d;
	}

	private static class GridPlotData {
		double[] x, y;
		double[][] z;
	}

	/**
	 * A plot that draws each annotation's text at the screen projection of its x, y and z instead
	 * of drawing a marker. setData ignores its input and isSelected returns an empty array, so the
	 * plot keeps its own points. It is hidden from the legend.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static class AnnotationPlot extends Plot {

		// add widens row 0 to the smallest and row 1 to the largest x, y and z of the annotations
		// (rows are points). Because they start at 0, the range always includes 0.
		private final double[][] data = { { 0, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
		private final List<AnnotationXYZ> annos = new ArrayList<Dashboard3DPlot.AnnotationXYZ>();

		public AnnotationPlot() {
			super("Annotation", Color.BLACK);
		}

		public void setData(double[][] d) {

		}

		public double[][] getData() {
			return data;
		}

		public double[] isSelected(int scrnCoord[], AbstractDrawer draw) {
			return new double[0];
		}

		public void plot(AbstractDrawer draw, Color c) {
			AnnotationPainter painter = new AnnotationPainter();
			// The drawer is cast to AWTDrawer to reach its projection, which maps the 3D point to
			// screen x and y.
			AWTDrawer drawer = (AWTDrawer) draw;
			for (AnnotationXYZ xyz : annos) {
				int[] screen = drawer.projection.screenProjection(new double[] { xyz.x, xyz.y, xyz.z });
				painter.paint(draw.getGraphics2D(), xyz.av, screen[0], screen[1], Color.black);
			}
		}

		public boolean showInLegend() {
			return false;
		}

		// Records the annotation and widens the min and max rows in data to include it.
		public void add(AnnotationXYZ xyz) {
			annos.add(xyz);
			data[0][0] = Math.min(data[0][0], xyz.x);
			data[1][0] = Math.max(data[1][0], xyz.x);
			data[0][1] = Math.min(data[0][1], xyz.y);
			data[1][1] = Math.max(data[1][1], xyz.y);
			data[0][2] = Math.min(data[0][2], xyz.z);
			data[1][2] = Math.max(data[1][2], xyz.z);
		}

	}

	/**
	 * One label position. z is the numeric value that AnnotationValue reads from the text, not a
	 * number taken from the grid.
	 */
	private class AnnotationXYZ {

		final double x, y, z;
		final AnnotationValue av;

		public AnnotationXYZ(double x, double y, String annotation) {
			this.av = new AnnotationValue(annotation);
			this.x = x;
			this.y = y;
			this.z = av.getValue().doubleValue();
		}

	}

}
