/*
 * Table cell editor that edits a value through a CellEditorDialog, or through a plain text field
 * when keyboard string input is on and editing starts from a key. isCellEditable picks the mode
 * for each edit, and getTableCellEditorComponent sets up that path. When editing stops, the dialog
 * result or the typed text becomes the editor value.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class DialogCellEditor extends AbstractCellEditor implements TableCellEditor {

    Object value;
    JComponent renderer;
    CellEditorDialog dialog;
    boolean stringInputViaKeyboard;
    /**
     * Set for each edit by isCellEditable, and only ever true when stringInputViaKeyboard is true,
     * which is also the only case where editor is created; so the text field is never read while
     * it is null.
     */
    boolean editWithKeyboard;
    JTextField editor;

    public DialogCellEditor(CellEditorDialog dialog) {
        this(dialog, false);
    }

    public DialogCellEditor(CellEditorDialog dialog, boolean stringInputViaKeyboard) {
        this.dialog = dialog;
        this.stringInputViaKeyboard = stringInputViaKeyboard;
        if (stringInputViaKeyboard) {
            editor = new JTextField();
        }
    }

    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public boolean stopCellEditing() {
        if (editWithKeyboard) {
            value = editor.getText();
        }
        return super.stopCellEditing();
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.value = value;
        if (editWithKeyboard) {
            editor.setText(value == null ? null : value.toString());
            return editor;
        }
        // The dialog opens later on the event thread, after the table has installed the returned
        // component; if show returns false the original value is kept, and editing is stopped
        // either way so the table takes whatever value holds.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setValue(DialogCellEditor.this.value);
                if (dialog.show(renderer)) {
                    DialogCellEditor.this.value = dialog.getValue();
                }
                fireEditingStopped();
            }
        });
        // The cell's own renderer component, drawn as focused, serves as the editor and is what
        // the dialog's show receives.
        this.renderer = (JComponent) table.getCellRenderer(row, column).getTableCellRendererComponent(table, value, isSelected, true, row, column);
        return this.renderer;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Cleared first so that a previous keyboard edit does not carry into a mouse-started one.
        editWithKeyboard = false;
        // Mouse edits need a double click; key and other events start editing, and only key events
        // with keyboard input enabled switch to the text field.
        if (anEvent instanceof MouseEvent) {
            return ((MouseEvent) anEvent).getClickCount() >= 2;
        } else if (anEvent instanceof KeyEvent) {
            if (stringInputViaKeyboard) {
                editWithKeyboard = true;
            }
        }
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Supplies the dialog: setValue receives the current value, show returns true to accept, and
     * getValue is read only after an accepted show.
     */
    public interface CellEditorDialog {

        public void setValue(Object value);

        public boolean show(JComponent renderer);

        public Object getValue();
    }
}
