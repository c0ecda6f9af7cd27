/*
 * Renders XY chart items that carry an AnnotationValue, as markers or small candlesticks rather
 * than lines. drawItem reads the annotation from an item in a TimePeriodValuesCollection or
 * XYSeriesCollection and turns the x value and annotation value into screen coordinates. It then
 * draws candles itself, hands every other type to AnnotationPainter, and registers the drawn area
 * as a chart entity for tooltips. The inner tooltip generator reads the same annotation,
 * describing candles by their four prices and other items by the standard x/y label.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import com.brinovex.freeway.onramp.widgets.dashboard.AnnotationValue.IAnnotationValue;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.Range;
import org.jfree.data.time.TimePeriodValue;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleEdge;
import org.jfree.util.PublicCloneable;

public class AnnotationRenderer extends AbstractXYItemRenderer implements XYItemRenderer, Cloneable, PublicCloneable, Serializable {
    /**
     * One generator instance serves every series and item. The constructor sets it as the base
     * generator, and getToolTipGenerator returns it directly.
     */
    private final XYToolTipGenerator toolTipGenerator = new AnnotationRenderer.MyToolTipGenerator();
    private final AnnotationPainter painter = new AnnotationPainter();

    public AnnotationRenderer() {
        this.setBaseToolTipGenerator(toolTipGenerator);
    }

    @Override
    public LegendItem getLegendItem(int datasetIndex, int series) {
        return null;
    }

    @Override
    public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D plotArea, PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {
        AnnotationValue val;
        // Only these two dataset kinds are read. For any other dataset, or an item that is not an
        // IAnnotationValue, the method returns without drawing or adding an entity.
        if (dataset instanceof TimePeriodValuesCollection) {
            TimePeriodValue dataItem = ((TimePeriodValuesCollection)dataset).getSeries(series).getDataItem(item);
            if (dataItem instanceof IAnnotationValue) {
                IAnnotationValue value = (IAnnotationValue)dataItem;
                val = value.getAnnotation();
            } else {
                return;
            }
        } else {
            if (!(dataset instanceof XYSeriesCollection)) {
                return;
            }

            XYDataItem dataItem = ((XYSeriesCollection)dataset).getSeries(series).getDataItem(item);
            if (dataItem instanceof IAnnotationValue) {
                IAnnotationValue value = (IAnnotationValue)dataItem;
                val = value.getAnnotation();
            } else {
                return;
            }
        }

        Paint labelPaint = getBaseItemLabelPaint();
        EntityCollection entities = null;
        // info is null when no rendering info is being gathered, and then no hotspots are
        // recorded.
        if (info != null) {
            entities = info.getOwner().getEntityCollection();
        }

        double x = dataset.getXValue(series, item);
        // The y position comes from the annotation, not from the dataset's y value. The two
        // annotation item classes set them equal when they are built.
        Number y = val.getValue();
        RectangleEdge domainEdge = plot.getDomainAxisEdge();
        RectangleEdge rangeEdge = plot.getRangeAxisEdge();
        double transX = domainAxis.valueToJava2D(x, plotArea, domainEdge);
        double transY = rangeAxis.valueToJava2D(y.doubleValue(), plotArea, rangeEdge);

        // ohlc holds open, high and low in entries 0, 1 and 2 and close in entry 3, with high and
        // low already widened to cover open and close. The candle is a vertical line from high to
        // low with 10-pixel ticks at each end, plus a 7-pixel body between open and close.
        if (val.type == AnnotationValue.Type.CANDLE) {
            g2.setPaint(val.color != null ? val.color : labelPaint);
            g2.setStroke(new BasicStroke(1));
            double highY = rangeAxis.valueToJava2D(val.ohlc[1], plotArea, rangeEdge);
            double lowY = rangeAxis.valueToJava2D(val.ohlc[2], plotArea, rangeEdge);
            g2.drawLine((int) transX - 5, (int) highY, (int) transX + 5, (int) highY);
            g2.drawLine((int) transX - 5, (int) lowY, (int) transX + 5, (int) lowY);
            g2.drawLine((int) transX, (int) highY, (int) transX, (int) lowY);
            double maxOpenClose = Math.max(val.ohlc[0], val.ohlc[3]);
            double minOpenClose = Math.min(val.ohlc[0], val.ohlc[3]);
            // When open equals close the body would have zero height, so only the line and ticks
            // are drawn.
            if (maxOpenClose != minOpenClose) {
                // On an axis that is not inverted, the larger price maps to the smaller screen y,
                // so maxOpenCloseY is the body's top edge. For example, open 10 and close 12 put
                // the top at 12's y and give a green body.
                double maxOpenCloseY = rangeAxis.valueToJava2D(maxOpenClose, plotArea, rangeEdge);
                double minOpenCloseY = rangeAxis.valueToJava2D(minOpenClose, plotArea, rangeEdge);
                Shape rect = new Rectangle2D.Double(transX - 3, maxOpenCloseY, 7, Math.abs(maxOpenCloseY - minOpenCloseY));
                g2.setPaint(val.ohlc[0] < val.ohlc[3] ? Color.GREEN : Color.RED);
                g2.fill(rect);
            }
            if (val.label != null) {
                g2.setPaint(labelPaint);
                g2.setFont(new Font("Dialog", Font.BOLD, 9));
                // The label is offset 5 pixels right so it clears the candle's ticks.
                g2.drawString(val.label, (int) transX + 5, (int) transY - 10);
            }
            // An entity is added only when the point at the annotation's value lies inside the
            // plot area. The candle hotspot covers the full high-low span and is 11 pixels wide.
            if (entities != null && isPointInRect(plotArea, transX, transY)) {
                addEntity(entities, new Rectangle2D.Double(transX - 5, highY, 11, Math.abs(highY - lowY)), dataset, series, item, transX, transY);
            }
            return;
        }

        // Every non-candle type has a painter shape, so this is the marker already placed at the
        // point, and it doubles as the hotspot.
        Shape shape = painter.paint(g2, val, transX, transY, labelPaint);

        if (entities != null && isPointInRect(plotArea, transX, transY)) {
            addEntity(entities, shape, dataset, series, item, transX, transY);
        }
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The fields declared here are final, so the clone keeps the same painter and tooltip
        // generator as the original.
        return super.clone();
    }
    @Override
    public Range findRangeBounds(XYDataset dataset) {
        // The true flag asks the inherited method to include item intervals when it computes the
        // range.
        return this.findRangeBounds(dataset, true);
    }

    private static Shape createDiamond(float s) {
        GeneralPath path = new GeneralPath();
        path.moveTo(0.0F, -s);
        path.lineTo(s, 0.0F);
        path.lineTo(0.0F, s);
        path.lineTo(-s, 0.0F);
        path.closePath();
        return path;
    }

    private static Shape createLeftArrow() {
        GeneralPath arrow = new GeneralPath(createRightArrow());
        AffineTransform at = new AffineTransform();
        at.rotate(Math.toRadians(180.0D), 0.0D, 0.0D);
        arrow.transform(at);
        return arrow;
    }

    private static Shape createUpArrow() {
        GeneralPath arrow = new GeneralPath(createRightArrow());
        AffineTransform at = new AffineTransform();
        at.rotate(Math.toRadians(-90.0D), 0.0D, 0.0D);
        arrow.transform(at);
        return arrow;
    }

    private static Shape createDownArrow() {
        GeneralPath arrow = new GeneralPath(createUpArrow());
        AffineTransform at = new AffineTransform();
        at.rotate(Math.toRadians(180.0D), 0.0D, 0.0D);
        arrow.transform(at);
        return arrow;
    }

    private static Shape createRightArrow() {
        GeneralPath arrow = new GeneralPath();
        arrow.moveTo(0.0D, 2.5D);
        arrow.lineTo(10.0D, 2.5D);
        arrow.lineTo(10.0F, 0.0F);
        arrow.lineTo(15.0F, 5.0F);
        arrow.lineTo(10.0F, 10.0F);
        arrow.lineTo(10.0D, 7.5D);
        arrow.lineTo(0.0D, 7.5D);
        arrow.closePath();
        AffineTransform at = new AffineTransform();
        at.translate(-7.5D, -5.0D);
        arrow.transform(at);
        return arrow;
    }

    @Override
    public XYToolTipGenerator getToolTipGenerator(int series, int item) {
        return toolTipGenerator;
    }

    /**
     * Reads the annotation the same way drawItem does, then describes the item.
     */
    private class MyToolTipGenerator implements XYToolTipGenerator {
        /**
         * Used for non-candle items, which are labelled from the dataset's own x and y values.
         */
        private StandardXYItemLabelGenerator labelGenerator = new StandardXYItemLabelGenerator();

        public String generateToolTip(XYDataset dataset, int series, int item) {
            AnnotationValue val;
            if (dataset instanceof TimePeriodValuesCollection) {
                IAnnotationValue value = (IAnnotationValue)((TimePeriodValuesCollection)dataset).getSeries(series).getDataItem(item);
                val = value.getAnnotation();
            } else {
                // Datasets of any other kind get no tooltip.
                if (!(dataset instanceof XYSeriesCollection)) {
                    return null;
                }

                IAnnotationValue value = (IAnnotationValue)((XYSeriesCollection)dataset).getSeries(series).getDataItem(item);
                val = value.getAnnotation();
            }

            if (val.type == AnnotationValue.Type.CANDLE) {
                // The high and low printed here are the widened values from AnnotationValue, so
                // they always bound open and close.
                return "open " + val.ohlc[0] + ", high " + val.ohlc[1] + ", low " + val.ohlc[2] + ", close " + val.ohlc[3];
            }

            return labelGenerator.generateLabel(dataset, series, item);
        }
    }

}
