// Freeway server stand-in (the real server is a host that is not rebuilt): the program.
package com.brinovex.freeway.server;

import com.brinovex.freeway.FreewayStatus;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.messaging.MachineName;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Freeway server stand-in: hosts jobs and serves OnRamp clients on a TCP port. Once a second
 * it moves the markets that have been set and sends every client its FreewayStatus.
 * <p>
 * Settings, as arguments {@code [port [machine]]} (default 7001 and the host name) or system
 * properties: {@code freeway.machine} (the name this server gives itself), {@code freeway.jobs} (a jobs file, default the jobs.properties in the resources) and
 * {@code freeway.timer} (milliseconds between onTimer calls, default 1000).
 */
public class FreewayServer {
	private final JobHost host;
	private final ServerSocket acceptor;
	private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
	private final AtomicLong sent = new AtomicLong();
	private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "server timer");
		t.setDaemon(true);
		return t;
	});

	public FreewayServer(JobHost host, int port) throws IOException {
		this.host = host;
		this.acceptor = new ServerSocket(port);
		host.attach(this);
		ticker.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	public JobHost getHost() {
		return host;
	}

	private void tick() {
		try {
			host.instruments().move();
			broadcast(new FreewayStatus(host.getMachine(), metrics(), host.getPlayback().status()));
		} catch (RuntimeException e) {
			// the next tick tries again
			e.printStackTrace(System.out);
		}
	}

	/**
	 * The figures of the FreewayStatus, by name.
	 */
	private LinkedHashMap<String, Object> metrics() {
		Runtime runtime = Runtime.getRuntime();
		LinkedHashMap<String, Object> metrics = new LinkedHashMap<String, Object>();
		metrics.put("jobs", host.getAllJobs().size());
		metrics.put("running jobs", host.getRunningJobs().size());
		metrics.put("clients", connections.size());
		metrics.put("memory used (MB)", (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024));
		metrics.put("messages sent", sent.get());
		return metrics;
	}

	/**
	 * Counts a message sent to a client.
	 */
	void sent() {
		sent.incrementAndGet();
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
				host.log("Freeway", "client " + c + " connected");
			} catch (IOException e) {
				if (!acceptor.isClosed())
					System.out.println("unable to accept a client: " + e);
			}
		}
	}

	void closed(Connection c) {
		if (connections.remove(c))
			host.log("Freeway", "client " + c + " disconnected");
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
		int port = Integer.parseInt(args.length > 0 ? args[0] : "7001");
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
