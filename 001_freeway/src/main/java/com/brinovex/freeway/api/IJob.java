package com.brinovex.freeway.api;

import com.brinovex.freeway.api.messages.AuctionMessage;
import com.brinovex.freeway.api.messages.BookDepthMessage;
import com.brinovex.freeway.api.messages.InstrumentMessage;
import com.brinovex.freeway.api.messages.MarketBidAskMessage;
import com.brinovex.freeway.api.messages.MarketLastMessage;
import com.brinovex.freeway.api.messages.OrderMessage;
import com.brinovex.freeway.api.messages.QuoteMessage;
import com.brinovex.freeway.api.messages.RequestForQuoteMessage;
import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.messages.TheoMessage;
import com.brinovex.freeway.api.messages.TradeMessage;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A job's lifecycle: optional install, then begin, then message callbacks and onTimer, then end at
 * shutdown.
 */
public interface IJob
{
	public enum UserStatus { OK, ERROR, WARNING, ACTIVITY}
	public enum SystemStatus { STARTED, STOPPED, FAILED, WARNING, REMOVED, PAUSED };

	/**
	 * optional, define parameters for the job
	 * @param setup setup object to define the variables used and available
	 */
	void install(IJobSetup setup);

	/**
	 * required, initialize the Job
	 * @param container the application container in which this job will run
	 */
	void begin(IContainer container);


	/**
	 * invoked periodically by the container
	 */
	void onTimer();


	void onMarketBidAsk(MarketBidAskMessage msg);

	void onMarketLast(MarketLastMessage marketLast);
	/**
	 * report of a new theoretical value for an Option Instrument
	 * @param theo
	 */
	void onTheo(TheoMessage theo);

	void onBookDepth(BookDepthMessage bd);

	/**
	 * notification of a trade that affects some position
	 * @param trade
	 */
	void onTrade(TradeMessage trade);

	/**
	 * notification of a new or changed order
	 * @param order
	 */
	void onOrder(OrderMessage order);

	/**
	 * Runtime-retained marker; AbstractJob puts it on its empty onSignal.
	 */
	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	@Target( { ElementType.TYPE, ElementType.METHOD } )
	@interface EmptyOnSignal {};

	/**
	 * AbstractJob subscribes to signals only when a subclass declares a public method named
	 * onSignal.
	 */
	void onSignal(Signal signal);

	void onQuote(QuoteMessage message);

	void onRequestForQuote(RequestForQuoteMessage rfq);

	void onAuction(AuctionMessage am);

	/**
	 * AbstractJob subscribes to each message type only when a subclass overrides its handler.
	 */
	void onInstrument(InstrumentMessage message);

	/**
	 * called when the job shuts down
	 * @param container container from which this job will disconnect
	 */
	void end(IContainer container);
}
