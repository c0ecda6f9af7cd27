/*
 * Shows string choices as a horizontal row of toggle buttons, laid out by HLayout, with any number
 * selected. buildButtons replaces every button whenever choices are set, so the selection is lost,
 * and attaches a ComponentMover subclass whose doLayout reorders the children by x position.
 * getSelected reads button texts in the current child order, so reordering can change its result.
 * ChangeListeners hear every button model change as well as setChoices and setSelected, so one
 * click can produce several events.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class JPickBox extends JPanel {
	private String[] choices;
	private Set<ChangeListener> listeners = new HashSet<ChangeListener>();
	private ListModel lmodel;
	private ListDataListener ldlistener;

	public JPickBox() {
		setLayout(new HLayout());
		setChoices(new String[] { "Sample1", "Sample2", "Sample3" });
	}

	public void setChoices(String[] choices) {
		this.choices = choices;
		buildButtons();
		fireChangeListeners();
	}

	public String[] getChoices() {
		return choices;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public String[] getSelected() {
		List<String> selected = new ArrayList<String>();
		for (Component c : getComponents()) {
			JToggleButton b = (JToggleButton) c;
			if (b.isSelected())
				selected.add(b.getText());
		}
		return StringUtils.toArray(selected);
	}

	public void setSelected(String[] choices) {
		// Matching is by button text, so unknown values do nothing. Each button that changes fires
		// its own event, and then one more follows.
		List<String> selected = Arrays.asList(choices);
		for (Component c : getComponents()) {
			JToggleButton b = (JToggleButton) c;
			b.setSelected(selected.contains(b.getText()));
		}
		fireChangeListeners();
	}

	protected void fireChangeListeners() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners)
			l.stateChanged(e);
	}

	private void buildButtons() {
		removeAll();
		for (String choice : choices) {
			JToggleButton b = new JToggleButton(choice);
			// A button's change listener fires on any model change, such as rollover or press, not
			// only on selection.
			b.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					fireChangeListeners();
				}
			});
			add(b);
		}
		ComponentMover cm = new ComponentMover() {
			boolean state;

			@Override
			protected void doLayout() {
				String[] current;
				current = getSelected();
				Component[] comps = getComponents();
				Arrays.sort(comps, new Comparator<Component>() {
					public int compare(Component o1, Component o2) {
						// Sorts by x; at equal x the later child comes first. Example: children at
						// index 1 and 3, both at x 0, sort as 3 then 1.
						int result = o1.getX() - o2.getX();
						if (result == 0)
							return getComponentIndex(o2) - getComponentIndex(o1);
						else
							return result;
					}
				});
				// Re-adding in sorted order makes child order match the positions that HLayout
				// uses on revalidate.
				removeAll();
				for (Component c : comps)
					add(c);
				// The comparison is order-sensitive, so moving selected buttons past each other
				// also fires.
				if (!Arrays.equals(getSelected(), current))
					fireChangeListeners();
				revalidate();
			}

			@Override
			protected void draggingStarted(Component destination) {
				// The selection saved here is put back by draggingStopped, so a drag leaves the
				// button's selection as it was.
				if (destination instanceof JToggleButton)
					state = ((JToggleButton) destination).isSelected();
			}

			@Override
			protected void draggingStopped(Component destination) {
				if (destination instanceof JToggleButton)
					((JToggleButton) destination).setSelected(state);

			}
		};
		cm.registerComponent(getComponents());
		cm.setAutoLayout(true);
	}

	private int getComponentIndex(Component comp) {
		for (int i = 0; i < getComponentCount(); i++)
			if (getComponent(i) == comp)
				return i;
		return -1;
	}

	private class HLayout implements LayoutManager {
		private final int hgap = 3;

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			int x = 0;
			int y = 0;
			for (Component c : parent.getComponents()) {
				// Example: buttons of 50x20 and 60x24 with no insets give 116x24. The gap is added
				// after every button, including the last.
				x += c.getPreferredSize().width + hgap;
				y = Math.max(y, c.getPreferredSize().height);
			}
			x += parent.getInsets().left + parent.getInsets().right;
			y += parent.getInsets().top + parent.getInsets().bottom;
			return new Dimension(x, y);
		}

		public Dimension minimumLayoutSize(Container parent) {
			// Uses the panel's preferred size, so the minimum is never smaller than the preferred
			// size.
			return getPreferredSize();
		}

		public void layoutContainer(Container parent) {
			int x = parent.getInsets().left;
			int y = parent.getInsets().top;
			int height = parent.getHeight() - parent.getInsets().top
					- parent.getInsets().bottom;
			for (Component c : parent.getComponents()) {
				Dimension p = c.getPreferredSize();
				// Each button keeps its preferred width and starts at the top inset. Its height is
				// capped to the inner height, and the row never wraps.
				c.setSize(p.width, Math.min(height, p.height));
				c.setLocation(x, y);
				x += p.width + hgap;
			}
		}
	}

	/**
	 * Replaces any earlier model's listener. Choices are built at once and again on each model
	 * event, from each element's toString.
	 */
	public void setChoices(ListModel choices) {
		// Stops the previous model from rebuilding this box.
		if (lmodel != null)
			lmodel.removeListDataListener(ldlistener);
		ldlistener = new ListDataListener() {

			public void intervalAdded(ListDataEvent e) {
				changed();
			}

			public void intervalRemoved(ListDataEvent e) {
				changed();
			}

			public void contentsChanged(ListDataEvent e) {
				changed();
			}

			private void changed() {
				// Here choices is the ListModel parameter, not the field. The String[] overload
				// rebuilds the buttons and fires the listeners.
				String[] names = new String[choices.getSize()];
				for (int i = 0; i < choices.getSize(); i++)
					names[i] = choices.getElementAt(i).toString();
				setChoices(names);
			}
		};
		choices.addListDataListener(ldlistener);
		lmodel = choices;
		// Builds once right away by calling the listener directly. For an empty model the range is
		// 0 to -1.
		ldlistener.contentsChanged(new ListDataEvent(choices, ListDataEvent.CONTENTS_CHANGED, 0, choices.getSize() - 1));
	}
}
