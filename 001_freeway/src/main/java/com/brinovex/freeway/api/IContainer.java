/*
 * Lists everything a running job can reach: its id and run state, logging and notifications,
 * status display, message subscriptions and filters, stopping or failing itself, signals, service
 * lookups, string variables, probes, named stores and grids. AbstractJob keeps the instance handed
 * to begin and routes its shortcuts through it.
 */
package com.brinovex.freeway.api;

import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.services.IAuctionService;
import com.brinovex.freeway.api.services.IInstrumentService;
import com.brinovex.freeway.api.services.IJobService;
import com.brinovex.freeway.api.services.IOrderService;
import com.brinovex.freeway.api.services.IPlaybackService;
import com.brinovex.freeway.api.services.IPositionService;
import com.brinovex.freeway.api.services.IQuoteService;
import com.brinovex.freeway.api.services.ISetupService;
import com.brinovex.freeway.api.services.ITheoService;
import com.brinovex.freeway.api.services.ITradeService;

public interface IContainer
{
	/**
	 * Used by AbstractJob to name the per-job file directory.
	 */
	String getMyJobId();
	boolean isJobRunning();
	void log(String msg);
	void debug(String msg);
	void notify(String msg);
	void notify(String msg, NotifyLevel level);
	void notify(String title, String msg, NotifyLevel level);
	boolean isTestMode();
	void setUserStatus(IJob.UserStatus userStatus);
	void setStatusMessage(String message);
	/**
	 * AbstractJob.initSubscriptions calls these for each handler a subclass declares; other code
	 * may call them directly, as AbstractControlJob does with subscribeToSignals.
	 */
	void subscribeToMarketBidAskMessages();
	void subscribeToMarketLastMessages();
	void subscribeToTheoMessages();
	void subscribeToBookDepthMessages();
	void filterMarketMessages(String re);
	void filterOnlyPriceChanges(boolean f);
	void resetMarketMessageFilters();
	void filterOnlyMyOrders(boolean value);
	void filterOnlyMyTrades(boolean value);
	void filterOnlyExchangeQuotes(boolean value);
	void filterRequestForQuoteAsMarketMessage(boolean val);
	void filterInstrumentsAsMarketMessage(boolean val);
	void subscribeToOrderMessages();
	void subscribeToTradeMessages();
	void subscribeToSignals();
	void subscribeToQuoteMessages();
	void subscribeToRequestForQuoteMessages();
	void subscribeToAuctionMessages();
	void subscribeToInstrumentMessages();
	/**
	 * AbstractJob's stopJob and failJob pass their message here as the reason.
	 */
	void stopJob(String reason);
	void failJob(String reason);
	void signal(Signal signal);
	void signalServer(String container, Signal signal);
	void signalWidgets(WidgetSignal signal);
	void signalWidgets(String jobId, WidgetSignal signal);
	IOrderService getOrderService();
	IInstrumentService getInstrumentService();
	ITradeService getTradeService();
	IPositionService getPositionService();
	IQuoteService getQuoteService();
	ITheoService getTheoService();
	IPlaybackService getPlaybackService();
	IJobService getJobService();
	IAuctionService getAuctionService();
	ISetupService getSetupService();
	
	/**
	 * Variables are plain strings; AbstractJob parses them itself and injects those named by
	 * getAllVariables into matching fields.
	 */
	String getVariable(String name);
	String[] getVariables();
	String[] getAllVariables();
	void setVariable(String name, String value);

	IProbe getProbe(String name);
	IProbe addProbe(String name, String description, boolean forceUpdate);
	void clearProbes(String prefix);
	IDB getDB(String name);
	IGrid getGrid(String name) throws IllegalArgumentException;
	IGrid addGrid(String name, String[] keys) ;
	/**
	 * AbstractControlJob reports rejected requests at WARNING level.
	 */
	public enum NotifyLevel {
		BEEP, NORMAL, WARNING, ERROR
	};

}
