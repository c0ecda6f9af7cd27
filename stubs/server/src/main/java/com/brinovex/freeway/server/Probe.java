// Freeway server stand-in (the real server is a host that is not rebuilt): a job's probe.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.IProbe;
import com.brinovex.freeway.clientserver.messages.ProbeValuesMessage;
import com.brinovex.freeway.container.ProbeDefinition;

import java.util.Collections;
import java.util.Objects;

/**
 * A named value that a job sets: a number or a text. Every client gets a ProbeValuesMessage when
 * it changes, or at each set when its setup declared that it always sends its values.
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

	@Override
	public void increment(double delta) {
	}

	private synchronized void take(Object v) {
		if (Objects.equals(v, value) && !definition.forceUpdate)
			return;
		value = v;
		host.broadcast(new ProbeValuesMessage(Collections.singletonList(definition.getFullyQualifiedName()), Collections.singletonList(v)));
	}

	@Override
	public IProbe setAlwaysSendValues(boolean forceUpdate) {
		return null;
	}

	@Override
	public synchronized Object get() {
		return value;
	}
}
