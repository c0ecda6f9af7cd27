/*
 * Places a label and a component side by side in a wrapping, left-aligned row that also aligns
 * left in box layouts.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabeledComponent extends JComponent {
	public LabeledComponent(String label,JComponent comp) {
		setLayout(new WrapLayout(FlowLayout.LEFT));
		add(new JLabel(label));
		add(comp);
		setAlignmentX(Component.LEFT_ALIGNMENT);
	}

}
