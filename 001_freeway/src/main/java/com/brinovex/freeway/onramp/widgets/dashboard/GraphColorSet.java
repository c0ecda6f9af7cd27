/*
 * Turns a color set name or a custom property string into five chart colors and paints a
 * JFreeChart with them. Three named sets are registered in a static map. get() returns the shared
 * instance for a known name and otherwise parses the string into a new custom set. configure()
 * looks the set up, paints chart, plot, title and legend, and adds grid, axis and label colors by
 * plot type for XY, category and pie plots.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.ui.Colors;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;

/**
 * GraphColorSet is centralized here to ease 
 * customization of available profiles and handling of
 * visual graph variables.
 */
public abstract class GraphColorSet {

	/**
	 * Insertion-ordered, so names() returns default, light and dark in that order.
	 */
	private static Map<String, GraphColorSet> sets = new LinkedHashMap<String, GraphColorSet>();
	
	static {
		
		sets.put( "default", new DefaultSet() );
		sets.put( "light", new LightSet() );
		sets.put( "dark", new DarkSet() );

	}
	
	public static GraphColorSet get( String config ) {
		
		GraphColorSet set = sets.get( config );
		// A known name returns its one shared instance; anything else, such as a dialog string
		// with bg, cbg, l, cl and g keys, becomes a new custom set on each call.
		if ( set != null ) return set;
		
		return new CustomColorSet( parseColors( config ) );
		
	}
	
	public static String[] names() {
		return sets.keySet().toArray( new String[ sets.size() ] );
	}
	
	public abstract Color getBackground();
	public abstract Color getContentBackground();
	public abstract Color getLabel();
	public abstract Color getContentLabel();
	public abstract Color getGrid();
	
	private static Color[] parseColors( String config ) {

		// The array order matches the DefaultSet constructor: background, content background,
		// label, content label, grid.
		Color[] colors = new Color[ 5 ];

		Properties props = StringUtils.getProperties( config );
		
		// Each missing key falls back to the text BLACK before it is parsed.
		colors[ 0 ] = Colors.parse( props.getProperty( "bg", "BLACK" ) );
		colors[ 1 ] = Colors.parse( props.getProperty( "cbg", "BLACK" ) );
		colors[ 2 ] = Colors.parse( props.getProperty( "l", "BLACK" ) );
		colors[ 3 ] = Colors.parse( props.getProperty( "cl", "BLACK" ) );
		colors[ 4 ] = Colors.parse( props.getProperty( "g", "BLACK" ) );

		return colors;

	}

	public static void configure( JFreeChart chart, String colorSet ) {
		
		GraphColorSet set = GraphColorSet.get( colorSet );
		
        chart.setBackgroundPaint( set.getBackground() );
		chart.setAntiAlias( true );
		
        Plot plot = chart.getPlot();
		plot.setBackgroundPaint( set.getContentBackground() );
		// The plot outline uses the content label color, not the grid color.
		plot.setOutlinePaint( set.getContentLabel() );
		chart.getTitle().setPaint( set.getLabel());
	
    	if ( plot instanceof XYPlot ) {
        	
    		XYPlot xyPlot = (XYPlot)plot;
    		xyPlot.setDomainGridlinePaint( set.getGrid() );
    		xyPlot.setRangeGridlinePaint( set.getGrid() );
    		
            xyPlot.setDomainCrosshairPaint( set.getGrid() );
            xyPlot.setDomainMinorGridlinePaint( set.getGrid() );

            xyPlot.getDomainAxis().setTickLabelPaint( set.getLabel() );
            
            // Every range axis is painted, not only the primary one; the category branch below
            // paints only the axis that getRangeAxis() returns.
            for ( int a = 0; a < xyPlot.getRangeAxisCount(); ++a ) {
            
            	xyPlot.getRangeAxis( a ).setTickLabelPaint( set.getLabel() );
            	
            }
            
            // Renderers are looked up by dataset index; only AnnotationRenderer ones get the
            // content label color for their item labels.
            for ( int a = 0; a < xyPlot.getDatasetCount(); ++a ) {
            	
            	XYItemRenderer renderer = xyPlot.getRenderer( a );
            	if ( renderer instanceof AnnotationRenderer ) {
            		((AnnotationRenderer)renderer).setBaseItemLabelPaint( set.getContentLabel() );
            	}
            	
            }

            // FORWARD draws dataset 0 first, so datasets with higher indices are painted on top.
            xyPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD );
    		
        }
    	
    	if ( plot instanceof CategoryPlot ) {
        	
    		CategoryPlot categoryPlot = (CategoryPlot)plot;
    		categoryPlot.setDomainGridlinePaint( set.getGrid() );
    		categoryPlot.setRangeGridlinePaint( set.getGrid() );
    		
            categoryPlot.setDomainCrosshairPaint( set.getGrid() );

            categoryPlot.getDomainAxis().setTickLabelPaint( set.getLabel() );
            categoryPlot.getRangeAxis().setTickLabelPaint( set.getLabel() );
    		
        }
    	
    	if ( plot instanceof PiePlot ) {
    		
    		PiePlot piePlot = (PiePlot)plot;
    		piePlot.setLabelLinkPaint( set.getGrid() );
    		
    	}

    	// Legend colors are set only when the chart has a legend, and a fresh
    	// DefaultDrawingSupplier then replaces the plot's series paint sequence.
    	if ( chart.getLegend() != null ) {
    		chart.getLegend().setBackgroundPaint( set.getBackground() );
    		chart.getLegend().setItemPaint( set.getLabel() );
        	chart.getPlot().setDrawingSupplier( new DefaultDrawingSupplier() );
    	}

		
	}
	
	private static class DefaultSet extends GraphColorSet {
		
		final Color bg;
		final Color bgContent;
		final Color label;
		final Color labelContent;
		final Color grid;
		
		protected DefaultSet( Color bg, Color bgContent, Color label, Color labelContent, Color grid ) {
			this.bg = bg; 
			this.bgContent = bgContent;
			this.label = label; 
			this.labelContent = labelContent;
			this.grid = grid;
		}
		
		private DefaultSet() {
			// The default set has a white chart background, a light gray plot, black labels and
			// white grid lines.
			this( Color.WHITE, Color.LIGHT_GRAY, Color.BLACK, Color.BLACK, Color.WHITE );
		}

		@Override
		public Color getBackground() { return bg; }

		@Override
		public Color getContentBackground() { return bgContent; }

		@Override
		public Color getLabel() { return label; }
		
		@Override
		public Color getContentLabel() { return labelContent; }
		
		@Override
		public Color getGrid() { return grid; }
		
	}
	
	private static class LightSet extends DefaultSet {
		LightSet() {
			super( Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK, Color.LIGHT_GRAY );
		}
	}
	
	private static class DarkSet extends DefaultSet {
		
		DarkSet() {
			super( Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE, Color.LIGHT_GRAY );
		}
		
	}
	
	private static class CustomColorSet extends DefaultSet {
	
		/**
		 * Expects at least five colors, in parseColors order.
		 */
		CustomColorSet( Color[] colors ) {
			super( colors[ 0 ], colors[ 1 ], colors[ 2 ], colors[ 3 ], colors[ 4 ] );
		}

	}
	
}
