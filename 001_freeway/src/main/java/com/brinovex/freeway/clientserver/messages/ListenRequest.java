package com.brinovex.freeway.clientserver.messages;

/**
 * Asks a server for the pushes of a topic ("grid.name", "md.symbol", "orders.", ...), or to stop
 * them. Sent by ClientController.listen and by the close() of the channel that it returns.
 */
public class ListenRequest extends Message {
	public final String topic;
	public final boolean listen;

	public ListenRequest(String topic, boolean listen) {
		this.topic = topic;
		this.listen = listen;
	}
}
