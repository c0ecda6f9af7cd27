// Freeway server stand-in (the real server is a host that is not rebuilt): answers one client's requests.
package com.brinovex.freeway.server;

import com.brinovex.freeway.clientserver.messages.ListenRequest;
import com.brinovex.freeway.clientserver.messages.Message;

/**
 * Each request that a client sends reaches the public handleMessage overload for its class (the
 * most specific one); a request is answered with reply, and news for every client goes out with
 * the server's push or broadcast.
 */
public class ClientHandler {
	private final FreewayServer server;
	private final JobHost host;
	private final Connection connection;

	ClientHandler(FreewayServer server, Connection connection) {
		this.server = server;
		this.host = server.getHost();
		this.connection = connection;
	}

	/**
	 * Sends the message to this client only.
	 */
	private void reply(Message m) {
		connection.send(m);
	}

	public void handleMessage(ListenRequest m) {
		connection.listen(m.topic, m.listen);
	}

	/**
	 * A request that this stand-in does not answer.
	 */
	public void handleMessage(Message m) {
		System.out.println("no answer for " + m.getClass().getSimpleName() + " from " + connection);
	}
}
