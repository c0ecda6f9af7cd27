/*
 * Drives the job list screen. It sends job, jar, type and server requests through the shared
 * client controller, and the subscriber registered in start() feeds each reply or status change
 * into one JobListModel. start() must run first: it creates a view if none was set, starts it,
 * subscribes, then asks for the job list, and every later connect re-requests jobs, types and
 * servers. User actions only send requests, and their effect appears when the matching reply
 * updates the model.
 */
package com.brinovex.freeway.onramp.widgets.joblist;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.clientserver.messages.DeleteInstanceRequest;
import com.brinovex.freeway.clientserver.messages.GetJarListRequest;
import com.brinovex.freeway.clientserver.messages.GetJarListResponse;
import com.brinovex.freeway.clientserver.messages.GetJobTypesRequest;
import com.brinovex.freeway.clientserver.messages.GetJobTypesResponse;
import com.brinovex.freeway.clientserver.messages.GetJobsRequest;
import com.brinovex.freeway.clientserver.messages.GetJobsResponse;
import com.brinovex.freeway.clientserver.messages.GetServerListRequest;
import com.brinovex.freeway.clientserver.messages.GetServerListResponse;
import com.brinovex.freeway.clientserver.messages.GetVariablesRequest;
import com.brinovex.freeway.clientserver.messages.GetVariablesResponse;
import com.brinovex.freeway.clientserver.messages.JobStatusChange;
import com.brinovex.freeway.clientserver.messages.LoadJobRequestPart;
import com.brinovex.freeway.clientserver.messages.NewInstanceRequest;
import com.brinovex.freeway.clientserver.messages.RemoveJobJarRequest;
import com.brinovex.freeway.clientserver.messages.StartJobRequest;
import com.brinovex.freeway.clientserver.messages.StopJobRequest;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.ConnectionMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.freeway.onramp.api.services.IJobService;
import com.brinovex.freeway.onramp.widgets.configure.ConfigureJobController;
import com.brinovex.freeway.onramp.widgets.notifier.Notifier;
import com.brinovex.messaging.Dispatcher;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobListController implements IJobService {

	private static final ClientController onRampController = ClientController.getController();

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance,
	 * and the model calls back into it through getSingleton().
	 */
	private static final JobListController instance = new JobListController();

	private final JobListModel model;

	/**
	 * Keyed by "server!jobId"; weak references let a closed dialog's controller be collected,
	 * after which the next request builds a new one.
	 */
	private final Map<String, WeakReference<ConfigureJobController>> configureControllers = new HashMap<String, WeakReference<ConfigureJobController>>();

	private JobListView view;

	public static JobListController getSingleton() {
		return instance;
	}

	private JobListController() {
		model = new JobListModel();
	}

	/**
	 * A view injected with setJobListView() beforehand is kept; otherwise a JobListForm is used.
	 */
	public void start() {
		if (view == null)
			view = new JobListForm();
		IOnRampSubscriber handler = new OnRampSubscriberAdapter() {
			// Per-handler flag so onInitialLoad() fires only for the first GetJobsResponse, not
			// for reloads after a reconnect.
			boolean initial = true;

			@Dispatcher.onswing
			public void handleMessage(final GetJobsResponse message) {
				model.replaceJobs(message.machine, message.setups, message.statuses);
				if (initial) {
					if (view != null)
						view.onInitialLoad();
					initial = false;
				}
			}

			@Dispatcher.onswing
			public void handleMessage(final JobStatusChange message) {
				model.updateJob(message.status);
			}

			@Dispatcher.onswing
			public void handleMessage(final GetJobTypesResponse message) {
				model.updateJobTypes(message.types);
			}

			@Dispatcher.onswing
			public void handleMessage(final GetJarListResponse message) {
				model.updateJars(message.jars);
				model.updatePendingBundles(message.pending);
			}

			@Dispatcher.onswing
			public void handleMessage(final ConnectionMessage message) {
				// On connect the full state is fetched again; on disconnect the view is told
				// whether the server is still reachable, judged from the disconnect reason.
				if (message.connected) {
					view.setLogonStatus(true);
					getJobList();
					getJobTypes();
					getServerList();
				} else {
					view.setConnectionStatus(OnRampController.isServerAvailable(message.reason));
					view.setLogonStatus(false);
				}
			}

			@Dispatcher.onswing
			public void handleMessage(final GetServerListResponse message) {
				model.updateServers(message.servers);
			}
		};
		view.start();
		onRampController.subscribe(handler);
		// The first load is requested directly rather than waiting for a ConnectionMessage.
		getJobList();
	}

	private boolean simpleMode = false;

	/**
	 * Reuses a live dialog controller for the same server and job and only shows its view; a
	 * missing, collected or stopped one is replaced by a new controller that opens in the current
	 * simple mode.
	 */
	public void newConfigureJobDialog(String server, String jobId) {
		final WeakReference<ConfigureJobController> ref = configureControllers.get(server + "!" + jobId);
		ConfigureJobController controller = null;
		if (ref != null)
			controller = ref.get();
		if (controller == null || controller.isStopped()) {
			controller = new ConfigureJobController(server, jobId, simpleMode) {
				@Override
				public void stop() {
					super.stop();
					// Copies the dialog's final mode back, so the next dialog opened from here
					// starts in the mode last used.
					JobListController.this.simpleMode = isSimpleMode();
				}
			};
			configureControllers.put(server + "!" + jobId, new WeakReference<ConfigureJobController>(controller));
			controller.start();
		} else
			controller.showView();
	}

	public boolean isSimpleMode() {
		return simpleMode;
	}

	public void setSimpleMode(final boolean simpleMode) {
		this.simpleMode = simpleMode;
	}

	public JobListModel getModel() {
		return model;
	}

	public void startJob(String server, String jobId) {
		onRampController.sendToServer(new StartJobRequest(server, jobId));
	}

	public void stopJob(String server, String jobId) {
		onRampController.sendToServer(new StopJobRequest(server, jobId));
	}

	private void getJobList() {
		onRampController.sendToServer(new GetJobsRequest());
		onRampController.sendToServer(new GetJarListRequest());
	}

	private void getJobTypes() {
		onRampController.sendToServer(new GetJobTypesRequest());
	}

	private void getServerList() {
		onRampController.sendToServer(new GetServerListRequest());
	}

	public void removeJob(String server, String jobid) {
		onRampController.sendToServer(new DeleteInstanceRequest(server, jobid));
	}

	/**
	 * For a top-level .class file, files in the same directory whose names start with its base
	 * name and contain '$' are sent first, then the file itself, e.g. Foo$1.class and
	 * Foo$Inner.class before Foo.class; other files are sent alone.
	 */
	public void uploadJob(final File file) {
		if (file.getName().endsWith(".class")) {
			if (file.getName().contains("$"))
				throw new IllegalArgumentException("do not upload an inner class directly");
			else {
				final String base = StringUtils.stripFirstTrail(file.getName(), ".class");
				for (File innerClassFile : file.getParentFile().listFiles(new FilenameFilter() {
					@Override
					public boolean accept(final File dir, final String name) {
						return name.endsWith(".class") && name.startsWith(base) && name.contains("$");
					}
				})) {
					uploadSingleFile(innerClassFile);
				}
			}
		}
		uploadSingleFile(file);

	}

	private void uploadSingleFile(final File file) {
		// Sends 256 KiB parts with the last one flagged: 600000 bytes gives parts=2, so two
		// 262144-byte parts, then a final 75712-byte part; an exact multiple of the part size ends
		// with an empty final part.
		int PART_LENGTH = 1024 * 256;
		try {
			FileInputStream is = new FileInputStream(file);
			try {
				int len = (int) (file.length());
				int parts = len / PART_LENGTH;
				while (parts >= 0) {
					int partLength = parts == 0 ? len : PART_LENGTH;
					byte[] bytes = new byte[partLength];
					// read may return fewer bytes than asked for; the part is sent only when full.
					new DataInputStream(is).readFully(bytes);
					onRampController.sendToServer(new LoadJobRequestPart(file.getName(), bytes, parts == 0));
					parts--;
					len -= PART_LENGTH;
				}
			} finally {
				is.close();
			}

		} catch (Exception e) {
			// A failure to open, read or send is reported to the user instead of thrown; parts
			// already sent stay sent.
			Notifier.notifyAsError("unable to upload file", e);
		}
	}

	public void removeJobJar(String name) {
		onRampController.sendToServer(new RemoveJobJarRequest(name));
	}

	public void newJobInstance(final String server,
							   final String jobName, final boolean autoConfigure,
							   final String cloneFrom) {
		// The mark makes the model open the configure dialog when the first entry with this job
		// name appears in a later job list.
		if (autoConfigure)
			model.markAsAutoConfigure(jobName);
		onRampController.sendToServer(new NewInstanceRequest(server, jobName, cloneFrom));
	}

	public void setJobListView(final JobListView v) {
		view = v;
	}

	@Override
	public boolean isJobRunning(final String qualifiedJobId) {
		// The model prefixes an unqualified id with the default server; a job with no recorded
		// status counts as not running.
		return IJob.SystemStatus.STARTED == getSingleton().getModel().getSystemStatus(qualifiedJobId);
	}

	@Override
	public Set<String> getAllJobs() {
		// Keeps table row order, and each id is in the "server!jobid" form the other methods
		// accept.
		final Set<String> jobs = new LinkedHashSet<String>();
		for (JobListEntry s : model.jobListTableModel) {
			jobs.add(s.status.server + "!" + s.status.jobid);
		}
		return jobs;
	}

	@Override
	public Set<String> getRunningJobs() {
		final Set<String> jobs = new LinkedHashSet<String>();
		for (JobListEntry s : model.jobListTableModel) {
			// Uses the status's running flag, not the system status that isJobRunning() checks.
			if (s.status.running)
				jobs.add(s.status.server + "!" + s.status.jobid);
		}
		return jobs;
	}

	@Override
	public String[] getServers() {
		final List<String> _servers = new ArrayList<String>(model.servers.getAll());
		// skip the "All" entry and the separator
		return _servers.subList(2, _servers.size()).toArray(new String[0]);
	}

	@Override
	public Collection<IJobService.Variable> getVariables(final String qualifiedJobId) {
		final String server;
		final String jobId;
		// A qualified id is split at the '!'; an unqualified one goes to the first real server,
		// which needs the server list to hold at least one name.
		if (qualifiedJobId.contains("!")) {
			server = StringUtils.stripFirstTrail(qualifiedJobId, "!");
			jobId = StringUtils.afterDelim(qualifiedJobId, "!");
		} else {
			server = getServers()[0];
			jobId = qualifiedJobId;
		}
		// Waits for the reply of the given type, then copies each returned variable into the
		// service's own Variable type, in reply order.
		final GetVariablesResponse rsp = ClientController.getController().sendToServerAndWait(new GetVariablesRequest(server, jobId), GetVariablesResponse.class);
		final Collection<IJobService.Variable> vars = new LinkedList<Variable>();
		for (com.brinovex.freeway.container.Variable v : rsp.set) {
			final IJobService.Variable var = new IJobService.Variable();
			var.name = v.name;
			var.type = v.type;
			var.value = v.value;
			vars.add(var);
		}
		return vars;
	}

}
