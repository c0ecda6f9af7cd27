/*
 * Widget signal with no fields, raised on logoff.
 */
package com.brinovex.freeway.onramp.api.signals;

import com.brinovex.freeway.api.WidgetSignal;

public class Logoff extends WidgetSignal {
		// empty signal
}
