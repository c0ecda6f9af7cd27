/*
 * A scroll pane around a given component, framed by a titled border showing the given title.
 */
package com.brinovex.freeway.onramp.ui;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class TitledScrollPane extends JScrollPane
{
	public TitledScrollPane(String title, JComponent comp)
	{
		super(comp);
		setBorder(new TitledBorder(title));
	}
}
