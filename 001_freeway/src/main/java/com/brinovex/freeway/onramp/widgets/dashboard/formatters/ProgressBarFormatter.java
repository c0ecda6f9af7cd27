/*
 * Shows a Double as a progress bar position; init reads "min,max" as integers, and setValue
 * truncates Doubles with intValue while ignoring any other type.
 */
package com.brinovex.freeway.onramp.widgets.dashboard.formatters;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

public class ProgressBarFormatter
        extends JProgressBar implements Formatter {

    public ProgressBarFormatter() {
    }

    public ProgressBarFormatter(String options) {
        init(options);
    }

    @Override
    public void init(String options) {
        // Each part must be a plain integer or Integer.parseInt throws NumberFormatException; an
        // empty option string fails this way too.
        String[] parts = options.split(",");
        if (parts.length>0)
            setMinimum(Integer.parseInt(parts[0]));
        if (parts.length>1)
            setMaximum(Integer.parseInt(parts[1]));
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Double) {
            this.setValue(((Double)value).intValue());
        }
    }

    @Override
    public JComponent getComponent() {
        return this;
    }
}
