package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list that takes the width of its viewport and lays each cell out at that width before it is
 * measured, so cells that wrap their text (WrappingJLabel) get the height they need. Heights are
 * measured again whenever the width changes.
 */
@SuppressWarnings("serial")
public class ObjectJList<T> extends JList<T> {

	public ObjectJList() {
		addComponentListener(new ComponentAdapter() {
			private int width = -1;

			@Override
			public void componentResized(ComponentEvent e) {
				if (getWidth() != width) {
					width = getWidth();
					// The list UI caches cell heights and measures them again after a renderer
					// change; the renderer stays the same.
					firePropertyChange("cellRenderer", null, getCellRenderer());
				}
			}
		});
	}

	@Override
	public ListCellRenderer<? super T> getCellRenderer() {
		final ListCellRenderer<? super T> renderer = super.getCellRenderer();
		if (renderer == null || getWidth() <= 0)
			return renderer;
		return new ListCellRenderer<T>() {
			@Override
			public Component getListCellRendererComponent(JList<? extends T> list, T value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Component c = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				c.setSize(list.getWidth(), Math.max(1, c.getHeight()));
				invalidateTree(c);
				c.validate();
				return c;
			}
		};
	}

	private static void invalidateTree(Component c) {
		c.invalidate();
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				invalidateTree(child);
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}
}
