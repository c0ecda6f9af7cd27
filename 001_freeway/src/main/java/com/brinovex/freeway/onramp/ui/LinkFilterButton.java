/*
 * A toggle button whose enabled state follows its selection: selecting it enables it, and
 * deselecting disables it. When enabled it shows iconFiltered on yellow with a border; when
 * disabled it shows icon with default colors and no border.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.ui.images.Images;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LinkFilterButton extends JToggleButton {
	ImageIcon icon = Images.getScaledIcon("link.png", 16);
	ImageIcon iconFiltered = Images.getScaledIcon("linked.png", 16);

	public LinkFilterButton() {
		setIcon(iconFiltered);
		setDisabledIcon(icon);
		setContentAreaFilled(false);
		setEnabled(false);
		getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// It starts disabled and so cannot be clicked; it becomes enabled only through a
				// selection made in code, such as setSelected(true).
				setEnabled(getModel().isSelected());
			}
		});
		setMargin(new Insets(0, 0, 0, 0));
	}
	
	@Override
	public boolean isSelected() {
		// A disabled button never reports itself selected.
		return super.isEnabled() && super.isSelected();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (isEnabled()) {
			setBorderPainted(true);
			setBackground(Color.yellow);
			setForeground(Color.black);
		} else {
			setBorderPainted(false);
			setBackground(UIManager.getColor("Button.background"));
			setForeground(UIManager.getColor("Button.foreground"));
		}
	}

	@Override
	public Dimension getMinimumSize() {
		// Minimum and maximum equal the preferred size, so layouts never stretch or squeeze it.
		return super.getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return super.getPreferredSize();
	}
}
