// Freeway server stand-in (the real server is a host that is not rebuilt): hosts jobs written on the job API.
package com.brinovex.freeway.server;

import com.brinovex.citylibrary.interfaces.instrumentcenter.IInstrumentCenter;
import com.brinovex.citylibrary.registry.RegistryCenter;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.JobMessage;
import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.services.IAuctionService;
import com.brinovex.freeway.api.services.IJobService;
import com.brinovex.freeway.api.services.IPlaybackService;
import com.brinovex.freeway.api.services.IPositionService;
import com.brinovex.freeway.api.services.IQuoteService;
import com.brinovex.freeway.api.services.ISetupService;
import com.brinovex.freeway.api.services.ITheoService;
import com.brinovex.freeway.api.services.ITradeService;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.clientserver.messages.WidgetSignalMessage;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.messages.LogExceptionMessage;
import com.brinovex.freeway.messages.LogMessage;
import com.brinovex.freeway.messages.NotifyMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The jobs of one server: job types (job classes), their instances "<jobName>.<n>", and what the
 * instances share: instruments, orders, grids and the job service. A job's log, notify and widget
 * signals each pass through one method here, which sends them to the clients of the server that
 * the host is attached to (none in a test without one).
 */
public class JobHost implements IJobService {
	private final String machine;
	private final long timerPeriod;
	private final Map<String, Class<? extends IJob>> classes = new ConcurrentHashMap<String, Class<? extends IJob>>();
	private final Map<String, JobSetup> types = new ConcurrentHashMap<String, JobSetup>();
	private final Map<String, HostedJob> jobs = new ConcurrentHashMap<String, HostedJob>();
	private final Map<String, Grid> grids = new ConcurrentHashMap<String, Grid>();
	private final Instruments instruments;
	private final Orders orders = new Orders(this);
	final ITradeService trades = Plain.of(ITradeService.class);
	final IPositionService positions = Plain.of(IPositionService.class);
	final IQuoteService quotes = Plain.of(IQuoteService.class);
	final ITheoService theos = Plain.of(ITheoService.class);
	final IAuctionService auctions = Plain.of(IAuctionService.class);
	final IPlaybackService playback = Plain.of(IPlaybackService.class);
	final ISetupService setups = Plain.of(ISetupService.class);
	private volatile FreewayServer server;

	/**
	 * Loads the instruments from the data file in the resources and registers them as the
	 * process's instrument center.
	 *
	 * @param timerPeriod milliseconds between a job's onTimer calls
	 */
	public JobHost(String machine, long timerPeriod) throws IOException {
		this.machine = machine;
		this.timerPeriod = timerPeriod;
		try (InputStream in = JobHost.class.getResourceAsStream("/instruments.csv")) {
			instruments = new Instruments(this, in);
		}
		RegistryCenter.register(IInstrumentCenter.class, instruments);
	}

	public String getMachine() {
		return machine;
	}

	long getTimerPeriod() {
		return timerPeriod;
	}

	public Instruments instruments() {
		return instruments;
	}

	public Orders orders() {
		return orders;
	}

	void attach(FreewayServer server) {
		this.server = server;
	}

	/**
	 * Sends the message to every client.
	 */
	void broadcast(Message m) {
		FreewayServer s = server;
		if (s != null)
			s.broadcast(m);
	}

	/**
	 * Sends the message to the clients that listen to the topic or to a prefix of it.
	 */
	void push(String topic, Message m) {
		FreewayServer s = server;
		if (s != null)
			s.push(topic, m);
	}

	/**
	 * Sends a client that starts to listen to the topic what it would have had so far: each grid
	 * whose "grid.<name>" the topic is a prefix of as a whole, and the same for the instruments'
	 * topics (see Instruments). Call it after the topic is added, so that no change falls between.
	 */
	public void snapshotFor(String topic, Connection c) {
		for (Grid grid : grids.values())
			if (grid.topic().startsWith(topic))
				grid.snapshot(c);
		instruments.snapshotFor(topic, c);
	}

	/**
	 * Reads a jobs file: "types" lists job names, "<jobName>.class" names each one's class,
	 * "instances" lists the instances to create,
	 * and "<jobId>.<variable>" sets an instance's variable. Instances whose autostart variable is
	 * "true" are started.
	 */
	public void configure(Properties config) throws ReflectiveOperationException {
		for (String jobName : list(config.getProperty("types"))) {
			String className = config.getProperty(jobName + ".class");
			if (className == null)
				throw new IllegalArgumentException("no " + jobName + ".class in the jobs file");
			addType(jobName, Class.forName(className).asSubclass(IJob.class));
		}
		for (String jobId : list(config.getProperty("instances"))) {
			HostedJob job = addInstance(jobId);
			String prefix = jobId + ".";
			for (String key : config.stringPropertyNames())
				if (key.startsWith(prefix))
					job.setVariable(key.substring(prefix.length()), config.getProperty(key));
		}
		for (HostedJob job : new TreeMap<String, HostedJob>(jobs).values())
			if (Boolean.parseBoolean(job.getVariable(JobSetup.AUTOSTART)))
				job.start();
	}

	private static String[] list(String value) {
		return value == null || value.isBlank() ? new String[0] : value.trim().split("\\s*,\\s*");
	}

	/**
	 * Makes a job class a job type: a new job object's install fills the type's setup, to which
	 * the system variables are added.
	 */
	public JobSetup addType(String jobName, Class<? extends IJob> jobClass) throws ReflectiveOperationException {
		JobSetup setup = new JobSetup(machine, jobName, jobClass.getName());
		jobClass.getDeclaredConstructor().newInstance().install(setup);
		setup.setVersion(jobClass.getPackage() == null ? null : jobClass.getPackage().getImplementationVersion());
		if (setup.getVariable(JobSetup.DESCRIPTION) == null)
			setup.addVariable(JobSetup.DESCRIPTION, "", "string", "what this instance is for");
		if (setup.getVariable(JobSetup.AUTOSTART) == null)
			setup.addVariable(JobSetup.AUTOSTART, "false", "boolean", "start when the server starts");
		if (setup.getVariable(JobSetup.GROUP) == null)
			setup.addVariable(JobSetup.GROUP, "", "string", "group shown in the job list");
		classes.put(jobName, jobClass);
		types.put(jobName, setup);
		return setup;
	}

	/**
	 * Creates an instance, "<jobName>.<n>", with its type's default values.
	 */
	public HostedJob addInstance(String jobId) {
		int dot = jobId.lastIndexOf('.');
		JobSetup type = dot < 0 ? null : types.get(jobId.substring(0, dot));
		if (type == null)
			throw new IllegalArgumentException("no job type for " + jobId);
		HostedJob job = new HostedJob(this, new JobSetupInstance(type, jobId));
		if (jobs.putIfAbsent(jobId, job) != null)
			throw new IllegalArgumentException(jobId + " exists");
		return job;
	}

	IJob newJob(String jobName) throws ReflectiveOperationException {
		return classes.get(jobName).getDeclaredConstructor().newInstance();
	}

	public HostedJob getJob(String jobId) {
		return jobs.get(jobId);
	}

	@Override
	public Set<String> getAllJobs() {
		return new TreeSet<String>(jobs.keySet());
	}

	@Override
	public Set<String> getRunningJobs() {
		Set<String> running = new TreeSet<String>();
		for (HostedJob job : jobs.values())
			if (job.isJobRunning())
				running.add(job.getMyJobId());
		return running;
	}

	@Override
	public void startJob(String jobId) {
		startJob(jobId, null);
	}

	/**
	 * Sets the given variables, then starts the job unless it runs already.
	 */
	@Override
	public void startJob(String jobId, Map<String, String> params) {
		HostedJob job = existing(jobId);
		if (params != null)
			for (Map.Entry<String, String> e : params.entrySet())
				job.setVariable(e.getKey(), e.getValue());
		job.start();
	}

	@Override
	public void stopJob(String jobId) {
		existing(jobId).stop("stopped by request", false);
	}

	@Override
	public boolean isJobRunning(String jobId) {
		HostedJob job = jobs.get(jobId);
		return job != null && job.isJobRunning();
	}

	private HostedJob existing(String jobId) {
		HostedJob job = jobs.get(jobId);
		if (job == null)
			throw new IllegalArgumentException("no job " + jobId);
		return job;
	}

	/**
	 * Stops every running job and waits a few seconds for them to end.
	 */
	public void shutdown() {
		for (HostedJob job : jobs.values())
			job.stop("server shutting down", false);
		try {
			for (HostedJob job : jobs.values())
				job.awaitEnd(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Sends the signal to every job subscribed to signals, or only to its toJob when it names
	 * one. The caller has set its sender. Callable from any thread.
	 */
	public void signal(Signal signal) {
		for (HostedJob job : jobs.values())
			if (signal.toJob == null || signal.toJob.equals(job.getMyJobId()))
				job.deliver(signal);
	}

	/**
	 * Gives the message to every job subscribed to its kind.
	 */
	void deliver(JobMessage message) {
		for (HostedJob job : jobs.values())
			job.deliver(message);
	}

	/**
	 * Gives the message to one job, if it is subscribed to its kind.
	 */
	void deliver(String jobId, JobMessage message) {
		HostedJob job = jobs.get(jobId);
		if (job != null)
			job.deliver(message);
	}

	/**
	 * A new grid is pushed as a whole, its columns first, to those who listened before it existed.
	 */
	Grid addGrid(String name, String[] columns) {
		Grid grid = grids.get(name);
		if (grid != null)
			return grid;
		Grid made = new Grid(this, name, columns);
		grid = grids.putIfAbsent(name, made);
		if (grid != null)
			return grid;
		made.pushWhole();
		return made;
	}

	Grid getGrid(String name) {
		return grids.get(name);
	}

	/**
	 * A job's log line, or the server's own with the jobId "Freeway".
	 */
	void log(String jobId, String text) {
		log(new LogMessage(jobId, text));
	}

	/**
	 * A log line of any kind (orders, trades, exceptions): printed, and sent to every client.
	 */
	void log(LogMessage m) {
		print(m.jobId, m.text);
		broadcast(m);
	}

	void debug(String jobId, String text) {
		log(jobId, "DEBUG " + text);
	}

	/**
	 * What a job threw, with the exception made of JDK classes only, which every client has.
	 */
	void exception(String jobId, String text, Throwable t) {
		log(new LogExceptionMessage(jobId, text, portable(t) ? t : copy(t)));
	}

	/**
	 * Whether the exception, its causes and what they suppressed are all JDK classes.
	 */
	private static boolean portable(Throwable t) {
		if (t == null)
			return true;
		if (!t.getClass().getName().startsWith("java."))
			return false;
		for (Throwable s : t.getSuppressed())
			if (!portable(s))
				return false;
		return portable(t.getCause());
	}

	/**
	 * A RuntimeException that reads like the exception and has its stack trace, and the same for
	 * its causes.
	 */
	private static Throwable copy(Throwable t) {
		if (t == null)
			return null;
		RuntimeException copy = new RuntimeException(t.toString(), copy(t.getCause()));
		copy.setStackTrace(t.getStackTrace());
		return copy;
	}

	/**
	 * A job's notification for every user.
	 */
	void notify(String jobId, String text, IContainer.NotifyLevel level) {
		print(jobId, "NOTIFY " + level + " " + text);
		broadcast(new NotifyMessage(jobId, text, level));
	}

	/**
	 * A job's signal to the widgets of every user; its sender is set. It travels serialized.
	 */
	void signalWidgets(WidgetSignal signal) {
		print(signal.sender, "WIDGETS " + signal.clazz + (signal.message == null ? "" : " " + signal.message));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(signal);
		} catch (IOException e) {
			log(signal.sender, "unable to send the widget signal " + signal.clazz + ": " + e);
			return;
		}
		broadcast(new WidgetSignalMessage(null, bytes.toByteArray()));
	}

	private static void print(String jobId, String text) {
		String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
		System.out.println(time + " [" + jobId + "] " + text);
	}

	// For the client handler: the types and instances as clients see them, and what the server
	// keeps for its clients.

	private final Uploads uploads = new Uploads();
	private final Profiles profiles = new Profiles();
	private final Playback playbackState = new Playback();

	Uploads uploads() {
		return uploads;
	}

	Profiles profiles() {
		return profiles;
	}

	/**
	 * The playback state: FreewayStatus shows it, a SwitchModeRequest sets it.
	 */
	public Playback getPlayback() {
		return playbackState;
	}

	/**
	 * Copies of the job types, sorted.
	 */
	public Set<JobSetup> getTypes() {
		Set<JobSetup> copies = new TreeSet<JobSetup>();
		for (JobSetup type : types.values())
			copies.add(new JobSetup(type));
		return copies;
	}

	/**
	 * The job type of that job name; null when there is none.
	 */
	public JobSetup getType(String name) {
		return types.get(name);
	}

	private static boolean isInstanceOf(String jobId, String jobName) {
		return jobId.startsWith(jobName + ".") && jobId.indexOf('.', jobName.length() + 1) < 0;
	}

	/**
	 * Removes a job type unless it has instances.
	 *
	 * @return false when it has
	 */
	synchronized boolean removeType(String jobName) {
		for (String jobId : jobs.keySet())
			if (isInstanceOf(jobId, jobName))
				return false;
		types.remove(jobName);
		classes.remove(jobName);
		return true;
	}

	/**
	 * Creates the next instance of a job type, "<jobName>.<n+1>" after the highest n so far.
	 */
	public synchronized HostedJob addNextInstance(String jobName) {
		int n = 0;
		for (String jobId : jobs.keySet())
			if (isInstanceOf(jobId, jobName))
				try {
					n = Math.max(n, Integer.parseInt(jobId.substring(jobName.length() + 1)));
				} catch (NumberFormatException ignore) {
					// not numbered
				}
		return addInstance(jobName + "." + (n + 1));
	}

	/**
	 * Removes an instance, which should have ended.
	 */
	void removeInstance(String jobId) {
		jobs.remove(jobId);
	}

	/**
	 * An instance's setup as clients see it: its type's, with the instance's values.
	 */
	public JobSetupInstance getSetup(HostedJob job) {
		String jobId = job.getMyJobId();
		JobSetupInstance setup = new JobSetupInstance(types.get(jobId.substring(0, jobId.lastIndexOf('.'))), jobId);
		for (String name : job.getAllVariables())
			setup.setVariable(name, job.getVariable(name));
		return setup;
	}
}
