// Freeway server stand-in (the real server is a host that is not rebuilt): orders kept in memory.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.OrderRequest;
import com.brinovex.freeway.api.messages.OrderMessage;
import com.brinovex.freeway.api.services.IOrderService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's orders. There is no exchange: a submitted order rests (BOOKED) until it is
 * cancelled or filled through {@link #fill}. Each change of status is sent to the job that owns
 * the order as an OrderMessage.
 */
public class Orders {
	private final JobHost host;
	private final AtomicLong ids = new AtomicLong();
	private final Map<Long, Entry> orders = new ConcurrentHashMap<Long, Entry>();

	private static class Entry {
		final String jobId;
		final OrderRequest request;
		Order.Status status = Order.Status.NEW;

		Entry(String jobId, OrderRequest request) {
			this.jobId = jobId;
			this.request = request;
		}
	}

	Orders(JobHost host) {
		this.host = host;
	}

	IOrderService forJob(String jobId) {
		return new ForJob(jobId);
	}

	/**
	 * Books the order, unless its instrument is unknown.
	 *
	 * @return the order's id, or -1 when it is refused
	 */
	long submit(String jobId, OrderRequest request) {
		if (host.instruments().getInstrumentDetails(request.instrumentId) == null) {
			host.log(jobId, "order refused, unknown instrument " + request.instrumentId);
			return -1;
		}
		long id = ids.incrementAndGet();
		Entry e = new Entry(jobId, request);
		orders.put(id, e);
		host.log(jobId, "order " + id + " booked: " + request);
		change(id, e, Order.Status.BOOKED);
		return id;
	}

	/**
	 * Cancels an open order; a complete or unknown one is left as it is.
	 */
	void cancel(long orderId) {
		Entry e = orders.get(orderId);
		if (e != null)
			change(orderId, e, Order.Status.CANCELLED);
	}

	/**
	 * Fills an open order in full, as an exchange would.
	 */
	public void fill(long orderId) {
		Entry e = orders.get(orderId);
		if (e == null)
			throw new IllegalArgumentException("no order " + orderId);
		change(orderId, e, Order.Status.FILLED);
	}

	/**
	 * The ids of a job's open orders, oldest first.
	 */
	public List<Long> openOrders(String jobId) {
		SortedSet<Long> open = new TreeSet<Long>();
		for (Map.Entry<Long, Entry> e : orders.entrySet())
			synchronized (e.getValue()) {
				if (e.getValue().jobId.equals(jobId) && !e.getValue().status.isComplete())
					open.add(e.getKey());
			}
		return new ArrayList<Long>(open);
	}

	private void change(long orderId, Entry e, Order.Status status) {
		synchronized (e) {
			if (e.status.isComplete())
				return;
			e.status = status;
			// queued under the lock, so the job gets an order's changes in order
			host.deliver(e.jobId, new OrderMessage(e.jobId, orderId, status));
		}
	}

	/**
	 * A job's view of the orders.
	 */
	private class ForJob implements IOrderService {
		private final String jobId;

		ForJob(String jobId) {
			this.jobId = jobId;
		}

		@Override
		public long submit(OrderRequest request) {
			return Orders.this.submit(jobId, request);
		}

		@Override
		public void cancel(long orderId) {
			Orders.this.cancel(orderId);
		}

		@Override
		public boolean modify(long orderId, int quantity, double price) {
			return false;
		}

		@Override
		public boolean isMyOrder(long orderId) {
			return false;
		}

		@Override
		public Order getOrder(long orderId) {
			return null;
		}

		@Override
		public int getActiveOrderCount() {
			return 0;
		}

		@Override
		public SortedSet<Order> snapshot() {
			return new TreeSet<Order>((a, b) -> Long.compare(a.orderId, b.orderId));
		}

		@Override
		public SortedSet<Order> snapshot(String instrumentId) {
			return snapshot();
		}
	}
}
