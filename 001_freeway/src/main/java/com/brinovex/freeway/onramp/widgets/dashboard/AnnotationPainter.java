/*
 * Draws one point annotation as a small marker shape. Seven marker shapes are built once per
 * instance, each centred on the origin. paint picks one by the annotation's type, draws the
 * optional label above the point, moves the shape to the point, then fills and outlines it. The
 * returned shape is already at the point, so the caller can use it as a clickable area. A null
 * return means nothing was drawn.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jfree.util.ShapeUtilities;

public class AnnotationPainter {
    /**
     * Circle and square both span -5 to 5 on each axis, so a marker is 10 pixels across and
     * centred on the data point.
     */
    private final Shape circle = new Ellipse2D.Float(-5.0F, -5.0F, 10.0F, 10.0F);
    private final Shape square = new Rectangle2D.Double(-5.0F, -5.0F, 10.0F, 10.0F);
    private final Shape diamond = createDiamond(5.0F);
    /**
     * The four arrows all come from the right-arrow outline rotated about the origin, and each
     * call builds a new path, so no two fields share a path object.
     */
    private final Shape leftarrow = createLeftArrow();
    private final Shape rightarrow = createRightArrow();
    private final Shape uparrow = createUpArrow();
    private final Shape downarrow = createDownArrow();

    public AnnotationPainter() {
    }

    /**
     * x and y are used directly as drawing coordinates. defaultPaint colours only the label text.
     */
    public Shape paint(Graphics2D g2, AnnotationValue val, double x, double y, Paint defaultPaint) {
        Shape shape;
        switch(val.type) {
            case CIRCLE:
                shape = this.circle;
                break;
            case SQUARE:
                shape = this.square;
                break;
            case DIAMOND:
                shape = this.diamond;
                break;
            case LEFTARROW:
                shape = this.leftarrow;
                break;
            case RIGHTARROW:
                shape = this.rightarrow;
                break;
            case UPARROW:
                shape = this.uparrow;
                break;
            case DOWNARROW:
                shape = this.downarrow;
                break;
            // Any type without a marker here, such as CANDLE, returns null before anything is
            // drawn, so the caller must draw it another way.
            default:
                return null;
        }

        // The label is drawn before the marker, so the marker paints over any text it overlaps.
        // Its baseline sits 10 pixels above the point, which is 5 pixels above a circle's or
        // square's top edge.
        if (val.label != null) {
            g2.setPaint(defaultPaint);
            g2.setFont(new Font("Dialog", Font.BOLD, 9));
            g2.drawString(val.label, (int)x, (int)y - 10);
        }

        // Translation yields a new shape and leaves the field shapes centred at the origin for the
        // next call.
        shape = ShapeUtilities.createTranslatedShape(shape, x, y);
        g2.setStroke(new BasicStroke(1.0F));
        // The shape is filled with the annotation color first, then the black outline is drawn over it.
        g2.setPaint(val.color);
        g2.fill(shape);
        g2.setPaint(Color.BLACK);
        g2.draw(shape);
        return shape;
    }

    private static Shape createDiamond(float s) {
        GeneralPath path = new GeneralPath();
        // With s = 5 the corners are (0,-5), (5,0), (0,5) and (-5,0), matching the 10-pixel width
        // of the other markers.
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
        // A half-turn about the origin; because the right arrow is centred there, the left arrow
        // stays centred too.
        at.rotate(Math.toRadians(180.0D), 0.0D, 0.0D);
        arrow.transform(at);
        return arrow;
    }

    private static Shape createUpArrow() {
        GeneralPath arrow = new GeneralPath(createRightArrow());
        AffineTransform at = new AffineTransform();
        // In Java2D's y-down space, -90 degrees turns the right arrow's tip (7.5, 0) to (0, -7.5),
        // so the arrow points up the screen.
        at.rotate(Math.toRadians(-90.0D), 0.0D, 0.0D);
        arrow.transform(at);
        return arrow;
    }

    private static Shape createDownArrow() {
        GeneralPath arrow = new GeneralPath(createUpArrow());
        AffineTransform at = new AffineTransform();
        // Turning the up arrow a half-turn makes it point down the screen, still centred on the
        // origin.
        at.rotate(Math.toRadians(180.0D), 0.0D, 0.0D);
        arrow.transform(at);
        return arrow;
    }

    private static Shape createRightArrow() {
        GeneralPath arrow = new GeneralPath();
        // The outline sits in a 15-by-10 box: a shaft 5 high from x 0 to 10, then a head from x 10
        // to its tip at (15, 5).
        arrow.moveTo(0.0D, 2.5D);
        arrow.lineTo(10.0D, 2.5D);
        arrow.lineTo(10.0F, 0.0F);
        arrow.lineTo(15.0F, 5.0F);
        arrow.lineTo(10.0F, 10.0F);
        arrow.lineTo(10.0D, 7.5D);
        arrow.lineTo(0.0D, 7.5D);
        arrow.closePath();
        AffineTransform at = new AffineTransform();
        // Shifting by half the box puts its centre on the origin, so the arrow spans -7.5 to 7.5
        // across and -5 to 5 down, with its tip at (7.5, 0).
        at.translate(-7.5D, -5.0D);
        arrow.transform(at);
        return arrow;
    }
}
