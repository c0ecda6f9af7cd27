package com.brinovex.freeway.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinovex.freeway.FreewayStatus;
import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.OrderRequest;
import com.brinovex.freeway.api.messages.JobMessage;
import com.brinovex.freeway.api.messages.OrderMessage;
import com.brinovex.freeway.api.messages.TradeMessage;
import com.brinovex.freeway.clientserver.messages.GetJobsRequest;
import com.brinovex.freeway.clientserver.messages.GetJobsResponse;
import com.brinovex.freeway.clientserver.messages.GridValuesMessage;
import com.brinovex.freeway.clientserver.messages.ListenRequest;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.clientserver.messages.OrderStatusMessage;
import com.brinovex.freeway.exchange.PlaybackStatus;
import com.brinovex.freeway.messages.LogMessage;
import com.brinovex.messaging.MachineName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What the stand-in pushes to a client on a real connection.
 */
public class ServerPushTest {
	private JobHost host;
	private FreewayServer server;
	private Socket socket;
	private ObjectOutputStream out;
	private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
	/**
	 * Messages received and not yet taken, in order.
	 */
	private final List<Message> kept = new ArrayList<Message>();

	/**
	 * Logs, makes a grid and bids for ES-Z25 at 6000 as it begins.
	 */
	public static class Pusher extends AbstractJob {
		static final List<JobMessage> got = new CopyOnWriteArrayList<JobMessage>();

		@Override
		public void install(IJobSetup setup) {
		}

		@Override
		public void begin(IContainer container) {
			super.begin(container);
			log("hello");
			container.addGrid("Pushed", new String[] {"a", "b"}).set("r1", "a", 1);
			orders().submit(OrderRequest.buy("ES-Z25", 1, 6000));
		}

		@Override
		public void onOrder(OrderMessage m) {
			got.add(m);
		}

		@Override
		public void onTrade(TradeMessage m) {
			got.add(m);
		}
	}

	@Before
	public void connect() throws Exception {
		Pusher.got.clear();
		host = new JobHost(MachineName.getMachineName(), 100);
		host.addType("Pusher", Pusher.class);
		host.addInstance("Pusher.1");
		server = new FreewayServer(host, 0);
		Thread serving = new Thread(server::serve);
		serving.setDaemon(true);
		serving.start();
		socket = new Socket("localhost", server.getPort());
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		Thread reader = new Thread(() -> {
			try {
				while (true)
					received.add((Message) in.readObject());
			} catch (IOException | ClassNotFoundException e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		// once answered, the server has taken the connection and sends it its pushes
		out.writeObject(new GetJobsRequest());
		out.flush();
		next(GetJobsResponse.class, r -> true);
	}

	@After
	public void close() throws IOException {
		socket.close();
		server.close();
		host.shutdown();
	}

	/**
	 * Sends the message and waits for the server to have handled it (it handles a client's
	 * messages in order).
	 */
	private void send(Message m) throws Exception {
		out.writeObject(m);
		out.writeObject(new GetJobsRequest());
		out.flush();
		next(GetJobsResponse.class, r -> true);
	}

	/**
	 * Takes the first message not yet taken of the class that passes the test.
	 */
	private <T> T next(Class<T> type, Predicate<T> test) throws InterruptedException {
		long until = System.currentTimeMillis() + 5000;
		for (int i = 0; ; i++) {
			while (i == kept.size()) {
				Message m = received.poll(until - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (m == null)
					fail("no " + type.getSimpleName() + " came");
				kept.add(m);
			}
			Message m = kept.get(i);
			if (type.isInstance(m) && test.test(type.cast(m)))
				return type.cast(kept.remove(i));
		}
	}

	@Test
	public void aJobsLogLineArrives() throws Exception {
		host.startJob("Pusher.1");
		next(LogMessage.class, m -> m.jobId.equals("Pusher.1") && m.text.equals("hello"));
	}

	@Test
	public void aGridListenGetsTheColumnsFirstThenChanges() throws Exception {
		host.startJob("Pusher.1");
		Wait.until("the grid's row", () -> host.getGrid("Pushed") != null && host.getGrid("Pushed").getObject("r1", "a") != null);
		send(new ListenRequest("grid.Pushed", true));
		GridValuesMessage whole = next(GridValuesMessage.class, m -> true);
		assertEquals("Pushed", whole.name);
		List<String> keys = new ArrayList<String>(whole.rows.keySet());
		assertEquals(List.of("{columns}", "r1"), keys);
		assertArrayEquals(new String[] {"a", "b"}, whole.rows.get("{columns}"));
		assertArrayEquals(new Object[] {1.0, null}, whole.rows.get("r1"));

		host.getGrid("Pushed").set("r2", "b", "x");
		GridValuesMessage change = next(GridValuesMessage.class, m -> true);
		assertEquals(List.of("r2"), new ArrayList<String>(change.rows.keySet()));
		assertArrayEquals(new Object[] {null, "x"}, change.rows.get("r2"));
	}

	@Test
	public void aRestingOrderFillsWhenTheMarketCrossesIt() throws Exception {
		send(new ListenRequest("trades.ES", true));
		host.startJob("Pusher.1");
		next(OrderStatusMessage.class, m -> m.order.status == Order.Status.BOOKED);

		host.instruments().setArtificialMarket("ES-Z25", 5, 5999.75, 5, 6000);
		Order filled = next(OrderStatusMessage.class, m -> m.order.status == Order.Status.FILLED).order;
		assertEquals("Pusher.1", filled.job);
		assertEquals(1, filled.filledQuantity);
		assertEquals(6000, filled.filledPrice, 0);
		TradeMessage trade = next(TradeMessage.class, m -> true);
		assertEquals(filled.orderId, trade.orderQuoteId);
		assertEquals(Order.Side.BUY, trade.side);
		assertEquals(6000, trade.price, 0);
		Wait.until("the job's trade", () -> Pusher.got.stream().anyMatch(m -> m instanceof TradeMessage));
		assertTrue(Pusher.got.stream().anyMatch(m -> m instanceof OrderMessage && ((OrderMessage) m).status == Order.Status.FILLED));
	}

	@Test
	public void theStatusComesWithItsFigures() throws Exception {
		host.startJob("Pusher.1");
		FreewayStatus status = next(FreewayStatus.class, m -> true);
		assertEquals(host.getMachine(), status.server);
		Map<String, Object> metrics = status.metrics;
		assertEquals(1, metrics.get("jobs"));
		assertEquals(1, metrics.get("running jobs"));
		assertTrue((Long) metrics.get("messages sent") > 0);
		assertEquals(PlaybackStatus.Mode.LIVE, status.playbackStatus.mode);
		assertNotNull(status.playbackStatus.files);
	}
}
