package com.brinovex.freeway.onramp;

import com.brinovex.citylibrary.logging.log4j.ThreadedLogger;
import com.brinovex.freeway.clientserver.messages.ListenRequest;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.onramp.ui.images.Images;
import com.brinovex.messaging.Dispatcher;
import com.brinovex.messaging.IChannel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * The client application's core: it owns the connections to the servers and the subscribers.
 * Every message received from any server, and every message published locally, goes to every
 * subscriber through the Dispatcher. The constructor makes the new controller the one that
 * getController() returns, so it must run before any class that keeps getController() in a
 * static field is loaded.
 * <p>
 * One connection per server: a TCP socket carrying serialized Message objects both ways. A reader
 * thread per connection delivers what arrives and, while the server is down, tries again every few
 * seconds. Each time a connection opens or closes a ConnectionMessage is published.
 */
public abstract class ClientController {

	private static final Logger LOG = ThreadedLogger.getLogger("onramp.connection");

	/** How long sendToServerAndWait waits for its reply. */
	private static final long REPLY_TIMEOUT_MILLIS = 10000;

	/** The pause between two attempts to reach a server. */
	private static final long RECONNECT_MILLIS = 3000;

	/** How long opening a connection (socket and stream headers) may take. */
	private static final int CONNECT_TIMEOUT_MILLIS = 5000;

	private static ClientController controller;

	private final List<IOnRampSubscriber> subscribers = new CopyOnWriteArrayList<IOnRampSubscriber>();

	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();

	/** The sendToServerAndWait calls waiting for their reply. */
	private final List<Reply<?>> replies = new CopyOnWriteArrayList<Reply<?>>();

	/**
	 * The topics listened to, with the number of open channels for each. Also the lock under which
	 * ListenRequests are sent, so a connection that opens gets each topic exactly once.
	 */
	private final Map<String, Integer> topics = new HashMap<String, Integer>();

	protected ClientController() {
		controller = this;
	}

	public static ClientController getController() {
		return controller;
	}

	public abstract String ApplicationName();

	public ImageIcon getApplicationIcon() {
		return Images.getIcon("onramp.png");
	}

	/**
	 * The name the user logged on to this machine with.
	 */
	public String getCurrentUser() {
		return System.getProperty("user.name");
	}

	public void subscribe(IOnRampSubscriber subscriber) {
		subscribers.add(subscriber);
	}

	public void unsubscribe(IOnRampSubscriber subscriber) {
		subscribers.remove(subscriber);
	}

	/**
	 * Delivers the message to every subscriber of this client; nothing is sent to the servers.
	 */
	public void publish(Message message) {
		for (IOnRampSubscriber subscriber : subscribers) {
			Dispatcher.deliver(subscriber, message);
		}
	}

	/**
	 * Sends the message to every server connected now; a request meant for one server names it
	 * itself. Without any connection the message is dropped.
	 */
	public void sendToServer(Message message) {
		for (Connection connection : connections) {
			connection.send(message);
		}
	}

	/**
	 * Sends the message, then waits for the first message of the reply class that arrives from any
	 * server. Returns null when none arrives within 10 seconds, or at once when no server is
	 * connected. The reply is completed by the connection's reader thread, so this may be called on
	 * the Swing thread. The reply also reaches the subscribers as usual.
	 */
	public <T> T sendToServerAndWait(Message message, Class<T> replyClass) {
		if (!isConnected()) {
			return null;
		}
		Reply<T> reply = new Reply<T>(replyClass);
		replies.add(reply);
		try {
			sendToServer(message);
			if (reply.received.await(REPLY_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
				return reply.value;
			}
			LOG.warn("no " + replyClass.getSimpleName() + " arrived for " + message.getClass().getSimpleName());
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		} finally {
			replies.remove(reply);
		}
	}

	/**
	 * Asks the servers for the pushes of a topic. They keep coming, to every subscriber, until
	 * every channel opened for the topic is closed. Servers that connect later are asked too.
	 */
	public IChannel listen(final String topic) {
		synchronized (topics) {
			Integer count = topics.get(topic);
			topics.put(topic, count == null ? 1 : count + 1);
			if (count == null) {
				sendToServer(new ListenRequest(topic, true));
			}
		}
		return new IChannel() {
			private boolean closed;

			public void close() {
				synchronized (topics) {
					if (closed) {
						return;
					}
					closed = true;
					int count = topics.get(topic);
					if (count == 1) {
						topics.remove(topic);
						sendToServer(new ListenRequest(topic, false));
					} else {
						topics.put(topic, count - 1);
					}
				}
			}
		};
	}

	/**
	 * Opens a connection to each server, in the background; a server that is down is tried again
	 * until disconnect.
	 *
	 * @param servers "host:port", or several separated by commas
	 */
	public void connect(String servers) {
		for (String server : servers.split(",")) {
			server = server.trim();
			if (server.isEmpty()) {
				continue;
			}
			int colon = server.lastIndexOf(':');
			if (colon <= 0) {
				throw new IllegalArgumentException("expected host:port, not " + server);
			}
			Connection connection = new Connection(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
			connections.add(connection);
			connection.thread.start();
		}
	}

	/**
	 * Closes every connection; a ConnectionMessage is published for each one that was open.
	 */
	public void disconnect() {
		for (Connection connection : connections) {
			boolean wasOpen = connection.isOpen();
			connection.close();
			if (wasOpen) {
				publish(new ConnectionMessage(false, ConnectionMessage.Reason.CLOSED));
			}
		}
		connections.clear();
	}

	/**
	 * True while at least one server is connected.
	 */
	protected boolean isConnected() {
		for (Connection connection : connections) {
			if (connection.isOpen()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ends the application: saves the settings, closes the connections and exits the JVM.
	 */
	public void stop() {
		try {
			Settings.save();
		} finally {
			disconnect();
			System.exit(0);
		}
	}

	private void received(Message message) {
		for (Reply<?> reply : replies) {
			reply.offer(message);
		}
		publish(message);
	}

	private static void closeQuietly(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	/**
	 * The connection to one server and its reader thread.
	 */
	private class Connection implements Runnable {
		private final String host;
		private final int port;
		private final Thread thread;
		private volatile boolean closed;
		private Socket socket;
		/** Null while the connection is not open. */
		private ObjectOutputStream out;

		Connection(String host, int port) {
			this.host = host;
			this.port = port;
			thread = new Thread(this, "connection " + host + ":" + port);
			thread.setDaemon(true);
		}

		synchronized boolean isOpen() {
			return out != null;
		}

		/**
		 * A failed write closes the socket; the reader thread then reports the connection closed.
		 */
		synchronized void send(Message message) {
			if (out == null) {
				return;
			}
			try {
				out.writeObject(message);
				out.reset();
				out.flush();
			} catch (IOException e) {
				LOG.error("unable to send " + message.getClass().getSimpleName() + " to " + host + ":" + port, e);
				closeQuietly(socket);
			}
		}

		void close() {
			closed = true;
			synchronized (this) {
				out = null;
				closeQuietly(socket);
			}
			thread.interrupt();
		}

		public void run() {
			// Only the first of a run of failed attempts is published, so a server that stays
			// down is reported once.
			boolean reported = false;
			while (!closed) {
				Socket s = new Socket();
				ObjectInputStream in;
				try {
					s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
				} catch (IOException e) {
					closeQuietly(s);
					if (!reported) {
						LOG.warn("cannot reach " + host + ":" + port + ": " + e.getMessage());
						publish(new ConnectionMessage(false, ConnectionMessage.Reason.UNREACHABLE));
						reported = true;
					}
					pause();
					continue;
				}
				try {
					// Each side writes its stream header first, so neither waits for the other.
					s.setSoTimeout(CONNECT_TIMEOUT_MILLIS);
					ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
					o.flush();
					in = new ObjectInputStream(s.getInputStream());
					s.setSoTimeout(0);
					synchronized (topics) {
						synchronized (this) {
							if (closed) {
								closeQuietly(s);
								break;
							}
							socket = s;
							out = o;
						}
						for (String topic : topics.keySet()) {
							send(new ListenRequest(topic, true));
						}
					}
				} catch (IOException e) {
					closeQuietly(s);
					if (!reported) {
						LOG.warn("no session with " + host + ":" + port + ": " + e);
						publish(new ConnectionMessage(false, ConnectionMessage.Reason.SESSION_FAILED));
						reported = true;
					}
					pause();
					continue;
				}
				LOG.info("connected to " + host + ":" + port);
				publish(new ConnectionMessage(true, ConnectionMessage.Reason.CONNECTED));
				reported = false;
				ConnectionMessage.Reason reason = read(in);
				synchronized (this) {
					out = null;
					socket = null;
				}
				closeQuietly(s);
				if (!closed) {
					LOG.warn("lost " + host + ":" + port + " (" + reason + ")");
					publish(new ConnectionMessage(false, reason));
					reported = true;
					pause();
				}
			}
		}

		/**
		 * Delivers messages until the stream fails; returns why it did.
		 */
		private ConnectionMessage.Reason read(ObjectInputStream in) {
			while (!closed) {
				Object object;
				try {
					object = in.readObject();
				} catch (ClassNotFoundException e) {
					// The object was read whole, so the stream can go on.
					LOG.warn("skipped a message of an unknown class from " + host + ":" + port + ": " + e.getMessage());
					continue;
				} catch (ObjectStreamException e) {
					return ConnectionMessage.Reason.SESSION_FAILED;
				} catch (IOException e) {
					return ConnectionMessage.Reason.UNREACHABLE;
				}
				if (object instanceof Message) {
					received((Message) object);
				} else {
					LOG.warn("skipped " + object + " from " + host + ":" + port + ": not a Message");
				}
			}
			return ConnectionMessage.Reason.CLOSED;
		}

		private void pause() {
			try {
				Thread.sleep(RECONNECT_MILLIS);
			} catch (InterruptedException e) {
				// closed: the loop ends
			}
		}
	}

	/**
	 * A reply that sendToServerAndWait waits for: the first message of its class.
	 */
	private static final class Reply<T> {
		private final Class<T> type;
		private final CountDownLatch received = new CountDownLatch(1);
		private T value;

		Reply(Class<T> type) {
			this.type = type;
		}

		synchronized void offer(Message message) {
			if (value == null && type.isInstance(message)) {
				value = type.cast(message);
				received.countDown();
			}
		}
	}
}
