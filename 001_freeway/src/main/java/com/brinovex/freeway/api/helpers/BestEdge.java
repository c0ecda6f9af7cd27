/*
 * Keeps entries in a priority queue so poll hands back the entry with the largest edge first, with
 * ties going to the smaller instrumentId; removeByInstrument drops an entry by instrument without
 * regard to its edge.
 */
package com.brinovex.freeway.api.helpers;

import java.util.Iterator;
import java.util.PriorityQueue;

public class BestEdge<T extends  BestEdge.Entry> {
  private PriorityQueue<T> queue = new PriorityQueue<T>();

  public void removeByInstrument(String instrumentId) {
    Iterator<T> i = queue.iterator();
    while (i.hasNext()) {
      Entry entry = i.next();
      // Stops after the first match, so each call removes at most one entry.
      if (entry.instrumentId.equals(instrumentId)) {
        i.remove();
        return;
      }
    }
  }

  public boolean isEmpty() {
    return queue.isEmpty();
  }

  public void add(T entry) {
    queue.add(entry);
  }

  public T poll() {
    return queue.poll();
  }

  public static class Entry implements Comparable<Entry> {
    public String instrumentId;
    public double edge;

    protected Entry(String instrumentId, double edge) {
      this.instrumentId = instrumentId;
      this.edge = edge;
    }

    /**
     * Reversed order: a larger edge sorts first, so edges 1.2 and 0.5 poll as 1.2 then 0.5.
     */
    public int compareTo(BestEdge.Entry o) {
      if (edge < o.edge) {
        return 1;
      } else if (edge > o.edge) {
        return -1;
      } else {
        return instrumentId.compareTo(o.instrumentId);
      }
    }

    public int hashCode() {
      return instrumentId.hashCode();
    }

    public boolean equals(Object o) {
      return instrumentId.equals(((Entry)o).instrumentId);
    }
  }

}
