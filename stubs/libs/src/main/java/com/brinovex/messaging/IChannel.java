// Stand-in for the maker's messaging library (not served by any registry): only the members this project calls.
package com.brinovex.messaging;

/**
 * A subscription to a topic, as returned by the controller's {@code listen(String)}.
 */
public interface IChannel {

	/** Ends this subscription. */
	void close();
}
