package com.brinovex.freeway.onramp.api;

import java.io.Serializable;

/**
 * Defines the persisted widget configuration interface.  The data associated with this interface must
 * be java.io.Serializable and must restore all state associated with your widget, and only that state.
 */
public interface IWidgetConfiguration extends Serializable
{
	/**
	 * If your class contains a server-determined String field, you  may be
	 * asked to map that field.
	 */
	static public interface Mappable
	{
		/** Map a server name to a local name. */
		void mapServerName(String serverName, String multiSessionQualifiedName);
	}
}
