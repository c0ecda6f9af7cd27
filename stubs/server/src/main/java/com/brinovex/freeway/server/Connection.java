// Freeway server stand-in (the real server is a host that is not rebuilt): one client connection.
package com.brinovex.freeway.server;

import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.messaging.Dispatcher;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A client's socket carrying serialized Messages both ways. Each message read is handed to the
 * connection's handler; the topics the client listens to are kept here.
 */
public class Connection implements Runnable {
	private final FreewayServer server;
	private final Socket socket;
	private final ObjectOutputStream out;
	private final Set<String> topics = ConcurrentHashMap.newKeySet();
	private final ClientHandler handler;

	Connection(FreewayServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		handler = new ClientHandler(server, this);
	}

	/**
	 * Reads messages until the client goes.
	 */
	@Override
	public void run() {
		try (ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
			while (true) {
				Object o = in.readObject();
				if (o instanceof Message)
					Dispatcher.deliver(handler, o);
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException | ClassNotFoundException e) {
			if (!socket.isClosed())
				System.out.println("connection " + this + " failed: " + e);
		} finally {
			close();
		}
	}

	/**
	 * Sends one message; a connection that cannot take it is closed (outside the lock, since
	 * closing tells the other clients).
	 */
	public void send(Message m) {
		synchronized (this) {
			if (socket.isClosed())
				return;
			try {
				out.writeObject(m);
				out.reset();
				out.flush();
				server.sent();
				return;
			} catch (IOException e) {
				System.out.println("connection " + this + " lost: " + e);
			}
		}
		close();
	}

	void listen(String topic, boolean listen) {
		if (listen)
			topics.add(topic);
		else
			topics.remove(topic);
	}

	/**
	 * Whether one of the client's topics is the topic or a prefix of it.
	 */
	boolean listensTo(String topic) {
		for (String t : topics)
			if (topic.startsWith(t))
				return true;
		return false;
	}

	void close() {
		try {
			socket.close();
		} catch (IOException ignore) {
		}
		server.closed(this);
	}

	@Override
	public String toString() {
		return String.valueOf(socket.getRemoteSocketAddress());
	}
}
