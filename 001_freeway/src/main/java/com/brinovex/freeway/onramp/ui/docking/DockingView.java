package com.brinovex.freeway.onramp.ui.docking;

import com.brinovex.cityfront.common.util.LookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

import org.flexdock.plaf.resources.paint.DefaultPainter;
import org.flexdock.plaf.resources.paint.Painter;
import org.flexdock.plaf.resources.paint.PainterResource;
import org.flexdock.plaf.theme.TitlebarUI;
import org.flexdock.view.Button;
import org.flexdock.view.Titlebar;
import org.flexdock.view.View;

/**
 * <p>Title: {@link DockingView}</p>
 * <p>Description: Frontend {@link View} implementation for flexdocks docking system. The View implements the Dockable
 * interface and allows this Freeway application to "dock" and layout the different user interface components.</p>
 * 
 * <p>Application specific theming is handled here; views are identified in the layout by their persistent id.</p>
 * @see org.flexdock.view.View
 * @see org.flexdock.docking.Dockable 
 */
public class DockingView extends View {
	
	/**
	 * The title doubles as tab text, and the maximize action is always added.
	 */
	public DockingView(String persistentId, String title) {
		this(persistentId, title, title, true);
	}
	
	/**
	 * Constuctor.
	 * 
	 * <p>Instantiating a {@link DockingView} will allow the view to be restored to the exact place in the UI where it was left on
	 * the previous users workspace. To define a view and have it saved and restored a persistent identifier must be provided.</p>
   *
	 * @param persistentId a unique value that will be used as the identifier in the layout perspective.
	 * @param title title to be used on title bar.
	 * @param tabText text to show in tab.
	 */
	public DockingView( String persistentId, String title, String tabText) {
		this(persistentId, title, tabText, true);
	}
	
  /**
   * Constructor.
   *
   * @param persistentId a unique value that will be used as the identifier in the layout perspective. Same requirement as in
   * {@link #DockingView(String, String)}.
   * @param title title to be used on title bar.
   * @param tabText text to show in tab.
   * @param allowMaximize adds a maximize action to the title bar.
   */
	public DockingView(String persistentId, String title, String tabText, boolean allowMaximize) {
		super(persistentId, title, tabText);
		// With false, the title bar gets no maximize button; other actions are unaffected.
		if (allowMaximize) {
		  addAction(new DockableMaximizeAction(this));
		}
	}
  
	@Override
	protected Titlebar createTitlebar() {
		return new MyTitleBar();
	}
	
	/**
	 * Every title bar shares one static TitlebarUI. updateUI always reinstalls it, so a
	 * look-and-feel switch cannot replace the custom theme.
	 */
	static class MyTitleBar extends Titlebar {
		
		static TitlebarUI myui = new MyTitlebarUI();
		public void updateUI() {
			setUI(myui);
		}
		
		@Override
		public Button createActionButton(Action action) {
			Button b = super.createActionButton(action);
			// Plain BasicButtonUI replaces the theme's button UI, so the empty border and rollover
			// icon set below are what actually show.
			b.setUI(new BasicButtonUI());
			b.setBorder(new EmptyBorder(1,1,1,1));
			b.setBorderPainted(false);
			// This reads the value the actions store under "SmallIconRollover". An action without
			// it gives null and no rollover icon. A non-Icon value throws ClassCastException.
			b.setRolloverIcon((Icon)action.getValue("SmallIconRollover"));
			// Buttons show only the icon, never the action NAME.
			b.setHideActionText(true);
			return b;
		}
		
	}
	
	@Override
	protected LayoutManager createLayout() {
		return new MyViewLayout();
	}
	
	class MyViewLayout extends View.ViewLayout {
		
		/**
		 * The content pane gets 2 pixels of padding at top and bottom and 5 at left and right. The
		 * title pane gets none.
		 */
		final Insets contentInsets = new Insets(2,5,2,5);
		
		MyViewLayout() {
			// flexdock 1.2.4: ViewLayout is an inner class with a no-arg constructor; its outer
			// instance is DockingView.this.
			super();
		}

		@Override
		public void layoutContainer(Container parent) {
			Rectangle b = parent.getBounds();
			Insets i = getInsets();
			int contentY = 0;
			// Example: a 400x300 parent with zero insets and a title pane 28 pixels high puts the
			// content at (5, 30), sized 390x268.
			int w = b.width - i.right - i.left;
			int h = b.height - i.top - i.bottom;
			
			if(titlepane!=null && titlepane.isVisible()) {
				Dimension titleSize = titlepane.getPreferredSize();
				titlepane.setBounds(0, 0, w, titleSize.height);
				contentY += titleSize.height;
			}
			
			if(contentPane!=null) {
				// Only the content pane's size loses the padding; the title pane keeps the full
				// width.
				w -= (contentInsets.left + contentInsets.right);
				h -= (contentY + contentInsets.top + contentInsets.bottom);
				contentPane.setBounds(contentInsets.left, contentInsets.top+contentY, w, h);
			}
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			Dimension s = super.preferredLayoutSize(parent);
			if(contentPane!=null) {
				// This adds the same 10x4 pixels that layoutContainer takes away, so the preferred
				// content size still fits.
				s.width += contentInsets.left + contentInsets.right;
				s.height += contentInsets.top + contentInsets.bottom;
			}
			return s;
		}
		
	}
	
	/**
	 * The background is LookAndFeel.primaryColor when active and a darker shade when inactive.
	 * Text is bold white in both states.
	 */
	static class MyTitlebarUI extends TitlebarUI {
		
		MyTitlebarUI() {
			Painter painter = new DefaultPainter();
			PainterResource presource = new PainterResource();
			presource.setBgColor(LookAndFeel.primaryColor.darker());
			presource.setBgColorActive(LookAndFeel.primaryColor);
			painter.setPainterResource(presource);
			
			setPainter(painter);
			antialiasing = RenderingHints.VALUE_ANTIALIAS_ON;
			// The title bar is 28 pixels high, with 4 pixels of padding above and below.
			defaultHeight = 28;
			insets = new Insets(4, 2, 4, 2);
		}
		
		@Override
		public void paint(Graphics g, JComponent jc) {
			super.paint(g, jc);
		}
		
		protected Color getFontColor(boolean active) {
			return Color.white;
		}
		
		public Font getFont() {
			// The font is derived from "Button.font" on every call, so it follows look-and-feel
			// font changes.
			return UIManager.getFont("Button.font").deriveFont(Font.BOLD);
		}
		
		/**
		 * Because the UI instance is shared, every title bar also shares this one border object.
		 */
		private Border myBorder = new OldRoundedBorderLine(Color.ORANGE.darker());
		
		protected Border getBorder(Titlebar titlebar) {
			return myBorder;
		}
		
	}
	
	/**
	 * <p>Title: {@link OldRoundedBorderLine}</p>
	 * <p>Description: Custom {@link Border} implementation drawing a rounded line.</p>
	 * 
	 */
	private static class OldRoundedBorderLine extends AbstractBorder {
		
		private static final long serialVersionUID = 1L;
		/**
		 * MARGIN is both the corner arc size and all four insets, so changing it changes both.
		 */
		private static final int MARGIN = 5;
		
		private Color color;
		
		/**
		 * Constructor.
		 * 
		 * @param clr Color for the border flourishes.
		 */
		OldRoundedBorderLine(Color clr) {
			this.color = clr;
		}
		
		/**
		 * Colorize the border.
		 * 
		 * @param clr Color for the border
		 */
		public void setColor(Color clr) {
			this.color = clr; 
		}
		
		/**
		 * {@link AbstractBorder}.
		 * <p>Paints the border for the specified component with the 
		 * specified position and size.</p>
		 * 
		 * @param c the component for whom this border is being painted
		 * @param g the paint graphics
		 * @param x the x position of the painted border
		 * @param y the y position of the painted border
		 * @param width the width of the painted border
		 * @param height the height of the painted border
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(this.color);
			// drawRoundRect covers width + 1 by height + 1 pixels, so one less keeps it inside.
			g.drawRoundRect(x, y, width - 1, height - 1, MARGIN, MARGIN);
		}
		
    /**
     * {@link AbstractBorder}.
     * <p>Reinitialize the insets parameter with this Border's current Insets.
     * @param c the component for which this border insets value applies
     * @param insets the object to be reinitialized
     * @return the <code>insets</code> object
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        // This fills and returns the caller's Insets object instead of allocating a new one.
        insets.left = MARGIN;
        insets.top = MARGIN;
        insets.right = MARGIN;
        insets.bottom = MARGIN;
        return insets;
    }
		
		/**
		 * {@link AbstractBorder}.
		 * <p>Returns the insets of the border.
		 * 
		 * @param c the component for which this border insets value applies 
		 */
		public Insets getBorderInsets(Component c) {
			return new Insets(MARGIN, MARGIN, MARGIN, MARGIN);
		}
		
	}
	
}
