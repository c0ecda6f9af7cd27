/*
 * Shows a table of the given items in an option pane, with a search field above it and sortable
 * columns, and returns the row or rows the user picks. The constructor wraps the items in a list
 * model and a table model. That table model hands column values, editability, column classes and
 * renderers to the overridable hooks below. choose and chooseMany set the selection mode and then
 * run showDialog, which builds a new pane and dialog on each call. The double-click listener
 * shares the op and dialog fields with showDialog, so they only refer to a live dialog while
 * showDialog is running.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.ClientController;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public abstract class ChooserDialog<T> {

    private ObjectLModel<T> lmodel = new ObjectLModel<T>();
    private ObjectTModel<T> tmodel;
    private ObjectJTable<T> table;
    private JOptionPane op;
    private JDialog dialog;
    private String title;

    /**
     * Runs the two-argument constructor first and then stores the title; a null title makes
     * showDialog use its default heading.
     */
    public ChooserDialog(String title, Collection<T> items, String[] columns) {
        this(items, columns);
        this.title = title;
    }

    public ChooserDialog(Collection<T> items, String[] columns) {
        lmodel.addAll(items);
        tmodel = new ObjectTModel<T>(lmodel, columns) {
            @Override
            public Object getColumnValue(T object, int columnIndex) {
                return ChooserDialog.this.getColumnValue(object, columnIndex);
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // The table model passes only indexes, so the row's object is looked up in the
                // list model before the per-object hook is asked.
                return ChooserDialog.this.isCellEditable(getModel().elementAt(rowIndex), columnIndex);
            }

            @Override
            public boolean setColumnValue(T object, Object aValue, int columnIndex) {
                return ChooserDialog.this.setColumnValue(object, aValue, columnIndex);
            }
            
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // A null from the hook means no override, so the base model's own column class is
                // used.
                Class<?> clazz = ChooserDialog.this.getColumnClass(columnIndex);
                if (clazz == null) {
                    return super.getColumnClass(columnIndex);
                } else {
                    return clazz;
                }
            }
        };
        table = new ObjectJTable<T>(tmodel) {
            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                // The renderer hook only sees the column; a null result falls back to the table's
                // normal renderer for that cell.
                TableCellRenderer r = ChooserDialog.this.getCellRenderer(column);
                if (r == null) {
                    r = super.getCellRenderer(row, column);
                }
                return r;
            }
        };
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click acts like pressing Select: it sets the pane value to the same
                // string showDialog checks, and disposing the dialog lets the blocked show call
                // return.
                if (e.getClickCount() == 2) {
                    op.setValue("Select");
                    dialog.dispose();
                }
            }
        });
        // With a sorter installed, view row order can differ from model order once the user sorts
        // a column.
        table.setRowSorter(new TableRowSorter<>(table.getModel()));
        table.setFillsViewportHeight(true);
    }

    /**
     * Required hook that returns what an item shows in the column at columnIndex of the columns
     * array.
     */
    public abstract Object getColumnValue(T object, int columnIndex);

    public boolean isCellEditable(T object, int columnIndex) {
        return false;
    }

    public boolean setColumnValue(T object, Object value, int columnIndex) {
        return false;
    }

    public Class<?> getColumnClass(int columnIndex) {
        return null;
    }

    public TableCellRenderer getCellRenderer(int columnIndex) {
        return null;
    }

    /**
     * The row is passed straight to the table model, so it is a model index, not a view index.
     */
    public T getObjectAtRow(int row) {
        return tmodel.getObjectAt(row);
    }

    /**
     * Single selection only; returns null whenever the dialog ends any way other than Select.
     */
    public T choose() {
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (showDialog()) {
            return table.getSelectedObject();
        } else {
            return null;
        }
    }

    /**
     * Returns an empty list instead of null on cancel or close, so callers can iterate the result
     * directly.
     */
    public Collection<T> chooseMany() {
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        if (showDialog()) {
            return table.getSelectedObjects();
        } else {
            return (Collection<T>)Collections.EMPTY_LIST;
        }
    }

    private boolean showDialog() {
        // Each call wraps the same table in a new panel, filter field, pane and dialog, so the
        // table's sort and selection carry over between calls.
        JPanel p = new JPanel(new BorderLayout());
        p.add(new JScrollPane(table), BorderLayout.CENTER);
        JSearchField filterField = new JSearchField();
        p.add(filterField, BorderLayout.NORTH);
        new JSearchRowFilter<>(filterField, table);
        // Cancel is the initial value, and selectInitialValue below gives that button the focus.
        op = new JOptionPane(p, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, new Object[]{"Select", "Cancel"}, "Cancel");
        dialog = op.createDialog(title != null ? title : "Select An Item");
        dialog.setIconImage(ClientController.getController().getApplicationIcon().getImage());
        // If the active window is always on top, the dialog is centred on the screen rather than
        // over that window; with no active window, the placement from createDialog is kept.
        Window w = FrameRegistry.getActiveWindow();
        if (w != null) {
            if (w.isAlwaysOnTop()) {
                dialog.setLocationRelativeTo(null);
            } else {
                dialog.setLocationRelativeTo(w);
            }
        }
        dialog.pack();
        // Subclasses get the packed dialog before it is shown, so size changes made there are not
        // undone by pack.
        configureDialog(dialog);
        op.selectInitialValue();
        dialog.show(); // blocks until user brings dialog down...
        dialog.dispose();
        // Closing the window gives null; any other value except the exact string Select, Cancel
        // included, counts as no choice.
        Object selectedValue = op.getValue();
        if (selectedValue == null) {
            return false;
        }
        return "Select".equals(selectedValue);
    }

    /**
     * Empty hook that runs after pack and before the dialog is shown.
     */
    protected void configureDialog(JDialog dialog) {
    }
}
