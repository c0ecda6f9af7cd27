package com.brinovex.freeway.onramp.widgets.dashboard.formatters;

import javax.swing.JComponent;

//todo: Formatters also need improvement
public interface Formatter {
    /**
     * The factory calls init with the options text before returning a formatter; getComponent is
     * the widget that gets displayed.
     */
    void init(String options);
    void setValue(Object value);
    JComponent getComponent();
}
