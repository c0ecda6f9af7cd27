/*
 * Table renderer that lets a Formatter's own component draw the cell. The base renderer is set up
 * for the cell as usual, then its border, colours and the table font are copied onto that
 * component before the value goes to the formatter.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.widgets.dashboard.formatters.Formatter;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

public class FormatterCellRenderer extends MyTableCellRenderer {

    private final Formatter formatter;
    private final JComponent fc;

    public FormatterCellRenderer(Formatter formatter) {
        this.formatter = formatter;
        fc = formatter.getComponent();
        // The Table.cellRenderer name lets look-and-feels that style components by name treat it
        // as a cell renderer, and the opaque flag makes the copied background paint.
        fc.setName("Table.cellRenderer");
        fc.setOpaque(true);
        fc.updateUI();
        updateUI();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, boolean hasFocus, final int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        fc.setBorder(((JComponent)c).getBorder());
        fc.setForeground(c.getForeground());
        fc.setBackground(c.getBackground());
        fc.setFont(table.getFont());
        formatter.setValue(value);
        return fc;
    }
}
