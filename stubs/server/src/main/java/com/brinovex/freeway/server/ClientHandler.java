// Freeway server stand-in (the real server is a host that is not rebuilt): answers one client's requests.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.api.messages.GridChangeSignal;
import com.brinovex.freeway.clientserver.messages.DeleteInstanceRequest;
import com.brinovex.freeway.clientserver.messages.GetJarDownloadResponse;
import com.brinovex.freeway.clientserver.messages.GetJarListRequest;
import com.brinovex.freeway.clientserver.messages.GetJobTypesRequest;
import com.brinovex.freeway.clientserver.messages.GetJobTypesResponse;
import com.brinovex.freeway.clientserver.messages.GetJobsRequest;
import com.brinovex.freeway.clientserver.messages.GetJobsResponse;
import com.brinovex.freeway.clientserver.messages.GetServerListRequest;
import com.brinovex.freeway.clientserver.messages.GetServerListResponse;
import com.brinovex.freeway.clientserver.messages.GetSettingsListRequest;
import com.brinovex.freeway.clientserver.messages.GetSettingsListResponse;
import com.brinovex.freeway.clientserver.messages.GetTemplateListRequest;
import com.brinovex.freeway.clientserver.messages.GetTemplateListResponse;
import com.brinovex.freeway.clientserver.messages.GetTemplateRequest;
import com.brinovex.freeway.clientserver.messages.GetTemplateResponse;
import com.brinovex.freeway.clientserver.messages.GetVariablesRequest;
import com.brinovex.freeway.clientserver.messages.GetVariablesResponse;
import com.brinovex.freeway.clientserver.messages.GridChangeRequest;
import com.brinovex.freeway.clientserver.messages.JarDownloadRequest;
import com.brinovex.freeway.clientserver.messages.JobStatusChange;
import com.brinovex.freeway.clientserver.messages.ListenRequest;
import com.brinovex.freeway.clientserver.messages.LoadJobRequestPart;
import com.brinovex.freeway.clientserver.messages.LoadJobResponse;
import com.brinovex.freeway.clientserver.messages.LoadSettingsRequest;
import com.brinovex.freeway.clientserver.messages.LoadSettingsResponse;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.clientserver.messages.NewInstanceRequest;
import com.brinovex.freeway.clientserver.messages.ProbeSnapshotRequest;
import com.brinovex.freeway.clientserver.messages.ProbeSnapshotResponse;
import com.brinovex.freeway.clientserver.messages.RegisterWidgetRequest;
import com.brinovex.freeway.clientserver.messages.RegisterWidgetResponse;
import com.brinovex.freeway.clientserver.messages.RemoveJobJarRequest;
import com.brinovex.freeway.clientserver.messages.SaveSettingsRequest;
import com.brinovex.freeway.clientserver.messages.SendSignalRequest;
import com.brinovex.freeway.clientserver.messages.SetSecurityGroupsRequest;
import com.brinovex.freeway.clientserver.messages.SetVariablesRequest;
import com.brinovex.freeway.clientserver.messages.StartJobRequest;
import com.brinovex.freeway.clientserver.messages.StopJobRequest;
import com.brinovex.freeway.clientserver.messages.SwitchModeRequest;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.container.JobStatus;
import com.brinovex.freeway.container.ProbeDefinition;
import com.brinovex.freeway.container.VariableSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Each request that a client sends reaches the public handleMessage overload for its class (the
 * most specific one); a request is answered with reply, and news for every client goes out with
 * the server's push or broadcast. A request that names a server is for this one only when it names
 * it (its machine name). A new client gets the users and groups at once.
 */
public class ClientHandler {
	private final FreewayServer server;
	private final JobHost host;
	private final Connection connection;

	ClientHandler(FreewayServer server, Connection connection) {
		this.server = server;
		this.host = server.getHost();
		this.connection = connection;
		reply(host.profiles().usersAndGroups());
	}

	/**
	 * Sends the message to this client only.
	 */
	private void reply(Message m) {
		connection.send(m);
	}

	private boolean isHere(String server) {
		return host.getMachine().equals(server);
	}

	/**
	 * The job named by a request for this server; null, and a line printed, when there is none.
	 */
	private HostedJob job(String server, String jobId) {
		if (!isHere(server))
			return null;
		HostedJob job = host.getJob(jobId);
		if (job == null)
			System.out.println("no job " + jobId + " for " + connection);
		return job;
	}

	/**
	 * Stops the job and waits a few seconds for it to end. The job tells the clients of its
	 * changes of status itself.
	 */
	private static void stop(HostedJob job, String reason) {
		job.stop(reason, false);
		try {
			job.awaitEnd(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private GetJobsResponse jobs() {
		ArrayList<JobSetupInstance> setups = new ArrayList<JobSetupInstance>();
		ArrayList<JobStatus> statuses = new ArrayList<JobStatus>();
		for (String jobId : host.getAllJobs()) {
			HostedJob job = host.getJob(jobId);
			if (job != null) {
				setups.add(host.getSetup(job));
				statuses.add(job.getStatus());
			}
		}
		return new GetJobsResponse(setups, statuses);
	}

	private GetJobTypesResponse jobTypes() {
		return new GetJobTypesResponse(new ArrayList<JobSetup>(host.getTypes()));
	}

	public void handleMessage(GetJobsRequest m) {
		reply(jobs());
	}

	public void handleMessage(GetJobTypesRequest m) {
		reply(jobTypes());
	}

	public void handleMessage(GetJarListRequest m) {
		reply(host.uploads().jarList());
	}

	/**
	 * The stand-in knows no other server.
	 */
	public void handleMessage(GetServerListRequest m) {
		reply(new GetServerListResponse(new String[] {host.getMachine()}));
	}

	public void handleMessage(StartJobRequest m) {
		HostedJob job = job(m.server, m.jobId);
		if (job != null)
			job.start();
	}

	public void handleMessage(StopJobRequest m) {
		HostedJob job = job(m.server, m.jobId);
		if (job != null)
			job.stop("stopped by " + host.profiles().getOwner(), false);
	}

	/**
	 * Stops and removes the instance; clients drop it on a status REMOVED, and get the list
	 * without it.
	 */
	public void handleMessage(DeleteInstanceRequest m) {
		HostedJob job = job(m.server, m.jobId);
		if (job == null)
			return;
		stop(job, "removed");
		host.removeInstance(m.jobId);
		JobStatus status = job.getStatus();
		status.system = IJob.SystemStatus.REMOVED;
		server.broadcast(new JobStatusChange(status));
		server.broadcast(jobs());
	}

	/**
	 * Creates the next instance of the job type, named by its job name, with the values of
	 * cloneFrom when it names an instance; every client gets the list that holds it.
	 */
	public void handleMessage(NewInstanceRequest m) {
		if (!isHere(m.server))
			return;
		HostedJob from = m.cloneFrom == null ? null : host.getJob(m.cloneFrom);
		JobSetup type = from != null ? host.getSetup(from) : host.getType(m.jobName);
		if (type == null) {
			System.out.println("no job type " + m.jobName + " for " + connection);
			return;
		}
		HostedJob job = host.addNextInstance(type.getJobName());
		if (from != null)
			for (String name : from.getAllVariables())
				job.setVariable(name, from.getVariable(name));
		server.broadcast(jobs());
	}

	public void handleMessage(GetVariablesRequest m) {
		HostedJob job = job(m.server, m.jobId);
		if (job != null)
			reply(new GetVariablesResponse(m.jobId, new VariableSet(host.getSetup(job).vars)));
	}

	/**
	 * Sets the values; a running job is restarted when a changed variable was declared to restart
	 * it, otherwise the values take effect at its next start.
	 */
	public void handleMessage(SetVariablesRequest m) {
		HostedJob job = job(m.server, m.jobId);
		if (job == null)
			return;
		for (Map.Entry<String, String> e : m.values.entrySet())
			job.setVariable(e.getKey(), e.getValue());
		if (job.isJobRunning() && !Collections.disjoint(m.values.keySet(), host.getSetup(job).restartOnChange)) {
			stop(job, "restarting with new values");
			job.start();
		}
	}

	/**
	 * A file's parts: after the last one the client gets the result, and every client the jars
	 * and job types.
	 */
	public void handleMessage(LoadJobRequestPart m) {
		LoadJobResponse response = host.uploads().receive(host, m.fileName, m.part, m.last);
		if (response == null)
			return;
		reply(response);
		server.broadcast(host.uploads().jarList());
		server.broadcast(jobTypes());
	}

	/**
	 * Removes an uploaded jar or a dashboard template.
	 */
	public void handleMessage(RemoveJobJarRequest m) {
		if (!host.uploads().remove(host, m.name)) {
			System.out.println("no jar or template " + m.name + " to remove for " + connection);
			return;
		}
		server.broadcast(host.uploads().jarList());
		server.broadcast(jobTypes());
	}

	public void handleMessage(JarDownloadRequest m) throws IOException {
		GetJarDownloadResponse response = host.uploads().download(m.name);
		if (response == null)
			System.out.println("no jar " + m.name + " to download for " + connection);
		else
			reply(response);
	}

	public void handleMessage(GetTemplateListRequest m) {
		reply(new GetTemplateListResponse(host.uploads().templateNames()));
	}

	public void handleMessage(GetTemplateRequest m) {
		reply(new GetTemplateResponse(m.name, host.uploads().template(m.name)));
	}

	public void handleMessage(SaveSettingsRequest m) {
		host.profiles().saveSettings(m.name, m.data);
	}

	public void handleMessage(GetSettingsListRequest m) {
		reply(new GetSettingsListResponse(host.profiles().settingsNames()));
	}

	public void handleMessage(LoadSettingsRequest m) {
		reply(new LoadSettingsResponse(m.name, host.profiles().loadSettings(m.name)));
	}

	public void handleMessage(SetSecurityGroupsRequest m) {
		host.profiles().setGroups(m.groups);
		server.broadcast(host.profiles().usersAndGroups());
	}

	public void handleMessage(SwitchModeRequest m) {
		if (isHere(m.server))
			host.getPlayback().switchMode(m.mode, m.speed, m.fileName, m.latency);
	}

	/**
	 * The probes that the jobs' setups declare, with their values.
	 */
	public void handleMessage(ProbeSnapshotRequest m) {
		List<ProbeDefinition> probes = new ArrayList<ProbeDefinition>();
		List<Object> values = new ArrayList<Object>();
		for (String jobId : host.getAllJobs()) {
			HostedJob job = host.getJob(jobId);
			if (job == null)
				continue;
			for (ProbeDefinition declared : host.getSetup(job).probes) {
				Probe probe = (Probe) job.getProbe(declared.qualifiedName);
				probes.add(probe.definition);
				values.add(probe.get());
			}
		}
		reply(new ProbeSnapshotResponse(probes, values));
	}

	/**
	 * Sets the cells, a number typed as text becoming a Double, and tells the jobs subscribed to
	 * signals with a GridChangeSignal.
	 */
	public void handleMessage(GridChangeRequest m) {
		Grid grid = host.getGrid(m.grid);
		if (grid == null) {
			System.out.println("no grid " + m.grid + " for " + connection);
			return;
		}
		List<GridChangeSignal.Change> changes = new ArrayList<GridChangeSignal.Change>();
		for (Map.Entry<String, Collection<GridChangeRequest.Change>> row : m.changes.entrySet())
			for (GridChangeRequest.Change c : row.getValue()) {
				GridChangeSignal.Change change = new GridChangeSignal.Change();
				change.row = row.getKey();
				change.column = c.column;
				change.value = cell(c.value);
				try {
					grid.setObject(change.row, change.column, change.value);
					changes.add(change);
				} catch (IllegalArgumentException e) {
					System.out.println(e.getMessage() + ", for " + connection);
				}
			}
		GridChangeSignal signal = new GridChangeSignal(m.grid, changes);
		signal.sender = host.profiles().getOwner();
		host.signal(signal);
	}

	private static Object cell(Object value) {
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value instanceof String)
			try {
				return Double.valueOf(((String) value).trim());
			} catch (NumberFormatException e) {
				// text
			}
		return value;
	}

	/**
	 * Gives the signal to the jobs subscribed to signals, or to the one it names, as sent by
	 * the user.
	 */
	public void handleMessage(SendSignalRequest m) {
		m.signal.sender = host.profiles().getOwner();
		host.signal(m.signal);
	}

	/**
	 * The widget licence check: this server grants no licence.
	 */
	public void handleMessage(RegisterWidgetRequest m) {
		reply(new RegisterWidgetResponse(false));
	}

	/**
	 * A client that starts to listen gets what the topic holds so far.
	 */
	public void handleMessage(ListenRequest m) {
		connection.listen(m.topic, m.listen);
		if (m.listen)
			host.snapshotFor(m.topic, connection);
	}

	/**
	 * A request that this stand-in does not answer.
	 */
	public void handleMessage(Message m) {
		System.out.println("no answer for " + m.getClass().getSimpleName() + " from " + connection);
	}
}
