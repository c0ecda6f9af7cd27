/*
 * Shows any value as plain label text and lets subclasses recolor it per value through override
 * fields that getForeground and getBackground consult before the label's own colors.
 */
package com.brinovex.freeway.onramp.widgets.dashboard.formatters;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class DefaultFormatter
        extends JLabel
        implements Formatter {

    @Override
    public void init(String options) {
        // Placeholder shown until the first setValue.
        setText ("?????");
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Double) {
            // Dispatches to setValue(Double), which a subclass such as NumberFormatter overrides,
            // so Doubles get that subclass's formatting.
            this.setValue((Double) value);
        }
        else {
            if (value == null)
                setText("");
            else
                setText(value.toString());
        }
    }
    public void setValue(Double value) {
        setText (Double.toString(value));
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    private Color overrideFG;
    private Color overrideBG;
    /**
     * Passing null removes the override and restores the label's own color.
     */
    protected void overrideForeground(Color fg) {
        overrideFG = fg;
    }
    protected void overrideBackground(Color bg) {
        overrideBG = bg;
    }
    @Override
    public Color getForeground() {
        if (overrideFG != null) return overrideFG;
        return super.getForeground();
    }
    @Override
    public Color getBackground() {
        if (overrideBG != null) return overrideBG;
        return super.getBackground();
    }
}
