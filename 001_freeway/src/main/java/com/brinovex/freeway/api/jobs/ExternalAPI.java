package com.brinovex.freeway.api.jobs;

import com.brinovex.citylibrary.configuration.Config;
import com.brinovex.citylibrary.configuration.ConfigFactory;
import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.IStoppableJob;
import com.brinovex.freeway.api.messages.Signal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivilegedAction;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

/** Provides a TCP or SSL interface to the freeway sending API messages as signals and sending messages from
 * the API to connected clients */
public abstract class ExternalAPI extends AbstractJob implements IStoppableJob {
	/** map of open sessions. Session ids are keys */
	private final ConcurrentMap<String, Connection> connections = new ConcurrentHashMap<String, Connection>();
	/** set to false when the job ends */
	private volatile boolean running;
	/** the job id of the ExternalAPI job */
	private String jobId;
	/** max # of connections, 0 is unlimited */
	private int maxConnections;
	/** server socket accepting connections, null until begin */
	private volatile ServerSocket acceptor;
	/** the listener thread */
	private Thread listener;
	/** the socket port to listen on */
	private int port;
	/** enable SSL connections */
	private boolean ssl;
	/** socket timeout in ms or 0 for no timeout */
	private int timeout;
	protected boolean verbose;
	/** semaphore for controlling maximum number of connections */
	private Semaphore semaphore = new Semaphore(0);
	/** character set to use, default UTF-8 */
	private String charset;

	/** Creates a messages from a TCP/SSL stream
	 */
	public static class ExternalAPIMessage extends Signal {
		public final String session;
		public final String message;

		ExternalAPIMessage(String session, String message) {
			super("ExternalAPI.Message");
			this.session = session;
			this.message = message;
		}
	}

	/** tells job that a session was opened. This signal includes the session id */
	public static class ExternalAPISessionOpen extends Signal {
		public final String session;
		ExternalAPISessionOpen(String session) {
			super("ExternalAPI.SessionOpen");
			this.session = session;
		}
	}

	/** tells job that a session was closed. This signal includes the session id */
	public static class ExternalAPISessionClose extends Signal {
		public final String session;
		ExternalAPISessionClose(String session) {
			super("ExternalAPI.SessionClose");
			this.session = session;
		}
	}

	@Override public void install(final IJobSetup setup) {
		setup.addVariable("port", "10000", "int", "port to listen on");
		setup.addVariable("ssl", "false", "boolean", "enable SSL secure connections");
		setup.addVariable("maxcon", "0", "int", "maximum # of connections, 0 for unlimited");
		setup.addVariable("charset", "UTF-8", "string", "character set");
		setup.addVariable("verbose", "false", "boolean", "verbose logging");
		setup.addVariable("timeout", "0", "int", "socket timeout in ms, 0 for never");
	}

	@Override public void begin(final IContainer container) {
		super.begin(container);
		AccessController.doPrivileged(new PrivilegedAction() {
			@Override public Object run() {    
				_begin(container);
				return null;
			}
		});
	}

	private void _begin(final IContainer container) {
		jobId = container.getMyJobId();
		charset = getStringVar("charset");
		maxConnections = getIntVar("maxcon");  //Sets maxConnections
		semaphore = new Semaphore(maxConnections);
		container.subscribeToSignals();

		port = getIntVar("port");   //Gets IntVar port
		verbose = getBooleanVar("verbose");
		ssl = getBooleanVar("ssl");
		timeout = getIntVar("timeout");

		try {
			if (ssl) {
				acceptor = configureSSL().createServerSocket(port);

			} else acceptor = new ServerSocket(port);
		} catch (Exception e) {
			throw new IllegalStateException("unable to create server socket", e);
		}

		running = true;
		listener = new Thread(new Runnable() {
			@Override public void run() {
				log("listening for connections on " + acceptor.getLocalSocketAddress());
				while (running) {
					if (acceptor.isClosed()) {
						log("acceptor closed, shutting down listener");
						return;
					}
					try {
						if (maxConnections > 0) {
							if (!semaphore.tryAcquire()) {
								log("maximum connection limit reached");
								acceptor.close();
								semaphore.acquire();
							}
							if (acceptor.isClosed()) acceptor = ssl ? configureSSL().createServerSocket(port) : new ServerSocket(port);
						}
						Socket s = acceptor.accept();
						s.setTcpNoDelay(true);
						s.setSendBufferSize(0x10000);
						if (timeout != 0) s.setSoTimeout(timeout);

						Connection connection = new Connection(s);
						connections.put(connection.getSession(), connection);
						connection.start();
					} catch (final Exception e) {
						log("unable to accept connection, " + e);
						semaphore.release();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ignore) {
						}
					}
				}
				log("listener shutdown");
			}
		}, "ExternalAPI.Listener." + jobId);
		listener.start();
	}

	private ServerSocketFactory configureSSL() throws NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, SignatureException, NoSuchProviderException, InvalidKeyException, UnrecoverableKeyException, KeyManagementException {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		Config config = ConfigFactory.get("security");
		FileInputStream fis = new FileInputStream(config.getProperty("keystore", "security/keystore.ks"));
		try {
			keyStore.load(fis, config.getProperty("keystore_password", "KEYSTORE_PASSWORD").toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, config.getProperty("keystore_password", "KEYSTORE_PASSWORD").toCharArray());
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx.getServerSocketFactory();
		} finally {
			fis.close();
		}

	}

	protected boolean isSSL() {
		return ssl;
	}

	@Override
	public void end(IContainer container) {
		super.end(container);
		running = false;
		while (acceptor != null && listener.isAlive()) {
			// if not closed, shutdown
			if (!acceptor.isClosed()) {
				try {
					acceptor.close();
				} catch (IOException ignore) {
				}
			}
			listener.interrupt();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ignore) {
			}
		}
		for (Connection connection : connections.values()) connection.stop();
	}

	public static class UnknownSession extends Exception {
		private UnknownSession(String msg) {
			super(msg);
		}
	}

	/**
	 * Send a message on the specified TCP/SSL connection
	 *
	 *@param session string of hostname and port number of connection 
	 *@param message the message to be sent
	 */
	protected void send(String session, String message) throws UnknownSession { 
		Connection c = connections.get(session);
		if (c == null) throw new UnknownSession("session " + session + " does not exist");
		c.send(message);
	}

	/** Send a message on all open TCP/SSL connections
	 *
	 *@param message the message to be sent
	 */
	protected void send(final String message) {
		for (Connection c : connections.values()) c.send(message);
	} 

	private class Connection {
		/** the socket */
		private final Socket socket;
		/** the reading/receiving thread */
		private final Thread reader;
		/** string of hostname and port number to be used as the session id */
		private final String session;
		/** reader */
		private final BufferedReader br;
		/** writer */
		private final BufferedWriter bw;

		/** Constructs a connection based on the socket passed in
		 *
		 *@param s socket to be used for the connection
		 */
		public Connection(Socket s) throws IOException { 
			socket = s;
			reader = new ConnectionReader();
			session = s.getRemoteSocketAddress().toString();
			br = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charset.forName(charset)));
			bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), Charset.forName(charset)));
		}

		/** Starts thread to read and receive message */
		public void start() {
			reader.start();
		}

		/** Gets the session id associated with this Connection
		 *
		 *@return session string of hostname and port number of connection 
		 */
		public String getSession() {
			return session;
		}

		/** Closes socket to stop Connection */
		public void stop() {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			reader.interrupt();
		}

		private class ConnectionReader extends Thread {
			ConnectionReader() {
				super("ExternalAPI.Reader." + jobId);
			}
			public @Override void run() {
				try {
					// Begin Session signal 
					container.signal(new ExternalAPISessionOpen(session));
					// Log information about connection and socket timeout
					try {
						log("connection " + session + " started" + ", timeout " + socket.getSoTimeout());
					} catch (SocketException e) {
						log("unable to determine socket timeout");
					}
					while (running && !socket.isClosed()) {
						try {
							// Read string from TCP/SSL stream 
							String s = br.readLine();
							if (s == null) return;
							// Log verbose message if verbose logging is enabled
							if (verbose) log("received '" + s + "' on session " + session);
							// Create message from string information 
							container.signal(new ExternalAPIMessage(session, s));
						} catch (SSLException e) {
							log("ssl exception on connection " + session + ", " + e.getMessage());
							return;
						} catch (SocketTimeoutException e) {
							log("timeout on connection " + session + ", " + e.getMessage());
							return;
						} catch (IOException e) {
							return;
						}
					}
				} finally {
					try {
						try {
							// If socket is not closed, close socket
							if (!socket.isClosed()) {
								log("closing socket " + socket);
								socket.close();
							}
						} catch (IOException e) {
							log("unable to close socket " + socket + ", " + e);
						}
						container.signal(new ExternalAPISessionClose(session));
						// Removes session from hash map
						connections.remove(session);
						//Release connection
						if (maxConnections > 0) semaphore.release(1);
						log("connection " + session + " stopped");
					} catch (Throwable t) {
						log("unable to close session, " + t);
					}
				}
			}
		}

		/** Sends message over the TCP/SSL stream  */
		void send(String message) {
			try {
				if (verbose) log("send '" + message + "' on session " + session);
				bw.write(message);
				bw.newLine();
				bw.flush();
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	@Override
	public void stop() {
		log("closing all connections due to stop()");
		for (Connection c : connections.values()) {
			// close socket
			try {
				log("shutting down socket " + c.socket);
				c.socket.shutdownOutput();
				c.socket.shutdownInput();
				c.socket.close();
			} catch (IOException e) {
				log("unable to shut down socket " + c.socket + ", " + e);
			}
		}
		try {
			acceptor.close();
		} catch (IOException e) {
		}
	}
}
