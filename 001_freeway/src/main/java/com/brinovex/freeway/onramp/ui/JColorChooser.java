/*
 * A combo box listing the color names from Colors.all(). Setting a name outside that list selects
 * "BLACK" instead.
 */
package com.brinovex.freeway.onramp.ui;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class JColorChooser extends JComboBox
{
    public JColorChooser()
    {
        setModel(new DefaultComboBoxModel<String>(Colors.all()));
    }

    public String getSelectedColor()
    {
        return (String)super.getSelectedItem();
    }

    public void setSelectedColor(String color)
    {
        // A null or unknown name falls back to BLACK.
        if (!isValidColor(color))
        {
            setSelectedItem("BLACK");
        }
        else
        {
            setSelectedItem(color);
        }
    }
    
    private boolean isValidColor(String color)
    {
        // Exact, case-sensitive match against the listed names; null matches none.
        for (String c : Colors.all())
        {
            if (c.equals(color))
            {
                return true;
            }
        }
        return false;
    }
}
