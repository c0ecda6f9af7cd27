package com.brinovex.freeway.onramp.api.signals;

import com.brinovex.freeway.api.WidgetSignal;

/**
 * No payload; receivers must re-read symbols to learn what changed.
 */
public class SymbolsChanged extends WidgetSignal {
	// empty signal - the set of symbols has changed
}
