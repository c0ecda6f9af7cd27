package com.brinovex.freeway.clientserver.messages;

import java.util.List;

/**
 * Pushed by a server when probes change: names are fully qualified ("server!job:probe") and values,
 * parallel to them, are Numbers or Strings.
 */
public class ProbeValuesMessage extends Message {
	public final List<String> names;
	public final List<Object> values;

	public ProbeValuesMessage(List<String> names, List<Object> values) {
		this.names = names;
		this.values = values;
	}
}
