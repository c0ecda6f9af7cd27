package com.brinovex.freeway.onramp.api.signals;

import com.brinovex.freeway.api.WidgetSignal;

/**
 * Carries no data; the type alone marks a new application login.
 */
public class Logon extends WidgetSignal {
	// empty signal - new application login
}
