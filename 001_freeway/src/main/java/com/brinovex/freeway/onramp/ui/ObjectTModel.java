/*
 * Presents an ObjectLModel as a Swing TableModel with one row per list element and column values
 * supplied by a subclass through getColumnValue. The constructor registers a listener on the list
 * model that turns each list insert, removal or change into a table event over the same rows and
 * all columns. setValueAt lets a subclass write a cell through setColumnValue and then fires one
 * update for that cell, muting the relayed list event meanwhile. Row operations delegate to the
 * list model, so table events come from the list's own notifications.
 */
package com.brinovex.freeway.onramp.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public abstract class ObjectTModel<T> implements TableModel, Iterable<T> {

    private final ObjectLModel<T> model;
    private final String[] columnNames;
    /**
     * Kept in a field because ObjectLModel holds its listeners only weakly; this reference keeps
     * the relay alive as long as this table model is reachable.
     */
    private final ListDataListener listener;
    private Set<TableModelListener> listenerList = new CopyOnWriteArraySet();
    /**
     * Set during setValueAt so the list's contentsChanged is not relayed as a whole-row update.
     */
    private boolean disableListeners = false;

    public ObjectTModel(ObjectLModel<T> model, String[] columnNames) {
        this.columnNames = columnNames;
        this.model = model;
        listener = new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                if (!disableListeners) {
                    fireTableChanged(new TableModelEvent(ObjectTModel.this, e.getIndex0(), e.getIndex1(), TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
                }
            }

            public void intervalRemoved(ListDataEvent e) {
                if (!disableListeners) {
                    fireTableChanged(new TableModelEvent(ObjectTModel.this, e.getIndex0(), e.getIndex1(), TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
                }
            }

            public void contentsChanged(ListDataEvent e) {
                if (!disableListeners) {
                    fireTableChanged(new TableModelEvent(ObjectTModel.this, e.getIndex0(), e.getIndex1(), TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
                }
            }
        };
        model.addListDataListener(listener);
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Collection<T> getAll() {
        return model.getAll();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Object.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public int getRowCount() {
        return model.getSize();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    public T getObjectAt(int row) {
        return model.elementAt(row);
    }

    /**
     * Row indexes go straight to the list model in the order given, so they must be model rows.
     */
    public Collection<T> getObjectsAt(int[] rows) {
        List<T> objs = new ArrayList<T>(rows.length);
        for (int i = 0; i < rows.length; i++) {
            objs.add(getObjectAt(rows[i]));
        }
        return objs;
    }

    public void addObject(T object) {
        model.addElement(object);
    }

    public void addObject(int row, T object) {
        model.addElement(row, object);
    }

    public void addAll(Collection<T> collection) {
        model.addAll(collection);
    }

    public void removeAll() {
        model.removeAllElements();
    }

    public void removeObjectAt(int row) {
        model.removeElementAt(row);
    }

    public void removeObject(T object) {
        // indexOf gives -1 when the object is absent, so removing an unknown object does nothing.
        int index = indexOf(object);
        if (index != -1) {
            removeObjectAt(index);
        }
    }

    public void setObjectAt(int row, T object) {
        model.setElementAt(object, row);
    }

    public int indexOf(T o) {
        return model.indexOf(o);
    }

    @Override
    public final Object getValueAt(int rowIndex, int columnIndex) {
        return getColumnValue(model.getElementAt(rowIndex), columnIndex);
    }

    public abstract Object getColumnValue(T object, int columnIndex);

    @Override
    public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Muting first means the contents-changed event from setElementAt is dropped and only the
        // column-specific update below reaches table listeners. The finally block restores
        // relaying even if the subclass throws.
        disableListeners = true;
        try {
            T object = model.getElementAt(rowIndex);
            if (setColumnValue(object, aValue, columnIndex)) {
                // Writing the object back makes the list model fire its change event to its other
                // listeners.
                model.setElementAt(object, rowIndex);
                fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex, TableModelEvent.UPDATE));
            }
        } finally {
            disableListeners = false;
        }
    }

    /**
     * By default every edit is refused; an override that returns true makes setValueAt store the
     * object and fire an update.
     */
    public boolean setColumnValue(T object, Object aValue, int columnIndex) {
        return false;
    }

    public void addTableModelListener(TableModelListener l) {
        listenerList.add(l);
    }

    public void removeTableModelListener(TableModelListener l) {
        listenerList.remove(l);
    }

    protected void fireTableChanged(TableModelEvent e) {
        for (TableModelListener l : listenerList) {
            l.tableChanged(e);
        }
    }

    public Iterator<T> iterator() {
        return model.iterator();
    }

    public ObjectLModel<T> getModel() {
        return model;
    }

    public ListDataListener getListDataListener() {
        return listener;
    }
}
