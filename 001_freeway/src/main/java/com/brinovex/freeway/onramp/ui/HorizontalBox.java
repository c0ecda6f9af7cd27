/*
 * Lays out the given components left to right, wrapping to new lines, with vertical separators
 * between them.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JSeparator;

public class HorizontalBox extends JPanel
{
    public HorizontalBox(Component ... comps)
    {
        setLayout(new WrapLayout(FlowLayout.LEFT));
        for (Component c : comps)
        {                        
            // A separator goes before every component but the first, so n components get n - 1
            // separators.
            if (getComponentCount() > 0)
            {
                add(new JSeparator(JSeparator.VERTICAL));
            }
            add(c);
        }
        setAlignmentX(Component.LEFT_ALIGNMENT);
    }
}
