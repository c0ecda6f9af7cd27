/*
 * Base for jobs run in a container. begin stores the container, copies the container's variables
 * into the subclass's fields by reflection, and subscribes to each message kind whose handler a
 * subclass declares. The default handlers do nothing, except bid/ask and theo messages, which go
 * to onEdgeChange. The other methods are shortcuts to the container's services, logging,
 * notifications and variables, plus parsers that turn variable strings into numbers and
 * comma-separated arrays.
 */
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
import com.brinovex.freeway.api.services.IAuctionService;
import com.brinovex.freeway.api.services.IInstrumentService;
import com.brinovex.freeway.api.services.IJobService;
import com.brinovex.freeway.api.services.IOrderService;
import com.brinovex.freeway.api.services.IPositionService;
import com.brinovex.freeway.api.services.IQuoteService;
import com.brinovex.freeway.api.services.ISetupService;
import com.brinovex.freeway.api.services.ITheoService;
import com.brinovex.freeway.api.services.ITradeService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;

@SuppressWarnings("UnusedDeclaration")
public abstract class AbstractJob implements IJob
{
	/**
	 * Relative path, so it resolves against the process working directory.
	 */
	public final static File JobFilesDir = new File("jobfiles");
	protected IContainer container;
	
	@Override
	public void begin(IContainer container)
	{
		// Stored first, since initVars and initSubscriptions both read it.
		this.container = container;
		initVars();
		initSubscriptions();
	}
	protected File getPerJobFileDirectory()
	{
		File dir = new File(JobFilesDir, container.getMyJobId() + "/");
		// Creates the directory and any missing parents on every call; the result is ignored, so
		// the path is returned even if creation failed.
		dir.mkdirs();
		return dir;
	}
	protected void initVars()
	{
		final IJob job = this;
		final Class jobClass = getClass();
		
      AccessController.doPrivileged(new PrivilegedAction<Object>() {
      	@SuppressWarnings({"unchecked"})
			@Override
			public Object run() {
      		// Each variable name is looked up as a field declared by the runtime class itself;
      		// getDeclaredField does not search superclasses, so fields inherited from a parent job
      		// class are not filled.
      		for (String name: container.getAllVariables())
      		{
      			try
               {
               	Field field = jobClass.getDeclaredField(name);
               	
               	int modifiers = field.getModifiers();
               	// Private and static fields are never set; protected, package and public fields
               	// are set after setAccessible.
               	if (Modifier.isPrivate(modifiers) || Modifier.isStatic(modifiers))
               		continue;
	               field.setAccessible(true);
               
					// Only double, boolean, int, long, String and String, int or double array
					// fields are converted, and other field types keep their value. A value that
					// fails to parse throws NumberFormatException out of begin, since only
					// NoSuchFieldException and IllegalAccessException are caught.
					if (field.getType() == double.class)
						field.setDouble(job, getDoubleVar(name));
	      		else if (field.getType() == boolean.class)
	      			field.setBoolean(job, getBooleanVar(name));
	      		else if (field.getType() == int.class)
	      			field.setInt(job, getIntVar(name));
	      		else if (field.getType() == long.class)
	      			field.setLong(job, Long.parseLong(getStringVar(name)));
	      		else if (field.getType() == String.class)
	      			field.set(job, getStringVar(name));
               else if (field.getType().isArray())
               {
                  if (field.getType().getComponentType() == String.class)
                     field.set(job, getStringArrayVar(name));
                  if (field.getType().getComponentType() == int.class)
                     field.set(job, getIntArrayVar(name));
                  if (field.getType().getComponentType() == double.class)
                     field.set(job, getDoubleArrayVar(name));
               }
               }
               catch (NoSuchFieldException ignored)
               {
               	
               }
               catch (IllegalAccessException e)
               {
               }
      		}
				return null;
			}
      });
	}
	protected void initSubscriptions()
	{
		final IJob job = this;
		final Class jobClass = getClass();
		
      AccessController.doPrivileged(new PrivilegedAction<Object>() {
      	@SuppressWarnings({"unchecked"})
			@Override
			public Object run() {
      		for (Method m: jobClass.getMethods())
      		{
      			// Methods declared in AbstractJob are skipped, so only handlers declared by a
      			// subclass or an intermediate class lead to a subscription. Matching is by name
      			// alone, so any overload counts, and several overloads subscribe more than once.
      			if (m.getDeclaringClass() != AbstractJob.class)
               {
               	if (m.getName().equals("onSignal"))
               		container.subscribeToSignals();
               	if (m.getName().equals("onMarketBidAsk"))
               		container.subscribeToMarketBidAskMessages();
               	if (m.getName().equals("onMarketLast"))
               		container.subscribeToMarketLastMessages();
               	if (m.getName().equals("onBookDepth"))
               		container.subscribeToBookDepthMessages();
               	if (m.getName().equals("onAuction"))
               		container.subscribeToAuctionMessages();
               	if (m.getName().equals("onInstrument"))
               		container.subscribeToInstrumentMessages();
               	if (m.getName().equals("onOrder"))
               		container.subscribeToOrderMessages();
               	if (m.getName().equals("onQuote"))
               		container.subscribeToQuoteMessages();
               	if (m.getName().equals("onTrade"))
               		container.subscribeToTradeMessages();
               	if (m.getName().equals("onTheo"))
               		container.subscribeToTheoMessages();
               	if (m.getName().equals("onRequestForQuote"))
               		container.subscribeToRequestForQuoteMessages();
               }
      		}
				return null;
			}
      });
	}
	protected IProbe getProbe(String name)
	{
		return container.getProbe(name);
	}
	@Override
	public void onMarketBidAsk(MarketBidAskMessage msg)
	{
		// A subclass that only overrides onEdgeChange gets no bid/ask or theo subscription from
		// initSubscriptions, which looks at handler names only.
		onEdgeChange(msg.instrumentId);
	}
	@Override
	public void onMarketLast(MarketLastMessage msg)
	{
	}
	@Override
	public void onBookDepth(BookDepthMessage msg)
	{
	}
	@Override
	public void onTheo(TheoMessage msg)
	{
		onEdgeChange(msg.instrumentId);
	}
	protected void onEdgeChange(String instrumentId)
	{
		// Reached when bid/ask or theo messages arrive and neither those handlers nor this one are
		// overridden.
		throw new UnsupportedOperationException("using onEdgeChange(), but not implemented");
	}
	@Override
	public void onTrade(TradeMessage msg)
	{
	}
	@Override
	public void onOrder(OrderMessage msg)
	{
	}
	
	@Override
	public void onRequestForQuote(RequestForQuoteMessage msg)
	{
	}

	@Override
	public void onAuction(AuctionMessage msg)
	{
	}
	@Override
	public void onQuote(QuoteMessage message)
	{
	}
	@Override
	public void onInstrument(InstrumentMessage message)
	{
	}
	@Override
	@EmptyOnSignal
	public void onSignal(Signal signal)
	{
	}
	@Override
	public void onTimer()
	{
	}
	@Override
	public void end(IContainer container)
	{
	}

	protected void log(String msg)
	{
		container.log(msg);
	}
	protected void debug(String msg)
	{
		container.debug(msg);
	}
	protected void notify(String msg)
	{
		container.notify(msg);
	}
	protected void notify(String msg, IContainer.NotifyLevel level)
	{
		container.notify(msg, level);
	}
	protected IInstrumentService instruments()
	{
		return container.getInstrumentService();
	}
	protected IOrderService orders()
	{
		return container.getOrderService();
	}
	protected ITradeService trades()
	{
		return container.getTradeService();
	}
	protected IAuctionService auctions()
	{
		return container.getAuctionService();
	}
	protected IPositionService positions()
	{
		return container.getPositionService();
	}
	protected IQuoteService quotes()
	{
		return container.getQuoteService();
	}
	protected ITheoService theos()
	{
		return container.getTheoService();
	}
	protected IJobService jobs()
	{
		return container.getJobService();
	}
	protected ISetupService setups()
	{
		return container.getSetupService();
	}
	/**
	 * A max of zero means no cap: maxqty(0, 50) is 50 and maxqty(20, 50) is 20.
	 */
	protected static int maxqty(int max, int qty)
	{
		if (max == 0)
			return qty;
		else
			return Math.min(max, qty);
	}
	protected double getDoubleVar(String name)
	{
		// Double.parseDouble throws NumberFormatException for text that is not a number and
		// NullPointerException for null.
		return Double.parseDouble(container.getVariable(name));
	}
	protected int getIntVar(String name)
	{
		// Integer.parseInt accepts no surrounding spaces and throws NumberFormatException on null.
		return Integer.parseInt(container.getVariable(name));
	}
	protected boolean getBooleanVar(String name)
	{
		// True only for "true" in any letter case; anything else, null included, is false.
		return Boolean.valueOf(container.getVariable(name));
	}
	protected String getStringVar(String name)
	{
		return container.getVariable(name);
	}
	protected void setVariable(String name, String value)
	{
		container.setVariable(name, value);
	}
   protected int[] getIntArrayVar(String name)
   {
      String val = getStringVar(name);
      // Items are not trimmed, so "1, 2" fails on " 2". split drops trailing empty items, so
      // "1,2," gives two values, while an empty string gives one empty item and throws.
      String[] parts = val.split(",");
      int[] array = new int[parts.length];
      for (int i = 0; i < parts.length; i++)
         array[i] = Integer.parseInt(parts[i]);
	   return array;
   }
   protected double[] getDoubleArrayVar(String name)
   {
      String val = getStringVar(name);
      String[] parts = val.split(",");
      double[] array = new double[parts.length];
      for (int i = 0; i < parts.length; i++)
         array[i] = Double.parseDouble(parts[i]);
	   return array;
   }
   protected String[] getStringArrayVar(String name)
   {
      String val = getStringVar(name);
      String[] parts = val.split(",");
      String[] array = new String[parts.length];
      // Trimmed, so "a, b" gives a and b.
      for (int i = 0; i < parts.length; i++)
         array[i] = parts[i].trim();
	   return array;
   }
	protected void stopJob(String msg)
	{
		container.stopJob(msg);
	}
	protected void failJob(String msg)
	{
		container.failJob(msg);
	}
}
