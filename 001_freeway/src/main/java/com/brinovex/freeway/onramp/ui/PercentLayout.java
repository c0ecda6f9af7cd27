/*
 * Lays out a container's components in one row, left to right. Each takes a fixed percentage of
 * the width left after insets and gaps, and all are stretched to the full inner height. The
 * percents array is matched to components by index, and layoutContainer requires the two counts to
 * be equal. Computed widths are cached per container width and discarded by invalidateLayout. The
 * first container laid out binds the layout, so it cannot serve another.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

public class PercentLayout implements LayoutManager2 {


    private final int[] percents;
    private final int hgap;
    private int[] cachedWidths;
    private int cachedWidth;
    private Container parent;

    public PercentLayout(int[] percents) {
        this(percents, 0);
    }

    public PercentLayout(int[] percents, int hgap) {
        this.percents = percents;
        this.hgap = hgap;
    }


    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        int width = 0;
        int height = 0;
        Component[] comps = parent.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Dimension size = comps[i].getPreferredSize();
            // This is the row width this component needs to get its preferred width at its
            // percentage; for example, 50px at 25% needs 200px. The largest such need wins.
            int widthNeeded = (int) (size.width / ((float) percents[i] / 100));
            width = Math.max(width, widthNeeded);
            height = Math.max(size.height, height);
        }
        width += (comps.length - 1) * hgap;
        Insets i = parent.getInsets();
        return new Dimension(width + i.left + i.right, height + i.top + i.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        int width = 0;
        int height = 0;
        for (Component c : parent.getComponents()) {
            Dimension size = c.getMinimumSize();
            // A gap is added before each component once the running width is positive, and the
            // component widths are summed.
            if (width > 0) width += hgap;
            width += size.width;
            height = Math.max(size.height, height);
        }

        Insets i = parent.getInsets();
        return new Dimension(width + i.left + i.right, height + i.top + i.bottom);
    }

    public void layoutContainer(Container parent) {
        if (percents.length != parent.getComponentCount()) {
            throw new IllegalStateException("percents length != component count");
        }

        Dimension size = parent.getSize();
        Insets i = parent.getInsets();

        // Widths are recomputed only when they are missing or when the parent's width differs from
        // the one they were computed for.
        if (cachedWidths == null || size.width != cachedWidth) {
            cachedWidths = widths(parent);
        }

        int x = i.left;
        int height = size.height - i.top - i.bottom;

        for (int j = 0; j < percents.length; j++) {
            int width = cachedWidths[j];
            Component c = parent.getComponent(j);
            c.setBounds(x, i.top, width, height);
            x += width;
            x += hgap;
        }
    }

    private int[] widths(Container parent) {
        if (this.parent == null) this.parent = parent;
        if (this.parent != parent) {
            throw new IllegalStateException("PercentLayout cannot be shared with multiple Containers");
        }

        Dimension size = parent.getSize();
        Insets i = parent.getInsets();
        cachedWidth = size.width;
        int avail = size.width - i.left - i.right;
        // Gaps sit between components, so there is one fewer gap than components.
        avail -= hgap * (percents.length - 1);
        int[] widths = new int[percents.length];
        int used = 0;
        for (int j = 0; j < widths.length; j++) {
            widths[j] = (avail * percents[j]) / 100;
            used += widths[j];
        }

        /* distribute leftover pixels */
        for (int j = 0; j < avail - used; j++) {
            // Integer division rounded each width down, so each leftover pixel goes to the next
            // component in turn until the widths sum to avail. For example, avail 101 at 50/50
            // gives 51 and 50. Percents summing below 100 also fill the row: 30/30 on 100 gives 50
            // and 50.
            widths[j % widths.length]++;
        }

        return widths;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
    }

    public Dimension maximumLayoutSize(Container parent) {
        int width = 0;
        int height = 0;
        for (Component c : parent.getComponents()) {
            Dimension size = c.getMaximumSize();
            if (width > 0) width += hgap;
            width += size.width;
            height = Math.max(size.height, height);
        }

        Insets i = parent.getInsets();
        return new Dimension(width + i.left + i.right, height + i.top + i.bottom);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0;
    }

    public void invalidateLayout(Container target) {
        cachedWidths = null;
    }
}
