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
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;

import java.io.IOException;
import java.io.InputStream;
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
 * signals each pass through one method here.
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

	/**
	 * Reads a jobs file: "types" lists job names, "<jobName>.class" names each one's class,
	 * "<jobName>.system=true" marks a server's own job, "instances" lists the instances to create,
	 * and "<jobId>.<variable>" sets an instance's variable. Instances whose autostart variable is
	 * "true" are started.
	 */
	public void configure(Properties config) throws ReflectiveOperationException {
		for (String jobName : list(config.getProperty("types"))) {
			String className = config.getProperty(jobName + ".class");
			if (className == null)
				throw new IllegalArgumentException("no " + jobName + ".class in the jobs file");
			JobSetup type = addType(jobName, Class.forName(className).asSubclass(IJob.class));
			type.setSystem(Boolean.parseBoolean(config.getProperty(jobName + ".system")));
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

	Grid addGrid(String name, String[] columns) {
		return grids.computeIfAbsent(name, n -> new Grid(n, columns));
	}

	Grid getGrid(String name) {
		return grids.get(name);
	}

	/**
	 * A job's log line.
	 */
	void log(String jobId, String text) {
		print(jobId, text);
	}

	void debug(String jobId, String text) {
		print(jobId, "DEBUG " + text);
	}

	void notify(String jobId, String text, IContainer.NotifyLevel level) {
		print(jobId, "NOTIFY " + level + " " + text);
	}

	/**
	 * A job's signal to the clients' widgets; its sender is set.
	 */
	void signalWidgets(WidgetSignal signal) {
		print(signal.sender, "WIDGETS " + signal.clazz + (signal.message == null ? "" : " " + signal.message));
	}

	private static void print(String jobId, String text) {
		String time = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
		System.out.println(time + " [" + jobId + "] " + text);
	}
}
