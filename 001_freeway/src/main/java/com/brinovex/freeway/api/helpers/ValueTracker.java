package com.brinovex.freeway.api.helpers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps a weighted average per key plus the minimum and maximum ever added or set.
 */
public class ValueTracker {

  private Map<String,Entry> entries;

  public ValueTracker() {
    this.entries = new HashMap<String,Entry>();
  }

  /**
   * Every read creates the key too, so keys() also lists keys that were only queried.
   */
  private Entry getEntry(String key) {
    Entry e = entries.get(key);
    if (e == null) {
      e = new Entry();
      entries.put(key,e);
    }
    return e;
  }

  /**
     add a statistic to the given key
   */
  public void add(String key, double value, double weight) {
    Entry e = getEntry(key);
    e.min = Math.min(value,e.min);
    e.max = Math.max(value,e.max);
    // Min and max ignore weight and survive every reset.
    e.total += value * weight;
    e.weight += weight;
  }

  /**
     overrides any existing weighted average to set the value
   */
  public void set(String key, double value) {
    Entry e = getEntry(key);
    // Replaces the average with weight 1 but keeps the min and max history.
    e.total = value;
    e.weight = 1;
    e.min = Math.min(value,e.min);
    e.max = Math.max(value,e.max);
  }

  /**
     get the value
   */
  public double get(String key) {
    Entry e = getEntry(key);
    // A new or reset key has weight 0, so this gives 0/0, which is NaN.
    return e.total/e.weight;
  }

  /**
     get the minimum ever value
   */
  public double min(String key) {
    Entry e = getEntry(key);
    return e.min;
  }

  /**
     get the maximum ever value
   */
  public double max(String key) {
    Entry e = getEntry(key);
    return e.max;
  }


  /**
     return the weighted average and reset the weight to 0
   */
  public double getAndReset(String key) {
    Entry e = getEntry(key);
    double val = e.total/e.weight;
    e.total = 0;
    e.weight = 0;
    return val;
  }

  /**
     return the weighted average and shrink the weight to its square root
   */
  public double getAndResetSmooth(String key) {
    Entry e = getEntry(key);
    double val = e.total/e.weight;
    // Keeps the average but lowers the weight of past data, e.g. total 30 with weight 9 gives
    // 3.33, then weight 3 and total 10. Weights below 1 grow, e.g. 0.25 becomes 0.5.
    e.weight = Math.sqrt(e.weight);
    // A key with weight 0 gives NaN here but keeps total 0, so later adds still average.
    e.total = e.weight == 0 ? 0 : val * e.weight;
    return val;
  }

  /**
     return the total and reset the weight to 0;
   */
  public double getTotalAndReset(String key) {
    Entry e = getEntry(key);
    double val = e.total;
    e.total = 0;
    e.weight = 0;
    return val;
  }

  /**
     clear all tracked stats
   */
  public void clear() {
    entries.clear();
  }

  /**
     return the tracked keys
   */
  public Set<String> keys() {
    // This is the map's live key view, not a copy.
    return entries.keySet();
  }

  private static class Entry {
    double total;
    double weight;
    /**
     * Untouched keys report min Infinity and max -Infinity.
     */
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
  }
}
