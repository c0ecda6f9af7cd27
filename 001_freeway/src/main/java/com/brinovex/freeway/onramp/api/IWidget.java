package com.brinovex.freeway.onramp.api;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.Trade;
import com.brinovex.freeway.api.WidgetSignal;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Defines the interface that must be implemented by all widgets.  Widgets are
 * responsible for displaying data to a user-- or "entering" data for the server's
 * use.
 *
 */
public interface IWidget
{
	/**
	 * Gets the optional icon representing this widget.
	 * @return an icon.
	 */
	Icon getIcon();

	/**
	 * Gets an optional text description for the widget.  You should change
	 * <tt>getDescription()</tt> whenever you want to dynamically "retitle" the
	 * widget, which is a very useful technique when hiding the complexity of
	 * the server from the user.  (For instance, you might state only the selected
	 * strategy in the description, but provide additional information about that
	 * strategy inside of the widget's actual window.  You might even go so far
	 * as to implement your subscribing, running, etc. logic from your widget.)
	 * @return a string description.
	 */
	String getDescription();
	
	/**
	 * Begin the widget, populates screen real estate with your widget screen.  When
	 * your component is destroyed by the container, your component must be reset
	 * prior to the next <tt>begin()</tt> call.  If you will subscribe to any server
	 * data, you must implement that logic here.  You can pull services off of the 
	 * widget container using the convenience methods in this interface.
	 * @param container the widget container that's calling <tt>begin()</tt>.
	 * @param configuration the existing configuration or null if none.
	 * @return a Swing component.
	 */
	JComponent begin(IWidgetContainer container, IWidgetConfiguration configuration);

	/**
	 * Invoked when the widget container wants the implementation to remove all
	 * of its services, subscriptions and unsubscriptions.
	 * @param container the container hosting the widget.
	 */
	void end(IWidgetContainer container);
	
	/** 
	 * A widget implementation should return <tt>true</tt> to wait for 
	 * data download prior to receiving data packets, or <tt>false</tt>
	 * to receive data packets while downloading static information.
	 */ 
	boolean waitUntilDownloadComplete();
	
	/** Returns <tt>true</tt> if the configuration button is allowed. */
	boolean allowConfigure();
	/** Presented by your widget when the one-button configuration
	 * button is pressed.
	  */
	void configure();
	/**
	 * Retrieves the configuration object for your widget.  You must be able
	 * to recreate your widget based on the configuration object alone. You may
	 * implement the {@link IWidgetConfiguration.Mappable} interface 
	 * in your configuration object if you have a server-driven data type that
	 * needs remapping when copying, loading, or saving the widget.
	 * @return the implementation's configuration object.
	 */
	IWidgetConfiguration configuration();

	/**
	 * When configured the widget is organized into a custom of code "signals"
	 * that typically act as a command.  Widgets may "signal" each other as well,
	 * such as when you have two toggle buttons for puts and calls and you
	 * only want one to be active at any one time.
	 * @param s the signal.
	 */
	void onSignal(WidgetSignal s);

	/**
	 * This callback is received when subscribing to market data.
	 * @param idSymbol the full instrument idSymbol.
	 */
	void onMarketData(String idSymbol);
	/**
	 * Reports a market last.
	 * @param idSymbol the full instrument idSymbol.
	 * @param quantity the last quantity traded.
	 * @param price the price traded.
	 * @param volume the volume.
	 */
	void onMarketLast(String idSymbol, int quantity, double price, int volume);
	/**
	 * This callback is received when subscribing to book depth.
	 * @param idSymbol the full instrument idSymbol.
	 */
	void onBookDepth(String idSymbol);
	/**
	 * This callback is received when subscribing to quotes.
	 * @param idSymbol the full instrument idSymbol.
	 */
	void onQuote(String idSymbol);
	/**
	 * This callback is received when subscribing to theos.
	 * @param idSymbol the full instrument idSymbol.
	 */
	void onTheo(String idSymbol);
	/**
	 * This callback is received when subscribing to instruments.
	 * @param idSymbol the full instrument idSymbol.
	 */
	public void onInstrument(String idSymbol);
	/**
	 * This callback is received when subscribing to trades.
	 * @param trade the subscribed-to trade.
	 */
	void onTrade(Trade trade);
	/**
	 * This callback is received when subscribing to orders.
	 * @param order the subscribed-to order.
	 */
	void onOrder(Order order);
}
