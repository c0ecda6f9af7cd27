// Freeway server stand-in (the real server is a host that is not rebuilt): a job's probe.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.IProbe;
import com.brinovex.freeway.container.ProbeDefinition;

/**
 * A named value that a job sets: a number or a text.
 */
public class Probe implements IProbe {
	public final ProbeDefinition definition;
	private Object value;

	Probe(ProbeDefinition definition) {
		this.definition = definition;
	}

	@Override
	public synchronized void set(String value) {
		this.value = value;
	}

	@Override
	public synchronized void set(double value) {
		this.value = value;
	}

	/**
	 * Adds to a number; a probe without one counts from 0.
	 */
	@Override
	public synchronized void increment(double delta) {
		value = (value instanceof Number ? ((Number) value).doubleValue() : 0) + delta;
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
