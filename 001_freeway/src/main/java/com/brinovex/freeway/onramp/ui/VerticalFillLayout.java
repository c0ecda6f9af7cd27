/*
 * Stacks the visible children from top to bottom at the full inner width, then fits them to the
 * container's height. When their preferred heights overflow the space, children from the bottom up
 * drop to their minimum height until the stack fits. When there is spare room, only the last
 * visible child grows, up to its maximum height. The size queries sum the heights of the visible
 * children and take the widest width. lastWidth links preferredLayoutSize and layoutContainer, so
 * a change of width leads to a later revalidate instead of a layout at stale heights.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.SwingUtilities;

//try to shrink or grow lowest visible component, if necessary
public class VerticalFillLayout implements LayoutManager2
{
	/**
	 * Width seen at the last preferred-size query or layout; 0 means unknown and lets the next
	 * layout proceed.
	 */
	private int lastWidth = 0;
	
	@Override
	public void addLayoutComponent(Component comp, Object constraints)
	{
	}
	
	@Override
	public Dimension maximumLayoutSize(Container target)
	{
		int width = 0;
		int height = 0;
		
		for(Component c : target.getComponents())
		{
			if(c.isVisible())
			{
				Dimension max = c.getMaximumSize();
				width = Math.max(width, c.getMaximumSize().width);
				height += max.height;
			}
		}

		return new Dimension(width, height);
	}

	@Override
	public float getLayoutAlignmentX(Container target)
	{
		return 0;
	}

	@Override
	public float getLayoutAlignmentY(Container target)
	{
		return 0;
	}

	@Override
	public void invalidateLayout(Container target)
	{
		lastWidth = 0;
	}

	@Override
	public void addLayoutComponent(String name, Component comp)
	{
	}

	@Override
	public void removeLayoutComponent(Component comp)
	{
	}

	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		// Recording the width here lets layoutContainer tell whether the container was resized
		// after its preferred size was computed.
		lastWidth = parent.getWidth();
		
		int width = 0;
		int height = 0;
		
		for(Component c : parent.getComponents())
		{
			if(c.isVisible())
			{
				Dimension size = c.getPreferredSize();
				width = Math.max(width, size.width);
				height += size.height;
			}
		}
		
		Insets insets = parent.getInsets();
		return new Dimension(width + insets.left+insets.right, height + insets.top+ insets.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		int width = 0;
		int height = 0;
		
		for(Component c : parent.getComponents())
		{
			if(c.isVisible())
			{
				Dimension size = c.getMinimumSize();
				width = Math.max(width, size.width);
				height += size.height;
			}
		}

		return new Dimension(width, height);
	}

	@Override
	public void layoutContainer(final Container parent)
	{
		Insets insets = parent.getInsets();
		int avail = parent.getHeight()-(insets.top+insets.bottom);
		int width = parent.getWidth();
		
		// After a width change the children's preferred heights may differ, so this layout is
		// skipped and a revalidate is queued. That revalidate invalidates the container, which
		// resets lastWidth through invalidateLayout, so the next pass does lay out.
		if(width != lastWidth && lastWidth != 0)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
                public void run()
                {
					parent.revalidate();
                }
			});
			return;
		}

		lastWidth = width;
		width -= insets.left+insets.right;
		
		int heights[] = new int[parent.getComponentCount()];
		
		int total = 0;
		for(int i=0; i<heights.length; ++i)
		{
			Component c = parent.getComponent(i);
			if(c.isVisible())
			{
				heights[i] = c.getPreferredSize().height;
				total += heights[i];
			}
		}
		
		int last = findLastVisible(parent);
		if(last == -1)
			return;
		
		// For example, with 300 pixels available and preferred heights of 100, 150 and 120 (total
		// 370), the last child drops to its minimum, say 40, making the total 290. It then gets
		// the 10 spare pixels back and ends at 50.
		if(total > avail)
		{
			//too tall already, shrink last visible, if necessary
			for(int i=heights.length-1; i>=0; --i)
			{
				int h = heights[i];
				Component c = parent.getComponent(i);
				if(c.isVisible())
				{
					heights[i] = c.getMinimumSize().height;
					total -= h - heights[i];
					if(total <= avail)
					{
						heights[i] += avail - total;
						break;
					}
				}
			}
			
			//layout
			int y = insets.top;
			for(int i=0; i<heights.length; ++i)
			{
				Component c = parent.getComponent(i);
				if(c.isVisible())
				{
					//last: set to remaining size
					if(heights[i] > avail)
					{
						c.setBounds(insets.left, y, width, avail);
						y += avail; avail = 0;
					}
					else //set to preferred size
					{
						c.setBounds(insets.left, y, width, heights[i]);
						y += heights[i]; avail -= heights[i];
					}
				}
			}
		}
		else //smaller than required, extend last visible
		{
			// The growth is capped at the last child's maximum height, and any space beyond that
			// stays empty; for example, 500 available, a total of 300, and a last child with
			// preferred height 100 and maximum 250 gives 250.
			heights[last] = Math.min(parent.getComponent(last).getMaximumSize().height, heights[last]+avail-total);
			
			int y = insets.top;
			for(int i=0; i<parent.getComponentCount(); ++i)
			{
				Component c = parent.getComponent(i);
				if(c.isVisible())
				{
					c.setBounds(insets.left, y, width, heights[i]);
					y += heights[i];
				}
			}
		}
	}

	/**
	 * Returns -1 when no child is visible, in which case layoutContainer leaves every child where
	 * it is.
	 */
	private int findLastVisible(Container container)
	{
		for(int i=container.getComponentCount()-1; i>=0;--i)
		{
			if(container.getComponent(i).isVisible())
				return i;
		}
		return -1;
	}

}
