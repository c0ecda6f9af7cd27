/*
 * A text field that paints a search icon at the left and, when it has text, a clear icon at the
 * right. Its margins reserve room for both icons, and a click near the right edge empties it.
 * Every document change is forwarded to its ChangeListeners, so callers can react to each edit.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.ui.images.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class JSearchField extends JTextField {
	private Icon searchIcon = Images.getIcon("search_icon.png");
	private Icon clearIcon = Images.getIcon("search_clear.png");
	private JLabel searchLabel = new JLabel();
	transient Set<ChangeListener> listeners = new LinkedHashSet<ChangeListener>();

	public JSearchField() {
		setLayout(new BorderLayout());
		// Example: 16-pixel icons give left and right margins of 20, so text does not run under
		// them.
		setMargin(new Insets(2, searchIcon.getIconWidth() + 4, 2, clearIcon
				.getIconWidth() + 4));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Example: with width 200 and a 16-pixel clear icon, a click at any x above 182
				// clears the field, even when the icon is not painted.
				if (e.getPoint().getX() > getWidth()
						- clearIcon.getIconWidth() - 2) {
					setText("");
				}
			}
		});
		setColumns(20);
	}

	@Override
	public void setDocument(Document doc) {
		super.setDocument(doc);
		// The JTextField constructor also calls setDocument, so the initial document gets this
		// listener too.
		doc.addDocumentListener(new DocumentListener() {

			public void insertUpdate(DocumentEvent e) {
				fireStateChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				fireStateChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				fireStateChanged();
			}

		});
	}

	protected void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners)
			l.stateChanged(e);
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		searchIcon.paintIcon(this, g, 2, (getHeight() - searchIcon
				.getIconHeight()) / 2);
		if (getDocument().getLength() > 0)
			clearIcon.paintIcon(this, g, getWidth()
					- clearIcon.getIconWidth() - 4, (getHeight() - clearIcon
					.getIconHeight()) / 2);
	}

	public void addChangeListener(ChangeListener l) {
		if (l!=null)
			listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		if (l!=null)
			listeners.remove(l);
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension size = super.getPreferredSize();
		// Can stretch horizontally but keeps its preferred height.
		return new Dimension(Integer.MAX_VALUE, size.height);
	}
}
