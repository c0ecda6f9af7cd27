package com.brinovex.freeway.onramp.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * A label whose HTML text wraps to the label's current width; its preferred height is the
 * height of the wrapped text. Plain text (without "&lt;html&gt;") does not wrap.
 */
@SuppressWarnings("serial")
public class WrappingJLabel extends JLabel {

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		View view = (View) getClientProperty(BasicHTML.propertyKey);
		if (view == null || getWidth() <= 0 || isPreferredSizeSet())
			return size;
		Insets insets = getInsets();
		int width = getWidth() - insets.left - insets.right;
		if (width <= 0)
			return size;
		// Laying the text out at the current width gives the wrapped height.
		view.setSize(width, 0);
		int height = (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS));
		return new Dimension(Math.min(size.width, getWidth()), height + insets.top + insets.bottom);
	}
}
