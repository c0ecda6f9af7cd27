// Freeway server stand-in (the real server is a host that is not rebuilt): one job instance and its container.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IDB;
import com.brinovex.freeway.api.IGrid;
import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.api.IProbe;
import com.brinovex.freeway.api.IStoppableJob;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.BookDepthMessage;
import com.brinovex.freeway.api.messages.JobMessage;
import com.brinovex.freeway.api.messages.JobStopped;
import com.brinovex.freeway.api.messages.MarketBidAskMessage;
import com.brinovex.freeway.api.messages.MarketLastMessage;
import com.brinovex.freeway.api.messages.OrderMessage;
import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.messages.TradeMessage;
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
import com.brinovex.freeway.clientserver.messages.JobStatusChange;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.container.JobStatus;
import com.brinovex.freeway.container.ProbeDefinition;
import com.brinovex.freeway.container.Variable;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance of a job type: its setup (whose variables hold the instance's values), its status,
 * and while it runs, the job object and the one thread on which every call into the job is made,
 * in arrival order: begin, the handlers, onTimer and end. It is the job's IContainer. Every client
 * gets a JobStatusChange when its system status, user status or status message changes.
 */
public class HostedJob implements IContainer {
	private enum Kind {
		SIGNALS, MARKET_BID_ASK, MARKET_LAST, BOOK_DEPTH, ORDERS, TRADES
	}

	private static final ThreadMXBean CPU = ManagementFactory.getThreadMXBean();
	/**
	 * Per job class, per signal class: the onSignal overload that takes it.
	 */
	private static final ClassValue<Map<Class<?>, Method>> ON_SIGNAL = new ClassValue<Map<Class<?>, Method>>() {
		@Override
		protected Map<Class<?>, Method> computeValue(Class<?> type) {
			return new ConcurrentHashMap<Class<?>, Method>();
		}
	};

	private final JobHost host;
	private final JobSetupInstance setup;
	private final JobStatus status;
	private final String jobId;
	private final Set<Kind> subscriptions = ConcurrentHashMap.newKeySet();
	private final Map<String, Probe> probes = new ConcurrentHashMap<String, Probe>();
	private final IOrderService orderService;
	private final Timings process = new Timings();
	private final Timings response = new Timings();
	private final Timings timerLag = new Timings();
	private final AtomicInteger queued = new AtomicInteger();
	/**
	 * Set while the job takes messages: from start until a stop is asked for.
	 */
	private volatile boolean running;
	private volatile IJob job;
	/**
	 * The job's thread, from start until end has run.
	 */
	private volatile ScheduledThreadPoolExecutor thread;
	private volatile Thread worker;
	private ScheduledFuture<?> timer;
	private long nextTimer;
	private long cpuAt;
	private long cpuTimeAt;

	HostedJob(JobHost host, JobSetupInstance setup) {
		this.host = host;
		this.setup = setup;
		this.jobId = setup.getJobID();
		this.status = new JobStatus(host.getMachine(), jobId);
		this.orderService = host.orders().forJob(jobId);
	}

	/**
	 * A copy of the job's status as it is now.
	 */
	public synchronized JobStatus getStatus() {
		status.mqSize = queued.get();
		process.fill(status.process);
		response.fill(status.response);
		timerLag.fill(status.timer);
		long now = System.nanoTime();
		Thread t = worker;
		long cpu = t == null ? -1 : CPU.getThreadCpuTime(t.getId());
		if (cpu >= 0 && cpuAt != 0)
			status.cpuTime = 100.0 * (cpu - cpuTimeAt) / (now - cpuAt);
		cpuAt = now;
		cpuTimeAt = Math.max(cpu, 0);
		return new JobStatus(status);
	}

	/**
	 * Tells every client the job's status.
	 */
	private synchronized void changed() {
		host.broadcast(new JobStatusChange(getStatus()));
	}

	/**
	 * Starts the job unless it runs or is still ending: a new job object is installed, begun and
	 * put on its timer.
	 */
	public synchronized void start() {
		if (thread != null)
			return;
		running = true;
		subscriptions.clear();
		status.system = IJob.SystemStatus.STARTED;
		status.user = IJob.UserStatus.OK;
		status.running = true;
		status.message = null;
		status.runs++;
		thread = new ScheduledThreadPoolExecutor(1, r -> {
			Thread t = new Thread(r, "job " + jobId);
			t.setDaemon(true);
			worker = t;
			return t;
		});
		thread.execute(this::begin);
		changed();
	}

	private void begin() {
		try {
			IJob j = host.newJob(setup.getJobName());
			JobSetup scratch;
			synchronized (setup) {
				scratch = new JobSetup(setup);
			}
			// the instance keeps its values; install only declares
			j.install(scratch);
			job = j;
			j.begin(this);
		} catch (Throwable t) {
			error("begin", t);
			stop("failed to begin: " + t, true);
			return;
		}
		long period = host.getTimerPeriod();
		nextTimer = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(period);
		synchronized (this) {
			if (running)
				timer = thread.scheduleAtFixedRate(this::tick, period, period, TimeUnit.MILLISECONDS);
		}
	}

	private void tick() {
		long now = System.nanoTime();
		timerLag.add((now - nextTimer) / 1000);
		nextTimer += TimeUnit.MILLISECONDS.toNanos(host.getTimerPeriod());
		if (!running)
			return;
		call("onTimer", () -> job.onTimer());
		process.add((System.nanoTime() - now) / 1000);
	}

	/**
	 * Stops the job: it takes no more messages, an IStoppableJob's stop is called at once, end
	 * runs on the job's thread after the call in progress, and then every job subscribed to
	 * signals gets JobStopped. A second stop while one is under way does nothing.
	 */
	public void stop(String reason, boolean failed) {
		IJob j;
		ScheduledThreadPoolExecutor t;
		synchronized (this) {
			if (!running)
				return;
			running = false;
			j = job;
			t = thread;
		}
		if (j instanceof IStoppableJob)
			call("stop", () -> ((IStoppableJob) j).stop());
		t.execute(() -> end(j, reason, failed));
	}

	/**
	 * Waits until a stopping job has ended.
	 *
	 * @return false when it has not ended within the time
	 */
	synchronized boolean awaitEnd(long millis) throws InterruptedException {
		long until = System.currentTimeMillis() + millis;
		for (long left = millis; thread != null && left > 0; left = until - System.currentTimeMillis())
			wait(left);
		return thread == null;
	}

	private void end(IJob j, String reason, boolean failed) {
		synchronized (this) {
			if (timer != null)
				timer.cancel(false);
			timer = null;
		}
		if (j != null)
			call("end", () -> j.end(this));
		synchronized (this) {
			subscriptions.clear();
			job = null;
			status.system = failed ? IJob.SystemStatus.FAILED : IJob.SystemStatus.STOPPED;
			status.running = false;
			status.message = reason;
			thread.shutdown();
			thread = null;
			worker = null;
			// before the waiters go on, so that a status they send comes after this one
			changed();
			notifyAll();
		}
		log("stopped: " + reason);
		host.signal(new JobStopped(jobId, reason, failed));
	}

	/**
	 * Queues the message for the job if it runs and subscribed to its kind; a signal goes to the
	 * job's most specific onSignal overload. Callable from any thread.
	 */
	void deliver(JobMessage m) {
		Kind kind = kindOf(m);
		ScheduledThreadPoolExecutor t = thread;
		if (kind == null || !running || t == null || !subscriptions.contains(kind))
			return;
		long arrived = System.nanoTime();
		queued.incrementAndGet();
		try {
			t.execute(() -> handle(m, arrived));
		} catch (RuntimeException e) {
			// the job's thread has ended since the check
			queued.decrementAndGet();
		}
	}

	private void handle(JobMessage m, long arrived) {
		queued.decrementAndGet();
		IJob j = job;
		if (!running || j == null)
			return;
		long start = System.nanoTime();
		if (m instanceof Signal)
			call("onSignal", () -> onSignal(j, (Signal) m));
		else if (m instanceof MarketBidAskMessage)
			call("onMarketBidAsk", () -> j.onMarketBidAsk((MarketBidAskMessage) m));
		else if (m instanceof MarketLastMessage)
			call("onMarketLast", () -> j.onMarketLast((MarketLastMessage) m));
		else if (m instanceof BookDepthMessage)
			call("onBookDepth", () -> j.onBookDepth((BookDepthMessage) m));
		else if (m instanceof OrderMessage)
			call("onOrder", () -> j.onOrder((OrderMessage) m));
		else if (m instanceof TradeMessage)
			call("onTrade", () -> j.onTrade((TradeMessage) m));
		long end = System.nanoTime();
		process.add((end - start) / 1000);
		response.add((end - arrived) / 1000);
	}

	private static Kind kindOf(JobMessage m) {
		if (m instanceof Signal)
			return Kind.SIGNALS;
		if (m instanceof MarketBidAskMessage)
			return Kind.MARKET_BID_ASK;
		if (m instanceof MarketLastMessage)
			return Kind.MARKET_LAST;
		if (m instanceof BookDepthMessage)
			return Kind.BOOK_DEPTH;
		if (m instanceof OrderMessage)
			return Kind.ORDERS;
		if (m instanceof TradeMessage)
			return Kind.TRADES;
		return null;
	}

	/**
	 * Calls the public onSignal(X) whose X is the most specific type that the signal is.
	 */
	private static void onSignal(IJob j, Signal s) throws Exception {
		Method m = ON_SIGNAL.get(j.getClass()).computeIfAbsent(s.getClass(), c -> findOnSignal(j.getClass(), c));
		try {
			m.invoke(j, s);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	private static Method findOnSignal(Class<?> jobClass, Class<?> signalClass) {
		Method best = null;
		for (Method m : jobClass.getMethods()) {
			if (!m.getName().equals("onSignal") || m.getParameterCount() != 1 || m.isBridge())
				continue;
			Class<?> p = m.getParameterTypes()[0];
			if (p.isAssignableFrom(signalClass) && (best == null || best.getParameterTypes()[0].isAssignableFrom(p)))
				best = m;
		}
		// a public method of a class that is not public (a nested or anonymous job class)
		best.setAccessible(true);
		return best;
	}

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Runs a call into the job; what it throws is logged, and the job runs on.
	 */
	private void call(String what, Call c) {
		try {
			c.run();
		} catch (Throwable t) {
			error(what, t);
		}
	}

	private void error(String what, Throwable t) {
		host.exception(jobId, "exception in " + what + ": " + t, t);
		t.printStackTrace(System.out);
		setUserStatus(IJob.UserStatus.ERROR);
	}

	// IContainer

	@Override
	public String getMyJobId() {
		return jobId;
	}

	@Override
	public boolean isJobRunning() {
		return running;
	}

	@Override
	public void log(String msg) {
		host.log(jobId, msg);
	}

	@Override
	public void debug(String msg) {
		host.debug(jobId, msg);
	}

	@Override
	public void notify(String msg) {
		host.notify(jobId, msg, NotifyLevel.NORMAL);
	}

	@Override
	public void notify(String msg, NotifyLevel level) {
		host.notify(jobId, msg, level);
	}

	@Override
	public void notify(String title, String msg, NotifyLevel level) {
		host.notify(jobId, title + ": " + msg, level);
	}

	@Override
	public boolean isTestMode() {
		return false;
	}

	@Override
	public synchronized void setUserStatus(IJob.UserStatus userStatus) {
		if (status.user == userStatus)
			return;
		status.user = userStatus;
		changed();
	}

	@Override
	public void setStatusMessage(String message) {
	}

	private void subscribe(Kind kind) {
		subscriptions.add(kind);
	}

	@Override
	public void subscribeToMarketBidAskMessages() {
		subscribe(Kind.MARKET_BID_ASK);
	}

	@Override
	public void subscribeToMarketLastMessages() {
		subscribe(Kind.MARKET_LAST);
	}

	@Override
	public void subscribeToTheoMessages() {
	}

	@Override
	public void subscribeToBookDepthMessages() {
		subscribe(Kind.BOOK_DEPTH);
	}

	@Override
	public void subscribeToOrderMessages() {
		subscribe(Kind.ORDERS);
	}

	@Override
	public void subscribeToTradeMessages() {
		subscribe(Kind.TRADES);
	}

	@Override
	public void subscribeToSignals() {
		subscribe(Kind.SIGNALS);
	}

	@Override
	public void subscribeToQuoteMessages() {
	}

	@Override
	public void subscribeToRequestForQuoteMessages() {
	}

	@Override
	public void subscribeToAuctionMessages() {
	}

	@Override
	public void subscribeToInstrumentMessages() {
	}

	@Override
	public void filterMarketMessages(String re) {
	}

	@Override
	public void filterOnlyPriceChanges(boolean f) {
	}

	@Override
	public void resetMarketMessageFilters() {
	}

	@Override
	public void filterOnlyMyOrders(boolean value) {
	}

	@Override
	public void filterOnlyMyTrades(boolean value) {
	}

	@Override
	public void filterOnlyExchangeQuotes(boolean value) {
	}

	@Override
	public void filterRequestForQuoteAsMarketMessage(boolean val) {
	}

	@Override
	public void filterInstrumentsAsMarketMessage(boolean val) {
	}

	@Override
	public void stopJob(String reason) {
		stop(reason, false);
	}

	@Override
	public void failJob(String reason) {
		stop(reason, true);
	}

	/**
	 * Sends the signal, from this job, to every job subscribed to signals, this one included.
	 */
	@Override
	public void signal(Signal signal) {
		signal.sender = jobId;
		host.signal(signal);
	}

	@Override
	public void signalServer(String container, Signal signal) {
	}

	@Override
	public void signalWidgets(WidgetSignal signal) {
		signal.sender = jobId;
		host.signalWidgets(signal);
	}

	@Override
	public void signalWidgets(String jobId, WidgetSignal signal) {
	}

	@Override
	public IOrderService getOrderService() {
		return orderService;
	}

	@Override
	public IInstrumentService getInstrumentService() {
		return host.instruments();
	}

	@Override
	public ITradeService getTradeService() {
		return host.trades;
	}

	@Override
	public IPositionService getPositionService() {
		return host.positions;
	}

	@Override
	public IQuoteService getQuoteService() {
		return host.quotes;
	}

	@Override
	public ITheoService getTheoService() {
		return host.theos;
	}

	@Override
	public IPlaybackService getPlaybackService() {
		return host.playback;
	}

	@Override
	public IJobService getJobService() {
		return host;
	}

	@Override
	public IAuctionService getAuctionService() {
		return host.auctions;
	}

	@Override
	public ISetupService getSetupService() {
		return host.setups;
	}

	@Override
	public String getVariable(String name) {
		synchronized (setup) {
			Variable v = setup.getVariable(name);
			return v == null ? null : v.value;
		}
	}

	@Override
	public String[] getVariables() {
		return null;
	}

	@Override
	public String[] getAllVariables() {
		synchronized (setup) {
			String[] names = new String[setup.vars.size()];
			for (int i = 0; i < names.length; i++)
				names[i] = setup.vars.get(i).name;
			return names;
		}
	}

	@Override
	public void setVariable(String name, String value) {
		synchronized (setup) {
			setup.setVariable(name, value);
		}
	}

	/**
	 * The probe of that name, made on first use; a probe that the setup declared keeps its
	 * description.
	 */
	@Override
	public IProbe getProbe(String name) {
		return probes.computeIfAbsent(name, n -> {
			ProbeDefinition definition = new ProbeDefinition(host.getMachine(), jobId + ":" + n);
			for (ProbeDefinition declared : setup.probes)
				if (declared.qualifiedName.equals(n)) {
					definition.description = declared.description;
					definition.forceUpdate = declared.forceUpdate;
				}
			return new Probe(host, definition);
		});
	}

	@Override
	public IProbe addProbe(String name, String description, boolean forceUpdate) {
		return null;
	}

	@Override
	public void clearProbes(String prefix) {
	}

	@Override
	public IDB getDB(String name) {
		return null;
	}

	@Override
	public IGrid getGrid(String name) throws IllegalArgumentException {
		return null;
	}

	/**
	 * Grids are the server's: a name already taken gives the existing grid.
	 */
	@Override
	public IGrid addGrid(String name, String[] keys) {
		return host.addGrid(name, keys);
	}

	@Override
	public String toString() {
		return jobId;
	}
}
