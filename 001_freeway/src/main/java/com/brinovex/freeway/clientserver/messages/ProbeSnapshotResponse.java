package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.container.ProbeDefinition;

import java.util.List;

/**
 * Every probe of the server named by machine, with its current value: values is parallel to probes
 * (a Number, a String, or null when the probe has none yet).
 */
public class ProbeSnapshotResponse extends Message {
	public final List<ProbeDefinition> probes;
	public final List<Object> values;

	public ProbeSnapshotResponse(List<ProbeDefinition> probes, List<Object> values) {
		this.probes = probes;
		this.values = values;
	}
}
