/*
 * Mutable builder for a new order. The constructor fixes type, side, instrument, price and
 * quantity, and chained setters that return this fill in optional settings such as time in force,
 * hedging, routing, stop trigger and label. Static factories cover the usual market, limit and
 * stop cases. Optional fields left unset keep their defaults: DAY time in force, no hedge, NEAREST
 * rounding, and NaN for the stop trigger and the underlying price.
 */
package com.brinovex.freeway.api;

import java.io.Serializable;
import java.util.Date;

/**
 * Order to buy or sell.
 */
public class OrderRequest implements Serializable
{
	public final Order.Type type;
	public final Order.Side side;
	public final String instrumentId;
	public final double price;
	public final int quantity;
	/**
	 * NaN marks that no trigger is set; only triggerStop changes it, and only on stop order types.
	 */
	public double stopTrigger = Double.NaN;
	public long expires;
	public Order.HedgeMode hedgeMode = Order.HedgeMode.NONE;
	public boolean edgeProtection;
	public double edgeLimit = 0.0;
	public Order.TimeInForce until = Order.TimeInForce.DAY;
	public Date expiration = null;
	public String trader;
	public String tradeAccount;
	public String exchange;
	public String routeTo;
	public RoundingMode roundingMode = RoundingMode.NEAREST;
	public BuySellOption buySellOption;
	public String label;
	public int maxShow;
	/**
	 * Taken from System.nanoTime when the request is built, so it can only order or time requests
	 * within one JVM and is not a wall-clock time.
	 */
	public final long timestamp = System.nanoTime();
	public double underlyingPrice = Double.NaN;
	public boolean disableTheoValues = false;
	public String exchangeSpecificParameters;

	public OrderRequest(Order.Side side, String instrumentId, double price, int quantity)
	{
		// A zero price selects MARKET and any other price LIMIT; for example, (BUY, id, 0, 5)
		// makes a market order and (BUY, id, 1.25, 5) a limit order.
		this(price == 0 ? Order.Type.MARKET : Order.Type.LIMIT, side, instrumentId, price, quantity);
	}

	public OrderRequest(Order.Type type, Order.Side side, String instrumentId, double price, int quantity)
	{
		this.type = type;
		this.side = side;
		this.instrumentId = instrumentId;
		this.price = price;
		this.quantity = quantity;
		// Rejects zero or negative quantities. The check runs after the fields are assigned, but a
		// constructor that throws yields no object.
		if (quantity <= 0) throw new IllegalArgumentException("quantity must be > 0");
	}

	public static enum RoundingMode
	{
		NONE,
		NEAREST,
		AWAY
	}

	public String toString()
	{
		return side + " " + instrumentId + ", " + quantity + " @ " + price + getTypeIndicator();
	}

	private String getTypeIndicator()
	{
		return type == Order.Type.STOP_MARKET ? " SM" : type == Order.Type.STOP_LIMIT ? " SL" : "";
	}

	public OrderRequest autohedge(Order.HedgeMode hedgeMode)
	{
		this.hedgeMode = hedgeMode;
		return this;
	}

	public OrderRequest autohedge(boolean autoHedge)
	{
		// true maps to FREEWAY hedging and false to NONE; use the HedgeMode overload for METRO.
		this.hedgeMode = autoHedge ? Order.HedgeMode.FREEWAY : Order.HedgeMode.NONE;
		return this;
	}

	public OrderRequest edgeProtection(boolean edgeProtection)
	{
		this.edgeProtection = edgeProtection;
		return this;
	}

	public OrderRequest edgeLimit(double edgeLimit)
	{
		this.edgeLimit = edgeLimit;
		return this;
	}

	public OrderRequest expires(long expires)
	{
		this.expires = expires;
		return this;
	}

	public OrderRequest until(Order.TimeInForce until)
	{
		this.until = until;
		return this;
	}

	public OrderRequest until(Date expires)
	{
		// Giving a date forces GOOD_TILL_DATE and replaces any time in force set earlier. A later
		// until(TimeInForce) call would override the mode but leave expiration set.
		this.until = Order.TimeInForce.GOOD_TILL_DATE;
		this.expiration = expires;
		return this;
	}

	public OrderRequest round(RoundingMode mode)
	{
		roundingMode = mode;
		return this;
	}

	public OrderRequest routeTo(String exchange)
	{
		this.routeTo = exchange;
		return this;
	}

	public OrderRequest maxShow(int quantity)
	{
		this.maxShow = quantity;
		return this;
	}

	public OrderRequest triggerStop(double price)
	{
		// Must be called on a request built with a stop type; the stop factories below call it
		// right after creating the request.
		if (type != Order.Type.STOP_LIMIT && type != Order.Type.STOP_MARKET)
			throw new IllegalStateException("triggerStop() can only be used with STOP_XXXX orders");
		stopTrigger = price;
		return this;
	}

	public OrderRequest label(String label)
	{
		this.label = label;
		return this;
	}

	public OrderRequest option(BuySellOption option)
	{
		// Only the side is checked: BUY_TO_COVER needs a BUY and SELL_SHORT needs a SELL. A null
		// option throws NullPointerException from the switch.
		switch (option)
		{
		case BUY_TO_COVER:
			if (side != Order.Side.BUY)
				throw new IllegalArgumentException("must be BUY order to be BUY_TO_COVER");
			break;
		case SELL_SHORT:
			if (side != Order.Side.SELL)
				throw new IllegalArgumentException("must be SELL order to be SELL_SHORT");
			break;
		}
		buySellOption = option;
		return this;
	}

	public static OrderRequest sell(String instrumentId, int qty)
	{
		return new OrderRequest(Order.Type.MARKET, Order.Side.SELL, instrumentId, 0, qty);
	}

	public static OrderRequest buy(String instrumentId, int qty)
	{
		return new OrderRequest(Order.Type.MARKET, Order.Side.BUY, instrumentId, 0, qty);
	}

	public static OrderRequest sell(String instrumentId, int qty, double price)
	{
		return new OrderRequest(Order.Type.LIMIT, Order.Side.SELL, instrumentId, price, qty);
	}

	public static OrderRequest buy(String instrumentId, int qty, double price)
	{
		return new OrderRequest(Order.Type.LIMIT, Order.Side.BUY, instrumentId, price, qty);
	}

	public static OrderRequest sell(String instrumentId, int qty, double price, Order.Type type)
	{
		return new OrderRequest(type, Order.Side.SELL, instrumentId, price, qty);
	}

	public static OrderRequest buy(String instrumentId, int qty, double price, Order.Type type)
	{
		return new OrderRequest(type, Order.Side.BUY, instrumentId, price, qty);
	}

	public static OrderRequest stopMarketOrder(String instrumentId, Order.Side side, int qty, double triggerPrice)
	{
		// Uses price 0 for the stop market request and stores the trigger through triggerStop.
		return new OrderRequest(Order.Type.STOP_MARKET, side, instrumentId, 0, qty).triggerStop(triggerPrice);
	}

	public static OrderRequest stopLimitOrder(String instrumentId, Order.Side side, int qty, double limitPrice,
			double triggerPrice)
	{
		return new OrderRequest(Order.Type.STOP_LIMIT, side, instrumentId, limitPrice, qty).triggerStop(triggerPrice);
	}

	public static enum BuySellOption
	{
		BUY_TO_COVER,
		SELL_SHORT
	}
}
