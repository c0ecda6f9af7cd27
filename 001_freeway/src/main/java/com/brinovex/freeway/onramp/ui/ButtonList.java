/*
 * Shows a row of toggle buttons that works as a single- or multi-select chooser, with buttons
 * found by their text. They sit in the buttons box inside a scroll pane with no scroll bars. When
 * the panel is narrower than the row, an arrow button appears that opens a grid popup of the same
 * labels. Every button shares one action listener that applies the selection rules and then calls
 * selectionChanged. selectionChanged scrolls the first selected button into view and notifies the
 * change listeners.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.datastructures.ListenerSet;
import com.brinovex.freeway.onramp.ui.images.Images;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ButtonList extends JPanel {
	
	/**
	 * Change listeners, notified from selectionChanged.
	 */
	private final ListenerSet<ChangeListener> listeners = 
		new ListenerSet<ChangeListener>(ChangeListener.class);
	
	public ButtonList() {
		this(false);
	}
	
	/**
	 * Lets the click handler keep other buttons selected; when false, a click always leaves only
	 * the clicked button selected.
	 */
	private boolean allowMultiSelect;

	/**
	 * Multi-select mode, checked only when allowMultiSelect is set in the click handler, but
	 * checked on its own by setSelectedButtons.
	 */
	private boolean multiSelect;

	/**
	 * Text of the first selected button in display order, or null when none is selected.
	 */
	public String getSelectedButtonText() {
		int i = getSelectedIndex();
		if (i < 0)
			return null;
		return getButton(i).getText();
	}
	
	public List<String> getSelectedButtonsText() {
		List<String> selected = new LinkedList<String>();
		for (AbstractButton b : getSelectedButtons())
			selected.add(b.getText());
		return selected;
	}
	
	public AbstractButton getSelectedButton() {
		int i = getSelectedIndex();
		if (i < 0)
			return null;
		return getButton(i);
	}
	
	/**
	 * Scans every button, so all selected ones come back in display order.
	 */
	public Collection<? extends AbstractButton> getSelectedButtons() {
		Collection<AbstractButton> selected = new LinkedList<AbstractButton>();
		for (Component c : buttons.getComponents()) {
			AbstractButton b = (AbstractButton)c;
			if (b.isSelected())
				selected.add(b);
		}
		return selected;
	}

	/**
	 * An index of -1 appends each button at the end.
	 */
	public void addButtons(Collection<String> names) {
		for (String name : names)
			addButton(name, -1);
	}

	public void addButton(String name, int index) {
		addButton(new JToggleButton(name), index);
	}

	public void setSelectedButton(String name) {
		setSelectedButtons(Collections.singleton(name));
	}

	/**
	 * An index of -1 clears the selection: the singleton holding null matches no button text, so
	 * every button is deselected. An index at or past the count is ignored. Selecting by text
	 * picks the first button carrying that text.
	 */
	public void setSelectedIndex(int index) {
		if (index == -1)
			setSelectedButton(null);
		else if (index < getButtonCount())
			setSelectedButton(getButton(index).getText());
	}

	/**
	 * Brings the row in line with the list and reuses buttons whose text matches, so their
	 * selection survives. The first pass drops buttons whose text is not listed. The second pass
	 * moves each existing button to position i or creates one there. Example: row [A,B,C] and list
	 * [C,A,D]: pass one leaves [A,C], i=0 moves C to give [C,A], i=1 re-adds A in place, and i=2
	 * is past the end so D is appended, giving [C,A,D].
	 */
	public void setButtons(List<String> buttons) {
		String previousSelection = getSelectedButtonText();
		for (int i = 0; i < getButtonCount();) {
			String name = getButton(i).getText();
			if (!buttons.contains(name))
				removeButton(i);
			else
				i++;
		}
		for (int i = 0; i < buttons.size(); i++) {
			String name = buttons.get(i);
			int j = findButton(name);
			if (j != -1) {
				AbstractButton b = getButton(j);
				removeButton(j);
				addButton(b, i);
			} else {
				if (i >=getButtonCount()) {
					addButton(createButton(name), i);					
					continue;
				}
				String n = getButton(i).getText();
				if (n.equals(name))
					continue;
				// Inserts the new button at i, shifting later ones right.
				addButton(createButton(name), i);
			}
		}
		// Listeners are told only when a selection existed before and its text now differs, for
		// example when the selected button was removed.
		if (previousSelection != null && ! previousSelection.equals(getSelectedButtonText())) {
			selectionChanged(new ActionEvent(this, 0, "setButtons"));
		}
		revalidate();
		repaint();
	}

	/**
	 * Index of the first button whose text equals the name exactly, or -1.
	 */
	private int findButton(String name) {
		for (int i = 0; i < getButtonCount(); i++) {
			AbstractButton b = getButton(i);
			if (b.getText().equals(name))
				return i;
		}
		return -1;
	}

	/**
	 * Hook for subclasses to supply the button type used by setButtons; addButton(String, int)
	 * always makes a plain JToggleButton.
	 */
	protected AbstractButton createButton(String name) {
		return new JToggleButton(name);
	}

	/**
	 * Null or empty input leaves the selection untouched. Otherwise every button whose text is
	 * absent is deselected. Among matches, only the first is selected unless isMultiSelect is
	 * true, and later matches keep their state. No listener hears of this, because the change
	 * bypasses the action listener.
	 */
	public void setSelectedButtons(Collection<String> buttons) {
		if (buttons == null || buttons.isEmpty())
			return;
		boolean first = false;
		for (int i = 0; i < getButtonCount(); i++) {
			if (buttons.contains(getButton(i).getText())) {
				if (!first || isMultiSelect()) {
					getButton(i).setSelected(true);
					first = true;
				}
			} else
				getButton(i).setSelected(false);
		}
	}

	public void setAllowMultiSelect(boolean allow) {
		allowMultiSelect = allow;
	}
		
	/**
	 * Arrow button on the east side; doLayout shows it only when the buttons overflow, and a click
	 * opens or raises the popup.
	 */
	private class PopupButton extends JButton {
		{
			setIcon(Images.getScaledIcon("arrow-down.png", 12));
			setMargin(new Insets(0, 0, 0, 0));
			setBorderPainted(true);
			setBackground(Color.BLUE);
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showPopup();
				}});
		}
	}
	
	private final PopupButton popup = new PopupButton();
	/**
	 * The last popup opened, kept so a second click raises it instead of opening another.
	 */
	PopupWindow popupWindow;

	/**
	 * The instance initializer runs after the super constructor, so the owner window is set before
	 * the grid is built and shown. Rows are the button count divided by three, rounded up, so 7
	 * buttons give 3 rows of 3 columns. The grid is a snapshot of the labels at creation time.
	 */
	private class PopupWindow extends MiniPopupDialog {
		{
			apply.setVisible(false);

			int rows = getButtonCount() / 3;
			if (rows * 3 < getButtonCount()) rows++;
			JPanel p = new JPanel(new GridLayout(rows, 3));
			
			for (int i = 0 ; i < getButtonCount() ; i ++) {
				final AbstractButton src = getButton(i);
				JButton b = new JButton(getButton(i).getText());
				b.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// doClick goes through the shared action listener, so selection rules and
						// notifications match a direct click, and the popup then closes.
						src.doClick();
						doClose();
					}});
				p.add(b);
			}
			setContentPane(p);
			pack();
			setLocationRelativeTo(popup);
			setVisible(true);
		}
		
		PopupWindow() {
			super(SwingUtilities.getWindowAncestor(popup));
		}
		
	}
	/**
	 * Raises the popup if it is still visible; otherwise builds a fresh one from the current
	 * labels.
	 */
	protected void showPopup() {
		if (popupWindow != null && popupWindow.isVisible())
			popupWindow.toFront();
		else 
			popupWindow = new PopupWindow();
	}

	private final ActionListener actionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// A click with Ctrl held, or any click in multi-select mode, leaves other buttons
			// alone while the toggle button flips itself. Otherwise every other button is cleared
			// and the clicked one is forced selected, even if the click had just toggled it off.
			if (allowMultiSelect
					&& (isMultiSelect() || ((e.getModifiers() & InputEvent.CTRL_MASK) != 0))) {
				// do nothing - all selected buttons will stay selected
			} else {
				for (Component c : buttons.getComponents()) {
					AbstractButton b = (AbstractButton) c;
					if (b != e.getSource())
						b.getModel().setSelected(false);
					else
						b.getModel().setSelected(true);
				}
			}
			selectionChanged(e);
		}
	};
	/**
	 * Holds only AbstractButton children, since several methods cast each component without
	 * checking.
	 */
	protected Box buttons = Box.createHorizontalBox();

	/**
	 * Runs on every click, even when the selection did not change; scrollRectToVisible is the only
	 * way the row moves, because the scroll pane has no scroll bars. Each listener gets its own
	 * new ChangeEvent.
	 */
	protected void selectionChanged(ActionEvent e) {
		AbstractButton b = getSelectedButton();
		if (b != null) 
			buttons.scrollRectToVisible(b.getBounds());
		for (ChangeListener l : listeners.listeners)
			l.stateChanged(new ChangeEvent(this));
	}

	/**
	 * With both scroll bars off, the row is moved only by selectionChanged; the arrow sits to the
	 * east. A zero minimum size lets layouts shrink the panel below the row, which is what makes
	 * the arrow appear.
	 */
	public ButtonList(boolean allowMultiSelect) {
		this.allowMultiSelect = allowMultiSelect;
		setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(buttons);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		sp.setBorder(new EmptyBorder(0, 0, 0, 0));
		sp.setOpaque(false);
		sp.getViewport().setOpaque(false);
		sp.setViewportBorder(null);
		buttons.setOpaque(false);
		add(sp, BorderLayout.CENTER);
		Box box = Box.createHorizontalBox();
		box.add(popup);
		add(box, BorderLayout.EAST);
		setMinimumSize(new Dimension(0,0));
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * Sets the arrow's visibility before laying out so the east box is sized for it; the arrow
	 * shows only when the panel is narrower than the row's preferred width.
	 */
	@Override
	public void doLayout() {
		popup.setVisible(getWidth() < buttons.getPreferredSize().width);
		super.doLayout();
	}

	/**
	 * Wires the shared listener and copies the panel's enabled state, so a button added to a
	 * disabled list starts disabled; an index of -1 appends.
	 */
	public void addButton(AbstractButton b, int index) {
		b.addActionListener(actionListener);
		b.setEnabled(isEnabled());
		buttons.add(b, index);
		revalidate();
		repaint();

	}

	/**
	 * Detaches the listener first so a removed button can no longer fire selection changes.
	 */
	public void removeButton(int index) {
		getButton(index).removeActionListener(actionListener);
		buttons.remove(index);
		revalidate();
		repaint();
	}

	/**
	 * With several buttons selected, only the first index is returned.
	 */
	protected int getSelectedIndex() {
		for (int i = 0; i < getButtonCount(); i++)
			if (getButton(i).isSelected())
				return i;
		return -1;
	}

	protected AbstractButton getButton(int index) {
		return (AbstractButton) buttons.getComponent(index);
	}

	public void addChangeListener(ChangeListener changeListener) {
		listeners.add(changeListener);
	}

	public int getButtonCount() {
		return buttons.getComponentCount();
	}

	public void removeAllButtons() {
		while (getButtonCount() > 0)
			removeButton(0);
	}

	/**
	 * Does nothing on an empty list. The selected index is read before removal, and listeners fire
	 * only if something was selected.
	 */
	public void clear() {
		int i = getSelectedIndex();
		if (getButtonCount() == 0)
			return; // skip event
		removeAllButtons();
		if (i != -1) {
			selectionChanged(new ActionEvent(this, 0, "clear"));
		}
		revalidate();
		repaint();
	}
	/**
	 * Applies to every current button and the arrow; buttons added later pick up the state in
	 * addButton.
	 */
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		for (int i = 0 ; i < getButtonCount() ; i ++)
			getButton(i).setEnabled(b);
		popup.setEnabled(b);
	}
}
