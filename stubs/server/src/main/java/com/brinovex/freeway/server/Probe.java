// Freeway server stand-in (the real server is a host that is not rebuilt): a job's probe.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.IProbe;
import com.brinovex.freeway.clientserver.messages.ProbeValuesMessage;
import com.brinovex.freeway.container.ProbeDefinition;

import java.util.Collections;
import java.util.Objects;

/**
 * A named value that a job sets: a number or a text. Every client gets a ProbeValuesMessage when
 * it changes, or at each set when the probe always sends its values.
 */
public class Probe implements IProbe {
	public final ProbeDefinition definition;
	private final JobHost host;
	private Object value;

	Probe(JobHost host, ProbeDefinition definition) {
		this.host = host;
		this.definition = definition;
	}

	@Override
	public void set(String value) {
		take(value);
	}

	@Override
	public void set(double value) {
		take(value);
	}

	/**
	 * Adds to a number; a probe without one counts from 0.
	 */
	@Override
	public synchronized void increment(double delta) {
		take((value instanceof Number ? ((Number) value).doubleValue() : 0) + delta);
	}

	private synchronized void take(Object v) {
		if (Objects.equals(v, value) && !definition.forceUpdate)
			return;
		value = v;
		host.broadcast(new ProbeValuesMessage(Collections.singletonList(definition.getFullyQualifiedName()), Collections.singletonList(v)));
	}

	@Override
	public IProbe setAlwaysSendValues(boolean forceUpdate) {
		definition.forceUpdate = forceUpdate;
		return this;
	}

	@Override
	public synchronized Object get() {
		return value;
	}
}
