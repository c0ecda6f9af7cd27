/*
 * Base widget that gives IWidget default behavior: begin stores the container and returns a label
 * showing the class name, while end, configure and the data callbacks do nothing. The service
 * accessors delegate to the stored container, so they work only after begin has run; before that,
 * container is null and they throw NullPointerException. Each instance gets its own id from a
 * counter shared by all widgets.
 */
package com.brinovex.freeway.onramp.api;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.Trade;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.onramp.api.services.IInstrumentService;
import com.brinovex.freeway.onramp.api.services.IJobService;
import com.brinovex.freeway.onramp.api.services.IOrderService;
import com.brinovex.freeway.onramp.api.services.IQuoteService;
import com.brinovex.freeway.onramp.api.services.ISetupService;
import com.brinovex.freeway.onramp.api.services.ITheoService;
import com.brinovex.freeway.onramp.api.services.ITradeService;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class AbstractWidget implements IWidget
{
	/**
	 * Shared by all widget instances; getAndIncrement hands out 1, 2, 3 and so on in creation
	 * order, with no duplicates even across threads.
	 */
	private static final AtomicInteger id = new AtomicInteger(1);
	
	protected IWidgetContainer container;		
	protected final int myId = id.getAndIncrement();

	@Override
	public JComponent begin(IWidgetContainer container, IWidgetConfiguration configuration)
	{
		// Must be set before any service accessor below is called, so a subclass that overrides
		// begin should call super or assign container itself.
		this.container = container;
		return new JLabel(this.getClass().getName());
	}

	@Override
	public void end(IWidgetContainer container)
	{
	}

	@Override
	public Icon getIcon()
	{
		return null;
	}

	@Override
	public boolean allowConfigure() { return false; }

	@Override
	public void configure() {}
	
	public IWidgetConfiguration configuration()
	{
		// Returning null means there is no saved configuration; a subclass that needs persistence
		// overrides this.
		return null;
	}

	public IInstrumentService instruments() { return container.getInstrumentService(); }
	public IQuoteService quotes() { return container.getQuoteService(); }
	public ITheoService theos() { return container.getTheoService(); }
	public IJobService jobs() { return container.getJobService(); }
	public IOrderService orders() { return container.getOrderService(); }
	public ITradeService trades() { return container.getTradeService(); }
	public ISetupService setups() { return container.getSetupService(); }

	@Override
	public boolean waitUntilDownloadComplete()
	{
		// override to change
		return true;
	}

	@Override
	public void onInstrument(String idSymbol) {}
	@Override
	public void onMarketData(String idSymbol) {}
	@Override
	public void onMarketLast(String idSymbol, int quantity, double price, int volume) {}
	@Override
	public void onBookDepth(String idSymbol) {}
	@Override
	public void onQuote(String idSymbol) {}
	@Override
	public void onTheo(String idSymbol) {}

	@Override
	public void onSignal(WidgetSignal s) {}
	@Override
	public void onOrder(Order o) {}
	@Override
	public void onTrade(Trade t) {}
}
