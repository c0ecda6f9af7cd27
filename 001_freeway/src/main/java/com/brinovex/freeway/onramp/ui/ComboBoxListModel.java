package com.brinovex.freeway.onramp.ui;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * Combo box model backed by an ObjectLModel. The selection is only ever an item of that list.
 */
public class ComboBoxListModel implements ComboBoxModel {
    private final ObjectLModel LModel;
    private Object selected;

    public ComboBoxListModel(ObjectLModel LModel) {
        this.LModel = LModel;
        if (LModel.getSize() != 0) {
            selected = getElementAt(0);
        }
    }

    /**
     * Items not in the list, null included, are ignored and the old selection stays.
     */
    public void setSelectedItem(Object anItem) {
        if (LModel.contains(anItem)) {
            selected = anItem;
        }
    }

    public Object getSelectedItem() {
        // If the selected item was removed, the first element is reported, or null when the list
        // is empty.
        if (!LModel.contains(selected)) {
            if (LModel.size() > 0) {
                return LModel.elementAt(0);
            } else {
                return null;
            }
        }
        return selected;
    }

    public int getSize() {
        return LModel.getSize();
    }

    public Object getElementAt(int index) {
        return LModel.getElementAt(index);
    }

    public void addListDataListener(ListDataListener l) {
        LModel.addListDataListener(l);
    }

    public void removeListDataListener(ListDataListener l) {
        LModel.removeListDataListener(l);
    }
}
