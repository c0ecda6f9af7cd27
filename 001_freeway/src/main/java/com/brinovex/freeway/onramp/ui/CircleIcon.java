/*
 * Paints a filled, antialiased circle with an outline one shade darker, in a square whose side is
 * the size given (10 by default).
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A filled circle of one colour. An invisible icon keeps its size but paints nothing.
 */
public class CircleIcon implements Icon {
	private final int size;
	private Color color = Color.GRAY;
	private boolean visible = true;

	public CircleIcon() {
		this(10);
	}

	public CircleIcon(int size) {
		this.size = size;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A null colour also paints nothing, while the icon keeps its size.
		if (!visible || color == null)
			return;
		// Hints and colours go to a copy, disposed in finally, so the caller's Graphics is left
		// unchanged.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			// drawOval covers width plus one pixel, so size 10 draws across x to x+9, inside the
			// 10-pixel icon.
			g2.fillOval(x, y, size - 1, size - 1);
			g2.setColor(color.darker());
			g2.drawOval(x, y, size - 1, size - 1);
		} finally {
			g2.dispose();
		}
	}

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public int getIconHeight() {
		return size;
	}
}
