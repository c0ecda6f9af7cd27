// Stand-in for the maker's cityfront utility library (not served by any registry): only the members this project calls.
package com.brinovex.cityfront.common.util;

import java.awt.Color;
import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * Small Swing helpers: colour arithmetic, running on the event thread, and placing windows.
 */
public final class SwingUtil {

	/** The factor used by {@link #brighter(Color)}, the same as {@link Color#brighter()}. */
	private static final double DEFAULT_FACTOR = 0.7;

	private SwingUtil() {
	}

	/**
	 * Returns a brighter shade of the colour, as {@link Color#brighter()} does, keeping its alpha.
	 */
	public static Color brighter(Color c) {
		return brighter(c, DEFAULT_FACTOR);
	}

	/**
	 * Returns a brighter shade of the colour: each channel is divided by the factor and clamped to
	 * 255, and a channel too dark to grow is first raised to a small minimum, as
	 * {@link Color#brighter()} does. The alpha is kept. A factor closer to 1 gives a subtler change.
	 *
	 * @param factor between 0 and 1, both excluded
	 */
	public static Color brighter(Color c, double factor) {
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		int alpha = c.getAlpha();
		int min = (int) (1.0 / (1.0 - factor));
		if (r == 0 && g == 0 && b == 0) {
			return new Color(min, min, min, alpha);
		}
		return new Color(brighten(r, min, factor), brighten(g, min, factor), brighten(b, min, factor), alpha);
	}

	private static int brighten(int channel, int min, double factor) {
		if (channel > 0 && channel < min) {
			channel = min;
		}
		return Math.min((int) (channel / factor), 255);
	}

	/**
	 * Returns the colour half way between the two: the rounded mean of each of red, green, blue
	 * and alpha.
	 */
	public static Color blend(Color a, Color b) {
		return new Color(mean(a.getRed(), b.getRed()), mean(a.getGreen(), b.getGreen()),
				mean(a.getBlue(), b.getBlue()), mean(a.getAlpha(), b.getAlpha()));
	}

	private static int mean(int x, int y) {
		return (x + y + 1) / 2;
	}

	/**
	 * Runs the task on the Swing event thread: at once if the caller is already on it, otherwise
	 * later through {@link SwingUtilities#invokeLater(Runnable)}.
	 */
	public static void executeInEDT(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	/**
	 * Returns the top-left corner that centres an area of the given width and height on the point.
	 */
	public static Point getCenterPoint(Point center, int width, int height) {
		return new Point(center.x - width / 2, center.y - height / 2);
	}
}
