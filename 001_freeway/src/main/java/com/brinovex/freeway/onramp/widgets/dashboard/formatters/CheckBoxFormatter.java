/*
 * Shows a value as a read-only, centered check box: a Boolean is used as is, a Double is checked
 * when nonzero, a String goes through Boolean.parseBoolean, and any other type leaves the box as
 * it was.
 */
package com.brinovex.freeway.onramp.widgets.dashboard.formatters;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class CheckBoxFormatter
        extends JCheckBox
        implements Formatter
{

    public CheckBoxFormatter() {
        // Disabled so clicks cannot change it; only setValue moves the check.
        setEnabled (false);
        setHorizontalAlignment(SwingConstants.CENTER);
    }
    @Override
    public void init(String options) { }
    @Override
    public void setValue(Object value) {
        if (value instanceof Boolean)
            setValue((boolean)value);
        if (value instanceof Double)
            setValue((double)value != 0);
        if (value instanceof String)
            setValue(Boolean.parseBoolean((String)value));
    }
    private void setValue(boolean b) {
        this.setSelected(b);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
