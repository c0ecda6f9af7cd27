// Freeway server stand-in (the real server is a host that is not rebuilt): orders kept in memory.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.OrderRequest;
import com.brinovex.freeway.api.Prices;
import com.brinovex.freeway.api.Trade;
import com.brinovex.freeway.api.messages.OrderMessage;
import com.brinovex.freeway.api.messages.TradeMessage;
import com.brinovex.freeway.api.services.IOrderService;
import com.brinovex.freeway.clientserver.messages.OrderStatusMessage;
import com.brinovex.freeway.messages.OrderLogMessage;
import com.brinovex.freeway.messages.TradeLogMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * The server's orders. There is no exchange: a submitted order rests (BOOKED) until it is
 * cancelled, or filled in full when the instrument's market crosses it (see {@link #match}). Each
 * change of status goes to the job that owns the order as an OrderMessage, to every client as an
 * OrderStatusMessage (which reaches the listeners of "orders.<instrumentId>" too: a second copy on
 * that topic would reach them twice) and to the log as an OrderLogMessage; a fill also makes a
 * TradeMessage for the job and the topic "trades.<instrumentId>", a TradeLogMessage and a last
 * trade on the instrument's market.
 * Calls that change orders hold the lock of this object, and then may take the market's.
 */
public class Orders {
	private final JobHost host;
	private long ids;
	private long tradeIds;
	private final TreeMap<Long, Entry> orders = new TreeMap<Long, Entry>();

	private static class Entry {
		final String jobId;
		final OrderRequest request;
		final Date created = new Date();
		Order.Status status = Order.Status.NEW;
		int filledQuantity;
		double filledPrice;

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
	 * Books the order, unless its instrument is unknown, and fills it at once if the market
	 * crosses it.
	 *
	 * @return the order's id, or -1 when it is refused
	 */
	synchronized long submit(String jobId, OrderRequest request) {
		if (host.instruments().getInstrumentDetails(request.instrumentId) == null) {
			host.log(new OrderLogMessage(jobId, describe(request) + " REJECTED: unknown instrument"));
			return -1;
		}
		long id = ++ids;
		Entry e = new Entry(jobId, request);
		orders.put(id, e);
		change(id, e, Order.Status.BOOKED);
		match(request.instrumentId);
		return id;
	}

	/**
	 * Cancels an open order; a complete or unknown one is left as it is.
	 */
	synchronized void cancel(long orderId) {
		Entry e = orders.get(orderId);
		if (e != null)
			change(orderId, e, Order.Status.CANCELLED);
	}

	/**
	 * Fills the instrument's open orders, oldest first, that its market crosses: a buy when the
	 * ask is at or below its price, a sell when the bid is at or above, at the order's price; a
	 * market order at the other side's price. Stop orders only rest.
	 */
	synchronized void match(String instrumentId) {
		Prices market = host.instruments().getTopOfBook(instrumentId);
		if (market == null)
			return;
		for (Map.Entry<Long, Entry> o : new ArrayList<Map.Entry<Long, Entry>>(orders.entrySet())) {
			Entry e = o.getValue();
			OrderRequest r = e.request;
			if (e.status.isComplete() || !r.instrumentId.equals(instrumentId))
				continue;
			double other = market.getMarketPrice(r.side);
			if (Double.isNaN(other))
				continue;
			if (r.type == Order.Type.MARKET)
				fill(o.getKey(), e, other);
			else if ((r.type == Order.Type.LIMIT || r.type == Order.Type.MARKET_LIMIT) && (r.side.isBuy() ? other <= r.price : other >= r.price))
				fill(o.getKey(), e, r.price);
		}
	}

	private void fill(long orderId, Entry e, double price) {
		if (e.status.isComplete())
			return;
		OrderRequest r = e.request;
		e.filledQuantity = r.quantity;
		e.filledPrice = price;
		change(orderId, e, Order.Status.FILLED);
		long tradeId = ++tradeIds;
		TradeMessage trade = new TradeMessage(e.jobId, Trade.Source.FREEWAY, tradeId, orderId, r.instrumentId, r.side, r.quantity, price);
		host.deliver(e.jobId, trade);
		host.push("trades." + r.instrumentId, trade);
		host.log(new TradeLogMessage(e.jobId, r.side + " " + r.quantity + " " + r.instrumentId + " @ " + price + " (order " + orderId + ", trade " + tradeId + ") FILLED"));
		host.instruments().trade(r.instrumentId, r.quantity, price);
	}

	private void change(long orderId, Entry e, Order.Status status) {
		if (e.status.isComplete())
			return;
		e.status = status;
		// queued under the lock, so the job gets an order's changes in order
		host.deliver(e.jobId, new OrderMessage(e.jobId, orderId, status));
		host.broadcast(new OrderStatusMessage(order(orderId, e)));
		if (status != Order.Status.FILLED)
			host.log(new OrderLogMessage(e.jobId, describe(e.request) + " (order " + orderId + ") " + status));
	}

	/**
	 * "BUY 2 ES-Z25 @ 6000.25", the instrument id a word of its own.
	 */
	private static String describe(OrderRequest r) {
		return r.side + " " + r.quantity + " " + r.instrumentId + " @ " + (r.type == Order.Type.MARKET ? "market" : String.valueOf(r.price));
	}

	private static Order order(long orderId, Entry e) {
		OrderRequest r = e.request;
		return new Order(orderId, e.status, r.side, r.type, r.instrumentId, r.quantity, r.price, e.filledQuantity,
				e.filledPrice, e.status.isComplete() ? 0 : r.quantity - e.filledQuantity, r.price, r.trader, r.tradeAccount,
				r.underlyingPrice, r.label, e.jobId, Order.Source.FREEWAY, e.created, r.hedgeMode, r.edgeProtection,
				r.edgeLimit, r.until, r.expiration, r.stopTrigger, r.maxShow);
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
			return null;
		}

		@Override
		public SortedSet<Order> snapshot(String instrumentId) {
			return null;
		}
	}
}
