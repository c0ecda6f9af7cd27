/*
 * Holds a list of objects behind a Swing ListModel and tells registered listeners about each
 * insert, removal and change by index range. Elements that implement PrimaryKey are found by their
 * key. Lists under four elements get a linear scan, and longer ones a binary search. addElement
 * inserts such an element at its sorted key position, or replaces the element that has an equal
 * key. Key searches rely on the list being in ascending key order with every element a PrimaryKey.
 * Listeners are held through weak references and are pruned when firing finds them cleared.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.api.PrimaryKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ObjectLModel<T> implements ListModel, Iterable<T> {

    /**
     * Weak references let a listener that nothing else holds be collected. WeakReference compares
     * by identity, so adding one listener twice makes two entries. The copy-on-write set lets the
     * fire methods remove cleared entries while they iterate.
     */
    private Set<WeakReference<ListDataListener>> listenerList = new CopyOnWriteArraySet();

    private ArrayList<T> delegate = new ArrayList<T>();

    public int getSize() {
        return delegate.size();
    }

    public T getElementAt(int index) {
        return delegate.get(index);
    }

    public int size() {
        return delegate.size();
    }

    public boolean contains(T elem) {
        if (elem instanceof PrimaryKey) {
            // Any element whose primary key compares equal counts as contained, even if equals
            // would say otherwise.
            return search(((PrimaryKey) elem).getPrimaryKey()) >= 0;
        } else {
            return delegate.contains(elem);
        }
    }

    public int indexOf(T elem) {
        if (elem instanceof PrimaryKey) {
            int index = search(((PrimaryKey) elem).getPrimaryKey());
            // search returns a negative insertion point when the key is absent; this collapses it
            // to -1, the usual not-found value.
            return index >= 0 ? index : -1;
        } else {
            return delegate.indexOf(elem);
        }
    }

    public T elementAt(int index) {
        return delegate.get(index);
    }

    public void setElementAt(T obj, int index) {
        delegate.set(index, obj);
        fireContentsChanged(this, index, index);
    }

    public void removeElementAt(int index) {
        delegate.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    public void addElement(T obj) {
        if (obj instanceof PrimaryKey) {
            int index = search(((PrimaryKey) obj).getPrimaryKey());
            if (index >= 0) {
                // An element with the same key already exists, so it is replaced in place and
                // reported as a contents change rather than an insert.
                setElementAt(obj, index);
            } else {
                // search encodes absence as -(insertionPoint + 1); for example, -3 means insert at
                // 2, which keeps keys ascending.
                index = Math.abs(index) - 1;
                delegate.add(index, obj);
                fireIntervalAdded(this, index, index);
            }
        } else {
            // Elements without a key are appended and reported at the old size, which is the new
            // last index.
            int index = delegate.size();
            delegate.add(obj);
            fireIntervalAdded(this, index, index);
        }
    }

    /**
     * Inserts at the given index with no key search, so for PrimaryKey elements the caller must
     * keep the key order.
     */
    public void addElement(int index, T obj) {
        delegate.add(index, obj);
        fireIntervalAdded(this, index, index);
    }

    public boolean removeElement(T obj) {
        int index = indexOf(obj);
        // delegate.remove matches by equals, while index came from indexOf above; only a removal
        // is reported.
        boolean rv = delegate.remove(obj);
        if (rv) {
            fireIntervalRemoved(this, index, index);
        }
        return rv;
    }

    /**
     * Removes the half-open range [from, to). Removing at from repeatedly works because each
     * removal shifts the rest left; for example, from 2 to 5 removes three elements and reports
     * 2..4. One event is fired after all removals.
     */
    public void removeElements(int from, int to) {
        for (int i = from; i < to; i++) {
            delegate.remove(from);

        }
        fireIntervalRemoved(this, from, to - 1);
    }

    public void removeAllElements() {
        // The last index is captured before clearing because the event must describe the removed
        // range; an already empty list fires nothing.
        int lastIndex = delegate.size() - 1;
        delegate.clear();
        if (lastIndex >= 0) {
            fireIntervalRemoved(this, 0, lastIndex);
        }
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    /**
     * Adds a listener to the list that's notified each time a change to the data
     * model occurs.
     *
     * @param l the ListDataListener
     */
    public void addListDataListener(ListDataListener l) {
        listenerList.add(new WeakReference<ListDataListener>(l));
    }

    /**
     * Removes a listener from the list that's notified each time a
     * change to the data model occurs.
     *
     * @param l the ListDataListener
     */
    public void removeListDataListener(ListDataListener l) {
        // Every entry holding this listener is removed, which covers duplicates from repeated
        // adds.
        for (WeakReference<ListDataListener> ref : listenerList) {
            if (l == ref.get()) {
                listenerList.remove(ref);
            }
        }
    }

    protected void fireContentsChanged(Object source, int index0, int index1) {
        // The event is built lazily, only once a live listener is found, and the same event is
        // shared by all listeners in this call.
        ListDataEvent e = null;
        for (WeakReference<ListDataListener> ref : listenerList) {
            ListDataListener l = ref.get();
            // A cleared reference means the listener was collected, so it is dropped here rather
            // than in a separate sweep.
            if (l == null) {
                listenerList.remove(ref);
                continue;
            }
            if (e == null) {
                e = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1);
            }
            l.contentsChanged(e);
        }
    }

    protected void fireIntervalAdded(Object source, int index0, int index1) {
        ListDataEvent e = null;
        for (WeakReference<ListDataListener> ref : listenerList) {
            ListDataListener l = ref.get();
            if (l == null) {
                listenerList.remove(ref);
                continue;
            }
            if (e == null) {
                e = new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED, index0, index1);
            }
            l.intervalAdded(e);
        }
    }

    protected void fireIntervalRemoved(Object source, int index0, int index1) {
        ListDataEvent e = null;
        for (WeakReference<ListDataListener> ref : listenerList) {
            ListDataListener l = ref.get();
            if (l == null) {
                listenerList.remove(ref);
                continue;
            }
            if (e == null) {
                e = new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED, index0, index1);
            }
            l.intervalRemoved(e);
        }
    }

    public void addAll(Collection<T> objects) {
        // An empty collection fires nothing, which avoids reporting the range 0 to -1.
        if (objects.size() > 0) {
            int index = delegate.size();
            delegate.addAll(objects);
            fireIntervalAdded(this, index, delegate.size() - 1);
        }
    }

    public Iterator<T> iterator() {
        return delegate.iterator();
    }

    /**
     * Appends in iteration order with no key search. The size before and after gives the reported
     * range, and nothing is fired if the iterable was empty.
     */
    public void addAll(Iterable<T> iterable) {
        int index = delegate.size();
        for (T obj : iterable) {
            delegate.add(obj);
        }
        if (delegate.size() > index) {
            fireIntervalAdded(this, index, delegate.size() - 1);
        }
    }

    /**
     * Compares element by element with equals, in order, after checking that the sizes match.
     */
    public boolean isEqual(List list) {
        if (getSize() != list.size())
            return false;
        for (int i = 0; i < getSize(); i++) {
            if (!getElementAt(i).equals(list.get(i)))
                return false;
        }
        return true;
    }

    public List<T> getAll() {
        // Returns a fixed-size list over a fresh array, so later changes to this model do not show
        // in it and it cannot grow or shrink.
        return Arrays.asList((T[]) delegate.toArray());
    }

    /**
     * Returns the index of the matching key, or -(insertionPoint + 1) when it is absent; an empty
     * list gives -1, meaning insert at 0.
     */
    private int search(Comparable key) {
        final int size = delegate.size();
        if (size == 0) {
            return -1;
        }

        /* linear search for very short lists, binary search otherwise */
        if (size < 4) {
            return linearSearch(key, size);
        } else {
            return binarySearch(key, size);
        }
    }

    private int binarySearch(Comparable key, int len) {
        int low = 0;
        int high = len - 1;

        while (low <= high) {
            // The unsigned shift halves the sum without going negative even if low + high
            // overflows int.
            int mid = (low + high) >>> 1;
            Comparable midVal = ((PrimaryKey) delegate.get(mid)).getPrimaryKey();
            int c = midVal.compareTo(key);

            if (c < 0) {
                low = mid + 1;
            } else if (c > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        // low is where the key would go to keep the order; for example, keys 10, 20, 30, 40
        // searched for 25 end with low 2 and return -3.
        return -(low + 1);  // key not found.
    }

    private int linearSearch(Comparable key, int len) {
        for (int i = 0; i < len; i++) {
            Comparable elementKey = ((PrimaryKey) delegate.get(i)).getPrimaryKey();
            // Since keys ascend, the first element greater than the key is the insertion point, so
            // the scan stops there.
            int c = key.compareTo(elementKey);
            if (c == 0) return i;
            if (c < 0) return -i - 1;
        }
        // The key is greater than every element, so the insertion point is the end.
        return -len - 1;
    }

    public T findByKey(Comparable key) {
        int index = search(key);
        if (index >= 0) {
            return elementAt(index);
        } else {
            return null;
        }
    }

    /**
     * Returns true when the object was added and false when it replaced an existing match found by
     * indexOf.
     */
    public boolean addOrUpdate(T object) {
        int index = indexOf(object);
        if (index >= 0) {
            setElementAt(object, index);
            return false;
        } else {
            addElement(object);
            return true;
        }
    }

    /**
     * The given key decides between replacing and adding. On add, addElement searches again by the
     * object's own key if it is a PrimaryKey, and otherwise appends.
     */
    public boolean addOrUpdate(Comparable key, T object) {
        int index = search(key);
        if (index >= 0) {
            setElementAt(object, index);
            return false;
        } else {
            addElement(object);
            return true;
        }
    }
}
