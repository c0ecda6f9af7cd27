/*
 * A bordered container whose titled border carries an arrow icon and which holds one scrollable
 * content component; a click anywhere on the panel shows or hides that content. setContentPane
 * wraps the content in a ScrollPanel inside a JScrollPane. setOpen toggles the visibility of that
 * scroll pane, lays the panel out again, and notifies the registered ActionListeners with the
 * command "open" or "closed". The border reads the same open flag when it paints, to choose the
 * down or the right arrow.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.ui.images.Images;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.border.TitledBorder;

/**
 * Single external component, with show/hide functionality
 */

public class ShowHidePanel extends JComponent
{
	private boolean isopen = true;
	private final Icon right = Images.getIcon("arrow-right.png");
	private final Icon down = Images.getIcon("arrow-down.png");
	/**
	 * A set, so adding the same listener twice registers it once, and the order in which listeners
	 * are notified is unspecified.
	 */
	private final Set<ActionListener> listeners = new HashSet<ActionListener>();
	
	public ShowHidePanel(String label)
	{
		setBorder(new MyTitledBorder(label));
		setLayout(new BorderLayout());
		
		addMouseListener(new MouseAdapter()
        {
			@Override
			public void mouseClicked(MouseEvent e)
			{
				setOpen(!isopen);
			}
        });
	}

	protected void fireActionListeners()
	{
		ActionEvent e = new ActionEvent(this, 0, isopen? "open": "closed");
		for(ActionListener l: listeners)
			l.actionPerformed(e);
	}
	
	public boolean isOpen() {
		return isopen;
	}

	public void setOpen(boolean open) {
		isopen = open;
		
		// Component 0 is the scroll pane added by setContentPane, so setContentPane must run
		// before the first setOpen call or click.
		getComponent(0).setVisible(isopen);
		revalidate();
		fireActionListeners();
	}

	public void setContentPane(JComponent c)
	{
		removeAll();
		// removeAll keeps the scroll pane as the only child, which is what setOpen relies on when
		// it takes component 0.
		add(new JScrollPane(new ScrollPanel(c)), BorderLayout.CENTER);
	}
	
	public void addActionListener(ActionListener l)
	{
		listeners.add(l);
	}
	
	public void removeActionListener(ActionListener l)
	{
		listeners.remove(l);
	}
	
	private class ScrollPanel extends JPanel implements Scrollable
	{
		public ScrollPanel(JComponent c)
		{
			setLayout(new GridLayout());
			add(c);
		}

		@Override
        public Dimension getPreferredScrollableViewportSize()
        {
			return getPreferredSize();
        }

		@Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
        {
			// The orientation is ignored: steps are a tenth and a fifth of the visible height, for
			// example 30 and 60 pixels for a 300-pixel view.
			return visibleRect.height/10;
        }

		@Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
        {
			return visibleRect.height/5;
        }

		@Override
        public boolean getScrollableTracksViewportWidth()
        {
	        // Tracking the viewport width sizes the content to the panel's width, so the content
	        // scrolls only vertically.
	        return true;
        }

		@Override
        public boolean getScrollableTracksViewportHeight()
        {
	        return false;
        }
	}
	
	private class MyTitledBorder extends TitledBorder
	{
		public MyTitledBorder(String title)
		{
			// The leading spaces leave room at the start of the title for the arrow icon painted
			// at x=2.
			super("    "+title);
		}

		@Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
			Graphics copy = g.create();
			super.paintBorder(c, g, x, y, width, height);
			if(isopen)
				down.paintIcon(c, g, 2, 0);
			else
				right.paintIcon(c, g, 2, 0);
			copy.dispose();
        }
	}
}
