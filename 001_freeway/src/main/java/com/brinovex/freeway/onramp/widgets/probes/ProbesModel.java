/*
 * Keeps probe definitions keyed by fully qualified name, one growing time series per name, and the
 * latest numeric value per name. updateProbes replaces one server's definitions from a snapshot,
 * while updateProbeValues appends values. Both stamp a whole batch with one period running from
 * the end of the previous batch to now, so batches tile the time axis without gaps. Listeners hear
 * about each value and then about the batch. A value for a name with no definition makes the model
 * ask ProbesController for a new snapshot.
 */
package com.brinovex.freeway.onramp.widgets.probes;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.container.ProbeDefinition;
import com.brinovex.freeway.onramp.widgets.dashboard.AnnotationTimePeriodValue;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriod;
import org.jfree.data.time.TimePeriodValues;

public class ProbesModel {

    /**
     * probeChanged fires for every value that is not an empty string or a Double NaN, even for
     * types that are neither recorded nor stored; probesChanged fires once per batch.
     */
    public interface Listener {
        void probesChanged();
        void probeChanged(String name, Object value);
    }

    /**
     * Returned by getProbe for names with no stored definition; it is built fresh on each call and
     * never put into the map.
     */
    private static class UnknownProbe extends ProbeDefinition {
        public UnknownProbe(String server, String qualifiedName) {
            super(server, qualifiedName);
        }
    }

    public final Map<String, ProbeDefinition> probes = new HashMap<String, ProbeDefinition>();
    public final Map<String, TimePeriodValues> series = new HashMap<String, TimePeriodValues>();
    /**
     * Only Number values are put here, so string annotations never replace a numeric latest value.
     */
    private final Map<String, Object> latest = new HashMap<String, Object>();
    /**
     * Copy-on-write lets listeners add or remove themselves during notification, and adding the
     * same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<Listener>();

    /**
     * Zero until the first snapshot or values; each update's period starts where the previous one
     * ended.
     */
    private long lastTime = 0L;


    public ProbesModel() {
    }

    /**
     * The two lists are parallel: each value pairs with the definition at the same position. A
     * shorter values list throws NoSuchElementException, and extra values are ignored.
     */
    public synchronized void updateProbes(String server, List<ProbeDefinition> probes, List<Object> values) {
        // Drops every definition of this server first, so probes the server no longer reports
        // disappear; definitions of other servers stay.
        for (Iterator<ProbeDefinition> iterator = this.probes.values().iterator(); iterator.hasNext(); ) {
            ProbeDefinition probe = iterator.next();
            if (probe.server.equals(server)) {
                iterator.remove();
            }
        }

        for (ProbeDefinition probe : probes) {
            this.probes.put(probe.getFullyQualifiedName(), probe);
        }

        Iterator<ProbeDefinition> probeIterator = probes.iterator();
        Iterator<Object> valueIterator = values.iterator();

        // For example, a first call at now = 10000 gives the period 8000..10000, and the next call
        // at 12500 gives 10000..12500.
        final long now = System.currentTimeMillis();
        if (lastTime == 0L) {
            lastTime = now - 2000L;
        }
        TimePeriod time = new SimpleTimePeriod(lastTime, now);
        lastTime = now;
        while (probeIterator.hasNext()) {
            ProbeDefinition def = probeIterator.next();
            String fqn = def.getFullyQualifiedName();
            Object val = valueIterator.next();
            newProbeValue(time, fqn, val);
        }
        for (Listener listener : listeners) {
            listener.probesChanged();
        }
    }

    /**
     * Strings become annotation points and numbers become plotted points that also update latest;
     * other types are only passed on to listeners.
     */
    private void newProbeValue(TimePeriod time, String fqn, Object val) {
        if (val instanceof String) {
            if ("".equals(val)) {
                return;
            }
            TimePeriodValues timeSeries = getTimeSeries(fqn);
            try {
                timeSeries.add(new AnnotationTimePeriodValue(time, (String) val));
            } catch (IllegalArgumentException ignore) {
            }
        } else if (val instanceof Number) {
            // Double.equals treats NaN as equal to itself, so a boxed Double NaN is dropped before
            // it reaches the series or any listener.
            if (val.equals(Double.NaN)) {
                return;
            }
            TimePeriodValues timeSeries = getTimeSeries(fqn);
            timeSeries.add(time, (Number) val);
            latest.put(fqn, val);
        }
        for (Listener listener : listeners) {
            listener.probeChanged(fqn, val);
        }
    }

    public synchronized void updateProbeValues(List<String> fullyQualifiedNames, List<Object> values) {
        Iterator<String> nameIterator = fullyQualifiedNames.iterator();
        Iterator<Object> valueIterator = values.iterator();
        final long now = System.currentTimeMillis();
        if (lastTime == 0L) {
            // Values before the first snapshot get the same two-second period ending now.
            lastTime = now - 2000L;
        }
        TimePeriod time = new SimpleTimePeriod(lastTime, now);
        lastTime = now;
        boolean changed = false;
        while (nameIterator.hasNext()) {
            String fqn = nameIterator.next();
            Object val = valueIterator.next();
            newProbeValue(time, fqn, val);
            // One unknown name is enough; after the loop a single snapshot request goes out,
            // however many names were unknown.
            if (!probes.containsKey(fqn)) {
                changed = true;
            }
        }
        if (changed) {
            // Sent while this model's lock is held; the response arrives later through
            // ProbesController's handler and updateProbes.
            ProbesController.getSingleton().getProbeSnapshot();
        }
        for (Listener listener : listeners) {
            listener.probesChanged();
        }
    }

    public ProbeDefinition getProbe(String fullyQualifiedName) {
        final ProbeDefinition probe = probes.get(fullyQualifiedName);
        if (probe != null) {
            return probe;
        } else {
            return new UnknownProbe(StringUtils.stripTrail(fullyQualifiedName, "!"), StringUtils.afterDelim(fullyQualifiedName, "!"));
        }
    }

    public Collection<ProbeDefinition> getProbes() {
        // Copies before sorting, so callers get a snapshot in ProbeDefinition's natural order and
        // never a live view of the map.
        final List<ProbeDefinition> list = new ArrayList<ProbeDefinition>(probes.values());
        Collections.sort(list);
        return list;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Creates and registers a series on first use, so later calls and later values for the same
     * name share one series object.
     */
    public synchronized TimePeriodValues getTimeSeries(String fullyQualifiedName) {
        TimePeriodValues timeSeries = series.get(fullyQualifiedName);
        if (timeSeries == null) {
            timeSeries = new TimePeriodValues(fullyQualifiedName);
            series.put(fullyQualifiedName, timeSeries);
        }
        return timeSeries;
    }

    /**
     * Returns null when the name has no numeric value yet.
     */
    public synchronized Number getLatest(String fullyQualifiedName) {
        Object val = latest.get(fullyQualifiedName);
        if (val instanceof Number) {
            return (Number) val;
        }
        return null;
    }

    public synchronized String getLatestValue(String fullyQualifiedName) {
        // A name without "!" gets the job-list model's current server and "!" put in front before
        // the lookup; when nothing is stored, the result is "".
        if (!fullyQualifiedName.contains("!")) {
            fullyQualifiedName = JobListController.getSingleton().getModel().getServer() + "!" + fullyQualifiedName;
        }
        final Object val = latest.get(fullyQualifiedName);
        if (val == null) {
            return "";
        }
        return val.toString();
    }
}
