package com.brinovex.freeway.onramp.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A label followed by its component, aligned left.
 */
public class LabeledComponent extends JComponent {
	public LabeledComponent(String label,JComponent comp) {
		setLayout(new WrapLayout(0));
		add(new JLabel(label));
		add(comp);
		setAlignmentX(Component.LEFT_ALIGNMENT);
	}

}
