/*
 * Holds a multiple selection as the text of a non-editable JActionField, converting between text
 * and array through StringUtils. doAction opens a MiniPopupDialog of check boxes: the current
 * selection comes first and ticked, then the remaining choices. A ComponentMover subclass reorders
 * the boxes by y position. When the dialog's apply hook runs, the ticked boxes in their shown
 * order become the new text, so the order in the popup sets the stored order.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class JPickList extends JActionField {
	private String[] choices;
	private ListModel lmodel;
	private ListDataListener ldlistener;

	/**
	 * JPickList makes selection similar to a Multi-Select list or pick boxes.
	 * pressing the action button presents a popup list 
	 */
	public JPickList() {
		// The text changes only through setSelected and the popup.
		super.setEditable(false);
	}

	public void setChoices(String[] choices) {
		// Only stored here; it is read on the next doAction.
		this.choices = choices;
	}

	public String[] getChoices() {
		return choices;
	}

	public String[] getSelected() {
		return StringUtils.toArray(getText());
	}

	public void setSelected(String[] choices) {
		// The text is the only store of the selection, and getSelected parses it back.
		setText(StringUtils.asList(choices));
	}

	@Override
	protected void doAction() {
		List<String> list = new LinkedList<String>();
		final Box box = Box.createVerticalBox();
		for (String s : getSelected()) {
			list.add(s);
			JCheckBox b = new JCheckBox(s);
			b.setSelected(true);
			box.add(b);
		}
		// Skips choices already shown as selected. Example: choices {A,B,C} with C selected give C
		// ticked, then A and B.
		for (String s : choices)
			if (!list.contains(s)) {
				list.add(s);
				JCheckBox b = new JCheckBox(s);
				box.add(b);
			}
		ComponentMover cm = new ComponentMover() {
			boolean state;
			@Override
			protected void doLayout() {
				Component[] comps = box.getComponents();
				Arrays.sort(comps, new Comparator<Component>() {
					public int compare(Component o1, Component o2) {
						// Sorts by y; at equal y the later child comes first.
						int result = o1.getY() - o2.getY();
						if (result == 0)
							return getComponentIndex(box,o2)-getComponentIndex(box,o1);
						else
							return result;
					}
				});
				box.removeAll();
				for (Component c : comps)
					box.add(c);
				box.revalidate();
			}
			@Override
			protected void draggingStarted(Component destination) {
				// The selection saved at drag start is put back at drag end, so a drag does not
				// tick or untick a box.
				if (destination instanceof JCheckBox)
					state = ((JCheckBox)destination).isSelected();
			}
			@Override
			protected void draggingStopped(Component destination) {
				if (destination instanceof JCheckBox)
					((JCheckBox)destination).setSelected(state);
			}
		};
		cm.registerComponent(box.getComponents());
		cm.setAutoLayout(true);
		JDialog d = new MiniPopupDialog(FrameRegistry.getActiveWindow()) {
			@Override
			protected void apply() {
				List<String> selected = new LinkedList<String>();
				// Reads the boxes in their current order, so a reordered list is stored in that
				// order.
				for (Component c : box.getComponents()) {
					JCheckBox b = (JCheckBox) c;
					if (b.isSelected())
						selected.add(b.getText());
				}
				setSelected(StringUtils.toArray(selected));
			}
		};
		// Opens next to the action button, with the box as its whole content.
		d.setLocationRelativeTo(actionButton);
		d.setContentPane(box);
		d.pack();
		d.setVisible(true);
		d.setResizable(false);
	}

	private int getComponentIndex(Container c, Component comp) {
		for (int i = 0; i < c.getComponentCount(); i++)
			if (c.getComponent(i) == comp)
				return i;
		return -1;
	}

	/**
	 * Replaces any earlier model's listener. Choices are built at once and again on each model
	 * event, from each element's toString.
	 */
	public void setChoices(ListModel choices) {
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
				String[] names = new String[choices.getSize()];
				for (int i = 0; i < choices.getSize(); i++)
					names[i] = choices.getElementAt(i).toString();
				setChoices(names);
			}
		};
		choices.addListDataListener(ldlistener);
		lmodel = choices;
		ldlistener.contentsChanged(new ListDataEvent(choices, ListDataEvent.CONTENTS_CHANGED, 0, choices.getSize() - 1));
	}
}
