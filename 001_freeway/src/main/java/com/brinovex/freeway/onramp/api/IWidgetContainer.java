package com.brinovex.freeway.onramp.api;

import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.onramp.api.services.IInstrumentService;
import com.brinovex.freeway.onramp.api.services.IJobService;
import com.brinovex.freeway.onramp.api.services.IOrderService;
import com.brinovex.freeway.onramp.api.services.IQuoteService;
import com.brinovex.freeway.onramp.api.services.ISetupService;
import com.brinovex.freeway.onramp.api.services.ITheoService;
import com.brinovex.freeway.onramp.api.services.ITradeService;

import javax.swing.Action;

/**
 * Defines the interface provided to widgets.
 */
public interface IWidgetContainer
{
	/**
	 * Sets the current description for a widget, visible on the left-hand-side
	 * of the widget tab.
	 */
	public void setDescription(String desc);
	
	/**
	 * Sends the <tt>sig</tt> signal to the strategy.  This method is normally invoked
	 * as a result of either a button press or dumping and receiving a done signal.
	 * */
	public void signal(Signal sig);
	
	/** Sends the <tt>sig</tt> signal to other widgets. */
	public void signalWidgets(WidgetSignal sig);

	/**
	 * Restarts the current strategy.
	 * */
	public void restart();

	/**
	 * Gets an instrument service enabling you to query information from the server.
	 * @return the instrument service.
	 */
	IInstrumentService getInstrumentService();
	/**
	 * Gets a quote service enabling you to query information from the server.
	 * @return the quote service.
	 */
	IQuoteService getQuoteService();
	/**
	 * Each call hands back a service object from the container. AbstractWidget's accessors call
	 * these getters on every use, so a widget sees whichever service is returned at that moment.
	 */
	ITheoService getTheoService();
	IJobService getJobService();
	IOrderService getOrderService();
	ITradeService getTradeService();
	ISetupService getSetupService();

	/**
	 * Adds an action to the title panel that presents it.  In this way, the widget container
	 * presents only those actions that are bound to it-- and, so, the associated screen is the
	 * only one that can invoke these actions.
	 * @param action the action.
	 */
	void addGlobalAction(Action action);

	/**
	 * Subscribes to a grid offered by a server-side strategy. 
	 * @param gridKey the grid key.
	 * @return an {@link IGrid} object.
	 */
	public IGrid subscribeToGrid(String gridKey);

	/**
	 * Retrieves all of the probe names that are visible from this widget.
	 * @return an array of strings.
	 */
	public String[] getProbeNames();

	/**
	 * Subscribes to a probe offered by a server-side strategy.
	 * @param probeKey the probe key.
	 * @return an {@link IProbe} object.
	 */
	public IProbe subscribeToProbe(String probeKey);

	/**
	 * Subscribes to onMarketData() callbacks for an instrument--
	 * note that you will need to pass the wildcard expression into this
	 * call and filter the widget-side data using helpers. 
	 * @param symbol the instrument's symbol.
	 */
	public void subscribeToMarketData(String symbol);
	/**
	 * Subscribes to onBookDepth() callbacks for an instrument--
	 * note that you will need to pass the wildcard expression into this
	 * call and filter the widget-side data using helpers.
	 * @param symbol the instrument's symbol.
	 */
	public void subscribeToBookDepth(String symbol);
	/**
	 * Unsubscribes from onBookDepth() callbacks for an instrument--
	 * note that you will need to pass the wildcard expression into this
	 * call and filter the widget-side data using helpers.
	 * @param symbol the instrument's symbol.
	 */
	public void unsubscribeToBookDepth(String symbol);
	/**
	 * Subscribes to onQuote() callbacks for an instrument--
	 * note that you will need to pass the wildcard expression into this
	 * call and filter the widget-side data using helpers.
	 * @param symbol the instrument's symbol.
	 */
	public void subscribeToQuotes(String symbol);
	/**
	 * Subscribes to onTheo() callbacks for an instrument--
	 * note that you will need to pass the wildcard expression into this
	 * call and filter the widget-side data using helpers.
	 * @param symbol the instrument's symbol.
	 */
	public void subscribeToTheos(String symbol);
	/**
	 * Subscribes to onOrder() callbacks for an instrument--
	 * note that you will need to pass the wildcard expression into this
	 * call and filter the widget-side data using helpers.
	 * @param symbol the instrument's symbol.
	 */
	public void subscribeToOrders(String symbol);
	/**
	 * Subscribes to onTrade() callbacks for an instrument--
	 * note that you will need to pass the wildcard expression into this
	 * call and filter the widget-side data using helpers.
	 * @param symbol the instrument's symbol.
	 */
	public void subscribeToTrades(String symbol);
	
	/**
	 * Clears all market-data subscriptions from a widget.
	 */
	public void clearSubscriptions();
}
