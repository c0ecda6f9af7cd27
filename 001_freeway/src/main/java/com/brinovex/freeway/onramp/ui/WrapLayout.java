package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.SwingUtilities;

/**
 * A FlowLayout whose preferred height is that of the rows it wraps into at the container's
 * current width, so a parent gives it room for every row. The preferred width stays that of a
 * single row; the minimum width is that of the widest component.
 */
@SuppressWarnings("serial")
public class WrapLayout extends FlowLayout {
	/**
	 * The preferred height last given to the parent, and the height last asked for after a
	 * layout; they stop a container whose parent ignores its preferred size from being laid out
	 * again and again.
	 */
	private int reportedHeight = -1;
	private int requestedHeight = -1;

	public WrapLayout(int align) {
		super(align);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		Dimension size = layoutSize(target, true);
		reportedHeight = size.height;
		return size;
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	@Override
	public void layoutContainer(final Container target) {
		super.layoutContainer(target);
		// The width is only known now. When the rows need another height than the parent was told,
		// the parent lays the container out again with the new preferred height.
		int height = layoutSize(target, true).height;
		if (height != reportedHeight && height != requestedHeight) {
			requestedHeight = height;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					target.revalidate();
				}
			});
		}
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int hgap = getHgap();
			int vgap = getVgap();
			// Before the first layout there is no width, and everything fits on one row.
			int available = target.getWidth() > 0
					? target.getWidth() - insets.left - insets.right - 2 * hgap
					: Integer.MAX_VALUE;
			int rowWidth = 0;
			int rowHeight = 0;
			int height = 0;
			int singleRow = 0;
			int widest = 0;
			for (Component c : target.getComponents()) {
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				// The same test as FlowLayout.layoutContainer, so the rows counted here are the
				// rows laid out.
				if (rowWidth > 0 && rowWidth + hgap + d.width > available) {
					height += rowHeight + vgap;
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += (rowWidth > 0 ? hgap : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
				singleRow += (singleRow > 0 ? hgap : 0) + d.width;
				widest = Math.max(widest, d.width);
			}
			height += rowHeight;
			int width = preferred ? singleRow : widest;
			return new Dimension(width + insets.left + insets.right + 2 * hgap,
					height + insets.top + insets.bottom + 2 * vgap);
		}
	}
}
