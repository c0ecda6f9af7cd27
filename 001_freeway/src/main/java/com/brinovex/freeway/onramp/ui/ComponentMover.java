package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Lets the user drag registered components around inside their parent. With auto layout on,
 * doLayout runs after each drag so that the parent can put the components in their new order.
 */
public abstract class ComponentMover {
	private final MouseAdapter mouseHandler = new MouseHandler();
	private boolean autoLayout;

	public void registerComponent(Component... components) {
		for (Component c : components) {
			c.addMouseListener(mouseHandler);
			c.addMouseMotionListener(mouseHandler);
		}
	}

	public void setAutoLayout(boolean autoLayout) {
		this.autoLayout = autoLayout;
	}

	/**
	 * Called after a drag when auto layout is on.
	 */
	protected abstract void doLayout();

	/**
	 * Called when a component starts to move, before its first move.
	 */
	protected abstract void draggingStarted(Component destination);

	/**
	 * Called when the mouse is released after a drag, before doLayout.
	 */
	protected abstract void draggingStopped(Component destination);

	private class MouseHandler extends MouseAdapter {
		private Point pressed;
		private boolean dragging;

		@Override
		public void mousePressed(MouseEvent e) {
			pressed = e.getPoint();
			dragging = false;
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (pressed == null)
				return;
			Component c = e.getComponent();
			Container parent = c.getParent();
			if (parent == null)
				return;
			if (!dragging) {
				dragging = true;
				draggingStarted(c);
			}
			// The component follows the mouse, kept inside its parent.
			int x = c.getX() + e.getX() - pressed.x;
			int y = c.getY() + e.getY() - pressed.y;
			x = Math.max(0, Math.min(x, parent.getWidth() - c.getWidth()));
			y = Math.max(0, Math.min(y, parent.getHeight() - c.getHeight()));
			c.setLocation(x, y);
			parent.repaint();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			pressed = null;
			if (!dragging)
				return;
			dragging = false;
			draggingStopped(e.getComponent());
			if (autoLayout)
				doLayout();
		}
	}
}
