// Freeway server stand-in (the real server is a host that is not rebuilt): the program.
package com.brinovex.freeway.server;

import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.messaging.MachineName;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Freeway server stand-in: hosts jobs and serves OnRamp clients on a TCP port.
 * <p>
 * Settings, as arguments {@code [port [machine]]} or system properties: {@code freeway.port}
 * (default 7001), {@code freeway.machine} (the name this server gives itself, default the host
 * name), {@code freeway.jobs} (a jobs file, default the jobs.properties in the resources) and
 * {@code freeway.timer} (milliseconds between onTimer calls, default 1000).
 */
public class FreewayServer {
	private final JobHost host;
	private final ServerSocket acceptor;
	private final Set<Connection> connections = ConcurrentHashMap.newKeySet();

	public FreewayServer(JobHost host, int port) throws IOException {
		this.host = host;
		this.acceptor = new ServerSocket(port);
	}

	public JobHost getHost() {
		return host;
	}

	/**
	 * Accepts clients until the server socket is closed.
	 */
	public void serve() {
		System.out.println("Freeway server stand-in " + host.getMachine() + " listening on port " + acceptor.getLocalPort());
		while (!acceptor.isClosed()) {
			try {
				Socket socket = acceptor.accept();
				socket.setTcpNoDelay(true);
				Connection c = new Connection(this, socket);
				connections.add(c);
				Thread reader = new Thread(c, "client " + c);
				reader.setDaemon(true);
				reader.start();
				System.out.println("client " + c + " connected");
			} catch (IOException e) {
				if (!acceptor.isClosed())
					System.out.println("unable to accept a client: " + e);
			}
		}
	}

	void closed(Connection c) {
		if (connections.remove(c))
			System.out.println("client " + c + " disconnected");
	}

	/**
	 * Sends the message to every client that listens to the topic or to a prefix of it.
	 */
	public void push(String topic, Message m) {
		for (Connection c : connections)
			if (c.listensTo(topic))
				c.send(m);
	}

	/**
	 * Sends the message to every client.
	 */
	public void broadcast(Message m) {
		for (Connection c : connections)
			c.send(m);
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("freeway.port", "7001"));
		if (args.length > 1)
			System.setProperty("freeway.machine", args[1]);
		long timer = Long.parseLong(System.getProperty("freeway.timer", "1000"));

		JobHost host = new JobHost(MachineName.getMachineName(), timer);
		FreewayServer server = new FreewayServer(host, port);
		Properties jobs = new Properties();
		String file = System.getProperty("freeway.jobs");
		try (InputStream in = file == null ? FreewayServer.class.getResourceAsStream("/jobs.properties") : new FileInputStream(file)) {
			jobs.load(in);
		}
		host.configure(jobs);
		Runtime.getRuntime().addShutdownHook(new Thread(host::shutdown));
		server.serve();
	}
}
