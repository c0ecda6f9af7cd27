/*
 * Adapts an ObjectLModel into a combo box model: size, elements and listeners come straight from
 * the list, and only the selected item is kept here.
 */
package com.brinovex.freeway.onramp.ui;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class ComboBoxListModel implements ComboBoxModel {
    private final ObjectLModel listModel;
    private Object selected;

    /**
     * Starts with the first element selected when the list is not empty, otherwise with null.
     */
    public ComboBoxListModel(ObjectLModel listModel) {
        this.listModel = listModel;
        if (listModel.getSize() != 0) {
            selected = getElementAt(0);
        }
    }

    /**
     * An item that is not in the list is ignored, and the previous selection stays in place.
     */
    public void setSelectedItem(Object anItem) {
        if (listModel.contains(anItem)) {
            selected = anItem;
        }
    }

    /**
     * If the stored selection has since left the list, the first element is reported instead, or
     * null when the list is empty; the stored value itself is not changed.
     */
    public Object getSelectedItem() {
        if (!listModel.contains(selected)) {
            if (listModel.size() > 0) {
                return listModel.elementAt(0);
            } else {
                return null;
            }
        }
        return selected;
    }

    public int getSize() {
        return listModel.getSize();
    }

    public Object getElementAt(int index) {
        return listModel.getElementAt(index);
    }

    public void addListDataListener(ListDataListener l) {
        listModel.addListDataListener(l);
    }

    public void removeListDataListener(ListDataListener l) {
        listModel.removeListDataListener(l);
    }
}
