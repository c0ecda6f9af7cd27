package com.brinovex.freeway.onramp.api.signals;

import com.brinovex.freeway.api.WidgetSignal;

/**
 * No payload, so receivers must reload whatever setup they depend on.
 */
public class SetupChanged extends WidgetSignal {
	// empty signal - any change to any setup/options
}
