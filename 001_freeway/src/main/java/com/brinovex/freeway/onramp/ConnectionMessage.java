package com.brinovex.freeway.onramp;

import com.brinovex.freeway.clientserver.messages.Message;

/**
 * Published locally by the controller each time a connection to a server opens or closes. It
 * never travels over the network.
 */
public class ConnectionMessage extends Message {

	/**
	 * Why the connection is in its state. Only SESSION_FAILED means that the server itself could
	 * be reached (see OnRampController.isServerAvailable).
	 */
	public enum Reason {
		/** The connection is open. */
		CONNECTED,
		/** The server could not be reached, or the connection to it was lost. */
		UNREACHABLE,
		/** The server was reached, but the stream to it failed (handshake or unreadable data). */
		SESSION_FAILED,
		/** This client closed the connection. */
		CLOSED
	}

	public final boolean connected;
	public final Reason reason;

	public ConnectionMessage(boolean connected, Reason reason) {
		this.connected = connected;
		this.reason = reason;
	}

	public String toString() {
		return "connection " + (connected ? "open" : "closed") + " (" + reason + ")";
	}
}
