/*
 * Shows a list of string choices as a row of selectable buttons in a WrapLayout and reports what
 * is selected through its own ActionListeners. updateUI throws away every button and builds new
 * ones from choices and the current mode, so each rebuild drops the selection. Child index i
 * matches choices[i], and the selection getters and setters rely on that. The programmatic setters
 * raise disableListeners around bulk changes so per-button events are swallowed, then send a
 * single "changed" event, but only while the panel is enabled.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.plaf.UIResource;

/**
 * A row of buttons, one per choice, rebuilt from scratch by updateUI. Single selection uses radio
 * buttons in a ButtonGroup, multiple selection uses check boxes, and either becomes toggle buttons
 * when useToggleButtons is set.
 */
public class JMultiButton extends JPanel {
	private String[] choices = { "choice A", "choice B", "choice C" };
	private ButtonGroup group;
	/**
	 * A copy-on-write set ignores duplicates and lets a listener add or remove listeners while an
	 * event is being delivered.
	 */
	private Set<ActionListener> listeners = new CopyOnWriteArraySet<ActionListener>();
	private boolean allowMultipleSelection;
	/**
	 * While this is true, fireActionListeners drops every event, so bulk changes fire once through
	 * fireChanged.
	 */
	private boolean disableListeners;
	private boolean useToggleButtons;

	public JMultiButton() {
		setLayout(new WrapLayout(FlowLayout.LEFT));
		// Builds the buttons now that the fields hold their initial values.
		updateUI();
	}

	public JMultiButton(String[] choices) {
		this();
		setChoices(choices);
	}

	public boolean isUseToggleButtons() {
		return useToggleButtons;
	}

	public void setUseToggleButtons(boolean useToggleButtons) {
		// Does not rebuild. The new button kind appears at the next updateUI, for example from
		// setAllowMultipleSelection or from setChoices with different choices.
		this.useToggleButtons = useToggleButtons;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The buttons are separate components, so they are disabled along with the panel. updateUI
		// copies isEnabled onto new buttons.
		for (Component c:getComponents())
			c.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	public String[] getChoices() {
		return choices;
	}

	public void setChoices(String[] choices) {
		if (Arrays.equals(choices, this.choices))
			return;
		this.choices = choices == null ? new String[0] : choices;
		updateUI();
	}

	public boolean isAllowMultipleSelection() {
		return allowMultipleSelection;
	}

	public void setAllowMultipleSelection(boolean allowMultipleSelection) {
		this.allowMultipleSelection = allowMultipleSelection;
		updateUI();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		removeAll();
		// The JPanel constructor calls updateUI before this class's field initializers run, while
		// choices is still null.
		if (choices == null)
			return;
		group = new ButtonGroup();
		for(final String choice : choices) {
			final AbstractButton b;
			if (allowMultipleSelection)
				b = useToggleButtons?new JToggleButton(choice):new JCheckBox(choice); 
			else
				b = useToggleButtons?new JToggleButton(choice):new JRadioButton(choice);
			// A font set explicitly on the panel is passed on to each button. A look-and-feel font
			// is not copied.
			if (!(this.getFont() instanceof UIResource))
				b.setFont(getFont());
			b.setEnabled(isEnabled());
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
						// In multi mode every click is reported as "changed". In single mode
						// "selected" is reported only when the clicked button ends up selected.
						if (allowMultipleSelection)
							fireActionListeners("changed");
						else
							if (b.isSelected())
								fireActionListeners("selected");
				}
			});
			add(b);
			if (!allowMultipleSelection)
				group.add(b);
		}
		revalidate();
	}

	private void fireActionListeners(String action) {
		if (disableListeners)
			return;
		ActionEvent e = new ActionEvent(this,0,action);
		for (ActionListener l:listeners)
			l.actionPerformed(e);
	}

	public String getSelected() {
		// Example: with choices {A,B,C} and B selected, index 1 yields "B". In multi mode only the
		// first selected choice counts.
		int index = getSelectedIndex();
		if (index == -1)
			return null;
		else
			return choices[index];
	}

	public int getSelectedIndex() {
		for (int i=0;i<this.getComponentCount();i++) {
			AbstractButton b = ((AbstractButton)getComponent(i));
			if (b.isSelected())
				return i;
		}
		return -1;
	}

	public int[] getSelectedIndices() {
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (int i=0;i<this.getComponentCount();i++) {
			AbstractButton b = ((AbstractButton)getComponent(i));
			if (b.isSelected())
				indices.add(i);
		}
		int[] selected = new int[indices.size()];
		for (int i=0;i<indices.size();i++)
			selected[i]=indices.get(i);
		return selected;
	}

	/**
	 * Fires "changed" only when the button was off. In single mode the group turns the others off;
	 * in multi mode this adds to the selection.
	 */
	public void setSelectedIndex(int index) {
		if (index >= choices.length)
			throw new IllegalArgumentException("invalid index");
		AbstractButton button = (AbstractButton) getComponent(index);
		if (!button.isSelected()) {
			button.setSelected(true);
			fireChanged();
		}
	}

	private void _setSelectedIndex(int index) {
		if (index >= choices.length)
			throw new IllegalArgumentException("invalid index");
		AbstractButton button = (AbstractButton) getComponent(index);
		button.setSelected(true);
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}

	/**
	 * sets choices to enum's constants.
	 * @param e - enum Class Object
	 */
	public void setChoices(Class<? extends Enum<?>> e) {
		// Uses each constant's toString. For constants X and Y, Arrays.toString gives "[X, Y]";
		// removing the brackets and splitting on ", " yields {"X","Y"}.
		setChoices(Arrays.toString(e.getEnumConstants()).replaceAll("\\[|\\]", "")
				.split(", "));
	}

	public void setSelected(String value) {
		String prev = getSelected();
		if (StringUtils.safeString(value).equals(StringUtils.safeString(prev)))
			return;
		disableListeners=true;
		try {
			_clearSelection();
			for (int i = 0; i < choices.length; i++)
				if (choices[i].equals(value)) {
					_setSelectedIndex(i);
					// Returning here still runs finally, so one "changed" fires whether or not a
					// match was found. No match leaves nothing selected.
					return;
				}
		} finally {
			disableListeners = false;
			fireChanged();
		}
	}
	
	public void clearSelection() {
		if (getSelectedIndex() == -1)
			return;
		disableListeners = true;
		try {
			_clearSelection();
		} finally {
			disableListeners = false;
			fireChanged();
		}
	}

	private void _clearSelection() {
		// A ButtonGroup keeps a member selected when that member alone is set false, so in single
		// mode the group clears itself.
		if (!allowMultipleSelection)
			group.clearSelection();
		else
			for (int i = 0; i < this.getComponentCount(); i++) {
				AbstractButton b = ((AbstractButton) getComponent(i));
				b.setSelected(false);
			}
	}

	public void setSelected(String[] values) {
		disableListeners = true;
		try {
			_clearSelection();
			// Duplicate values collapse in the set, and matching follows the order of choices.
			// Example: choices {A,B,C} and values {C,A} select A and C in multi mode but only C in
			// single mode, where the last match wins. The event fires even if nothing changed.
			Set<String> valueSet = new HashSet<String>(Arrays.asList(values));
			for (int i=0;i<choices.length;i++)
				if (valueSet.contains(choices[i]))
					_setSelectedIndex(i);
		} finally {
			disableListeners=false;
			fireChanged();
		}
	}

	private void fireChanged() {
		if (isEnabled())
			fireActionListeners("changed");
	}

	public String[] getAllSelected() {
		int[] selectedIndices = getSelectedIndices();
		String[] all = new String[selectedIndices.length];
		for (int i=0;i<selectedIndices.length;i++)
			all[i]=choices[selectedIndices[i]];
		return all;
	}
	
}
