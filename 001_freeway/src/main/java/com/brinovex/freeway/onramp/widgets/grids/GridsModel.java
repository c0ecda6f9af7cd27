/*
 * Keeps live row data for named grids the client subscribes to. Each GridSubscription pairs the
 * channel returned by ClientController.listen("grid." + name), a GridModel of rows and a set of
 * listeners. updateGrids applies an incoming message to the matching model and then notifies
 * listeners; subscribe and unsubscribe add and remove listeners, creating the subscription on the
 * first one and closing its channel when the last leaves. The public methods and updateGrids are
 * synchronized on this object, so updates and subscription changes do not interleave.
 */
package com.brinovex.freeway.onramp.widgets.grids;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.PrimaryKey;
import com.brinovex.freeway.clientserver.messages.GridValuesMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.messaging.IChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GridsModel {


    /**
     * Keyed by grid name; an entry exists only while the grid has at least one listener.
     */
    public final Map <String,GridSubscription> grids = new HashMap<>();

    /**
     * Equality and hash use only the row key, so a new GridRow with the same key equals the stored
     * one, letting indexOf match an update to it.
     */
    public static class GridRow implements PrimaryKey {
        public final String row;
        public final Object[] columns;
        public GridRow(String row, Object[] columns) {
            this.row = row;
            this.columns = columns;
        }
        @Override
        public int hashCode() {
            return this.row.hashCode();
        }
        @Override
        public boolean equals(Object o) {
            return o instanceof GridRow && this.row.equals(((GridRow) o).row);
        }
        /**
         * Returns NaN for index -1, an index past the end or a null cell, the Double itself for a
         * Double cell, and otherwise parses the cell as a String, giving 0 when parsing fails; a
         * cell of another type makes the cast throw ClassCastException.
         */
        public Number asDouble(int colindex) {
            if (colindex == -1 || colindex >= columns.length) {
                return Double.NaN;
            }
            else {
                final Object v = columns[colindex];
                if (v == null)
                    return Double.NaN;
                else if (v instanceof Double)
                    return (Double) v;
                else {
                    try {
                        return Double.parseDouble ((String) v);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }

        @Override
        public Comparable getPrimaryKey() {
            return this.row;
        }
    }

    /**
     * listener interface called by the model whenever it's content changes.
     */
    public interface GridModelListener {
        void structureChanged(String gridName);
        void gridChanged(String gridName);
        void rowChanged(String gridName, String row);
        void rowAdded(String gridName, String row);
        void rowRemoved(String gridName, String row);
        void cleared(String gridName);
    }

    /**
     * a grid is a real time data set.  it is filled by messages coming in from the back-end server.
     */
    public static class GridModel
            extends ObjectLModel<GridRow> {

        /**
         * Empty until a "{columns}" entry arrives, so findColumn returns -1 before then.
         */
        public String[] columns = new String[0];
        public final String name;

        public GridModel(String name){
            this.name = name;
        }

        /**
         * find the index of the column with the given name.
         * @param columnName
         * @return the column index, or -1 if not found
         */
        public int findColumn(String columnName) {
            if (StringUtils.isEmpty(columnName))
                return -1;
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(columnName)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Looks up by the row key, which GridRow also returns as its primary key.
         */
        public GridRow findRow(String row) {
            return super.findByKey(row);
        }


    }

    private static class GridSubscription {
        final String name;
        final IChannel channel;
        final GridModel model;
        final Set<GridModelListener> listeners = new HashSet<>();
        GridSubscription(String name, IChannel channel) {
            this.name = name;
            this.channel = channel;
            this.model = new GridModel(name);
        }
    }

    /**
     * Called from GridsController's message handler; messages for grids with no subscription are
     * dropped.
     */
    synchronized void updateGrids(GridValuesMessage message) {
        final GridSubscription subscription = grids.get(message.name);
        if (subscription == null)
            return;
        final String name = subscription.name;

        ObjectLModel<GridRow> model = subscription.model;
        // A null row map clears the grid; each listener gets gridChanged before cleared.
        if (message.rows == null) {
            model.removeAllElements();
            for (GridModelListener listener : subscription.listeners) {
                listener.gridChanged(name);
                listener.cleared(name);
            }
            return;
        }

        Map<String,Object[]> rows = message.rows;
        // Entries are handled in the map's iteration order, with one callback per entry.
        for (Map.Entry<String, Object[]> row : rows.entrySet()) {
            // The "{columns}" entry carries column names rather than a row; arraycopy into a
            // String[] throws ArrayStoreException if any name is not a String.
            if (row.getKey().equals("{columns}")) {
                String[] cols = new String[row.getValue().length];
                System.arraycopy(row.getValue(), 0, cols, 0, cols.length);
                subscription.model.columns = cols;
                for (GridModelListener listener : subscription.listeners) {
                    listener.structureChanged(name);
                }
                continue;
            }
            GridRow gridRow = new GridRow(row.getKey(), row.getValue());
            int index = model.indexOf(gridRow);
            // A null value deletes the row; a key that is not present is ignored without a
            // callback.
            if (gridRow.columns == null) {
                if (index >= 0) {
                    model.removeElementAt(index);
                    for (GridModelListener listener : subscription.listeners) {
                        listener.rowRemoved(name, row.getKey());
                    }
                }
            }
            else {
                // An existing key has its stored row replaced at the same index; a new key is
                // added and reported as rowAdded.
                if (index >= 0) {
                    model.setElementAt(gridRow, index);
                    for (GridModelListener listener : subscription.listeners) {
                        listener.rowChanged(name, gridRow.row);
                    }
                }
                else {
                    model.addElement(gridRow);
                    for (GridModelListener listener : subscription.listeners) {
                        listener.rowAdded(name, gridRow.row);
                    }
                }
            }
        }
        // Only this loop catches listener exceptions, so each listener gets gridChanged even if
        // another throws; an exception from a per-row callback above leaves the rest of the
        // message unapplied.
        for (GridModelListener listener : subscription.listeners) {
            try {
                listener.gridChanged(subscription.name);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * subscribe to a grid.  only one subscription per grid is required.
     * all subscribers listen to the grid via their listener interface.
     *
     * @param gridName
     * @param listener
     * @return
     */
    public synchronized GridModel subscribe (String gridName, GridModelListener listener) {
        if (listener == null)
            throw new IllegalArgumentException ("listener must be non-null");
        // A further listener on a known grid reuses its channel and model; the same listener added
        // twice stays once, since listeners is a set.
        GridSubscription subscription = grids.get(gridName);
        if (subscription != null) {
            subscription.listeners.add (listener);
            return subscription.model;
        }
        subscription = new GridSubscription (gridName, ClientController.getController ().listen ("grid."+gridName));
        grids.put(gridName, subscription);

        subscription.listeners.add (listener);
        return subscription.model;
    }

    /**
     * unsubscribe from a grid
     * @param gridName
     * @param listener
     * @see #subscribe(String,com.brinovex.freeway.onramp.widgets.grids.GridsModel.GridModelListener)
     */
    public synchronized void unsubscribe(String gridName, GridModelListener listener) {
        if (listener == null)
            throw new IllegalArgumentException ("listener must be non-null");
        GridSubscription subscription = grids.get(gridName);
        if (subscription == null)
            return;
        // Because the set holds each listener once, a single unsubscribe removes it however many
        // times it subscribed.
        subscription.listeners.remove (listener);
        // After the last listener leaves, the channel closes and the entry goes, so later messages
        // for the grid are dropped and a new subscribe gets a fresh, empty GridModel.
        if (subscription.listeners.isEmpty()) {
            subscription.channel.close();
            grids.remove (gridName);
        }

    }

    public synchronized GridModel getModel(String gridName) {
        GridSubscription subscription = grids.get(gridName);
        if (subscription == null)
            return null;
        return subscription.model;
    }

    public synchronized String[] getColumns(String gridName) {
        GridSubscription subscription = grids.get(gridName);
        if (subscription == null)
            return new String[0];
        // Returns the model's own array, not a copy; unknown grids get a new empty array.
        return subscription.model.columns;
    }

}
