package com.brinovex.freeway.server;

import static org.junit.Assert.assertEquals;

import com.brinovex.freeway.api.jobs.ExternalAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

public class ExternalAPITest {
	private JobHost host;

	public static class Echo extends ExternalAPI {
		static final List<String> events = new CopyOnWriteArrayList<String>();

		public void onSignal(ExternalAPISessionOpen s) {
			events.add("open");
		}

		public void onSignal(ExternalAPIMessage m) {
			try {
				send(m.session, "echo:" + m.message);
			} catch (UnknownSession e) {
				events.add(e.toString());
			}
		}

		public void onSignal(ExternalAPISessionClose s) {
			events.add("close");
		}
	}

	@After
	public void stop() {
		host.shutdown();
	}

	@Test
	public void answersLinesOverASocket() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		host = new JobHost("test", 100);
		host.addType("Echo", Echo.class);
		host.addInstance("Echo.1");
		Echo.events.clear();
		host.startJob("Echo.1", Map.of("port", String.valueOf(port)));

		Socket socket = null;
		for (long until = System.currentTimeMillis() + 5000; socket == null; Thread.sleep(20)) {
			try {
				socket = new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (java.net.ConnectException e) {
				if (System.currentTimeMillis() > until)
					throw e;
			}
		}
		try (Socket s = socket) {
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			out.write("hello\n");
			out.flush();
			assertEquals("echo:hello", in.readLine());
		}
		Wait.until("session close", () -> Echo.events.contains("close"));
		assertEquals(List.of("open", "close"), Echo.events);
	}
}
