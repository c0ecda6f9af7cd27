package com.brinovex.freeway.api.messages;

import java.util.Collection;

/** like a Signal, but can be filtered by market */
public class CityMarketSignal extends Signal {
	public final String[] instrumentIds;

	public CityMarketSignal(Collection<String> instrumentIds) {
		this.instrumentIds = instrumentIds.toArray(new String[instrumentIds.size()]);
	}

	@Override public boolean mustDeliver() {
		return true;
	}
}
