/*
 * Lets a component accept a Swing RowFilter that decides which rows show.
 */
package com.brinovex.freeway.onramp.ui;

import javax.swing.RowFilter;

public interface RowFilterable {
    void setRowFilter(RowFilter filter);
}
