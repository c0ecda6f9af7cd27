/*
 * Widget signal naming a link group and the source that changed its selection, with the selected
 * instrument ids.
 */
package com.brinovex.freeway.onramp.api.signals;

import com.brinovex.freeway.api.WidgetSignal;

import java.util.Set;

public class LinkedGroupSelectionChanged extends WidgetSignal {
	public final String group;
	public final String source;
	public final Set<String> instrumentIds;
	public LinkedGroupSelectionChanged(String group, String source, Set<String> ids) {
		this.group = group;
		this.source = source;
		// Keeps the set passed in, not a copy.
		this.instrumentIds = ids;
	}
}
