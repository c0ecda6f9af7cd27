package com.brinovex.freeway.clientserver.messages;

/**
 * A WidgetSignal that a job sends to the widgets. It travels serialized, since its class may come
 * from a widget jar that only the client loads.
 */
public class WidgetSignalMessage extends Message {
	/** The user whose widgets get it; null for every user. */
	public final String user;
	public final byte[] serialized;

	public WidgetSignalMessage(String user, byte[] serialized) {
		this.user = user;
		this.serialized = serialized;
	}
}
