/*
 * Holds the client-side job state fed in by the controller's handlers: table rows, job types and
 * descriptions, jar and pending-bundle names, server names and the last system status per job.
 * replaceJobs() swaps one machine's rows for a new snapshot and updateJob(JobStatus) refreshes one
 * row, both through the private updateJob(entry), which records the status, changes the row and
 * opens configure dialogs for jobs marked by markAsAutoConfigure(). In mini mode system jobs and
 * types are filtered out.
 */
package com.brinovex.freeway.onramp.widgets.joblist;

import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.clientserver.messages.GetJarListResponse;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.container.JobStatus;
import com.brinovex.freeway.jobstore.JobDescriptionEntry;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.ui.ObjectLModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JobListModel {

	public final JobListTableModel jobListTableModel = new JobListTableModel();

	private final List<JobSetup> jobTypes = new ArrayList<JobSetup>();

	private final ObjectLModel<JobDescriptionEntry> jobDescriptions = new ObjectLModel<JobDescriptionEntry>();

	private final ObjectLModel<String> jars = new ObjectLModel<String>();

	private final ObjectLModel<String> pendingBundles = new ObjectLModel<String>();

	private final List<JobSetupInstance> jobs = new ArrayList<JobSetupInstance>();

	/**
	 * Job names waiting for their first row; each name is consumed by the first matching entry.
	 */
	private final Set<String> jobsToAutoConfigure = new HashSet<String>();

	/**
	 * Two fixed entries, "All" and a separator, always come first; real server names follow from
	 * index 2.
	 */
	public ObjectLModel<String> servers = new ObjectLModel<String>();

	public final boolean mini = OnRampController.getController().isMini();

	/**
	 * Last system status per "server!jobid", kept after a job is removed so later lookups report
	 * REMOVED.
	 */
	private final Map<String, IJob.SystemStatus> lastSystemStatus = new ConcurrentHashMap<String, IJob.SystemStatus>();

	private volatile String defaultServer;

	public JobListModel() {
		servers.addElement("All");
		servers.addElement("{separator}");
	}

	/**
	 * setups and statuses are parallel lists: same length, same order. In mini mode system jobs
	 * are removed from both in step, which changes the caller's lists. Table rows not in the new
	 * snapshot of this machine are dropped afterwards.
	 */
	void replaceJobs(final String machine, final List<JobSetupInstance> setups, List<JobStatus> statuses) {

		// remove system jobs if mini
		Iterator<JobSetupInstance> setupIterator = setups.iterator();
		Iterator<JobStatus> statusIterator = statuses.iterator();

		// Both iterators advance in lockstep so a removal keeps the lists parallel; statuses must
		// be at least as long as setups.
		while (setupIterator.hasNext()) {
			JobSetupInstance si = setupIterator.next();
			statusIterator.next();
			if (mini && si.isSystem()) {
				setupIterator.remove();
				statusIterator.remove();
			}
		}


		final List<JobListEntry> entries = new ArrayList<JobListEntry>(setups.size());
		for (int i = 0; i < setups.size(); i++) {
			entries.add(new JobListEntry(statuses.get(i), setups.get(i)));
		}
		// Only this machine's instances are replaced; other machines' instances in jobs stay.
		for (Iterator<JobSetupInstance> i = jobs.iterator(); i.hasNext(); ) {
			final JobSetupInstance s = i.next();
			if (s.getServer().equals(machine))
				i.remove();
		}
		jobs.addAll(setups);
		for (final JobListEntry entry : entries)
			updateJob(entry);
		// Stale rows are collected first and removed afterwards, because the table is being
		// iterated.
		final Collection<JobListEntry> toRemove = new LinkedList<JobListEntry>();
		for (final JobListEntry entry : jobListTableModel) {
			if (entry.status.server.equals(machine) && !entries.contains(entry))
				toRemove.add(entry);
		}
		for (JobListEntry entry : toRemove) {
			jobListTableModel.removeObject(entry);
		}
	}

	/**
	 * A new REMOVED entry is ignored; an existing row is deleted on REMOVED and replaced
	 * otherwise; a newly added row consumes its job name's auto-configure mark and opens the
	 * configure dialog.
	 */
	private void updateJob(final JobListEntry entry) {
		final int index = jobListTableModel.indexOf(entry);
		lastSystemStatus.put(entry.status.server + "!" + entry.status.jobid, entry.status.system);
		if (index >= 0) {
			if (entry.status.system == IJob.SystemStatus.REMOVED)
				jobListTableModel.removeObjectAt(index);
			else
				jobListTableModel.setObjectAt(index, entry);
		} else {
			if (entry.status.system == IJob.SystemStatus.REMOVED)
				return;
			jobListTableModel.addObject(entry);
			if (jobsToAutoConfigure.remove(entry.setup.getJobName())) {
				JobListController.getSingleton().newConfigureJobDialog(entry.setup.getServer(), entry.status.jobid);
			}
		}
	}

	/**
	 * Only a job that already has a row is updated, keeping its setup; a status for an unknown job
	 * is dropped, having no setup to pair with.
	 */
	void updateJob(final JobStatus status) {
		for (int i = 0; i < jobListTableModel.getRowCount(); i++) {
			final JobListEntry e = jobListTableModel.getObjectAt(i);
			if (e.status.equals(status)) {
				updateJob(new JobListEntry(status, e.setup));
				break;
			}
		}
	}


	/**
	 * An unqualified id gets the default server as prefix, so "Feed.1" becomes "srvA!Feed.1"; the
	 * result is null for a job never seen.
	 */
	public IJob.SystemStatus getSystemStatus(String jobId) {
		if (!jobId.contains("!")) {
			jobId = getServer() + "!" + jobId;
		}
		return lastSystemStatus.get(jobId);

	}

	/**
	 * Changes the caller's list: system types are removed in mini mode, the rest are sorted, and
	 * descriptions are rebuilt in that order.
	 */
	void updateJobTypes(final List<JobSetup> setups) {
		for (Iterator<JobSetup> i = setups.iterator(); i.hasNext(); ) {
			final JobSetup s = i.next();
			if (mini && s.isSystem())
				i.remove();
		}

		Collections.sort(setups);
		jobTypes.clear();
		jobTypes.addAll(setups);
		jobDescriptions.removeAllElements();
		for (JobSetup setup : setups)
			jobDescriptions.addElement(new JobDescriptionEntry(setup.getJobName(), setup.getDescription(), setup.getVersion()));
		ObjectLModel<JobListEntry> m = jobListTableModel.getModel();
		for (JobSetup s : setups) {
			for (int j = 0; j < m.getSize(); j++) {
				final JobListEntry le = m.getElementAt(j);
				if (le.setup.equals(s)) {
					m.setElementAt(le, j);
				}
			}
		}
	}

	public ObjectLModel<String> getJars() {
		return jars;
	}

	public ObjectLModel<String> getPendingBundles() {
		return pendingBundles;
	}

	public ObjectLModel<JobDescriptionEntry> getJobDescriptions() {
		return jobDescriptions;
	}

	/**
	 * Matches by job-name prefix and ignores the server: type "Feed" matches id "Feed.2"; the
	 * first match in sorted order wins, a copy is returned, and null means none matched.
	 */
	public JobSetup getJobType(String server, String jobId) {
		for (JobSetup setup : jobTypes) {
			String prefix = setup.getJobName() + ".";
			if (jobId.startsWith(prefix))
				return new JobSetup(setup);
		}
		return null;
	}

	/**
	 * Names are only added, never removed; the default server is the first real name, or null
	 * while there is none.
	 */
	void updateServers(String[] newServers) {
		for (final String server : newServers) {
			if (!servers.contains(server)) {
				servers.addElement(server);
			}
		}
		// the first real server follows the "All" entry and the separator
		defaultServer = servers.getSize() > 2 ? servers.elementAt(2) : null;

	}

	public void markAsAutoConfigure(final String jobName) {
		jobsToAutoConfigure.add(jobName);
	}

	/**
	 * Ids of all instances across all machines, sorted.
	 */
	public String[] getJobInstances() {
		final String[] list = new String[jobs.size()];
		for (int i = 0; i < jobs.size(); i++) {
			list[i] = jobs.get(i).getJobID();
		}
		Arrays.sort(list);
		return list;
	}

	/**
	 * Jars that are part of a bundle are left out, and the rest are sorted by name.
	 */
	public void updateJars(final List<GetJarListResponse.Entry> _jars) {
		final List<String> copy = new LinkedList<String>();
		for (final GetJarListResponse.Entry e : _jars) {
			if (e.inBundle)
				continue;
			copy.add(e.name);
		}
		Collections.sort(copy);
		jars.removeAllElements();
		jars.addAll(copy);

	}

	public String getServer() {
		return defaultServer;
	}

	/**
	 * Unlike jars, bundle names keep the reply's order and are not filtered.
	 */
	public void updatePendingBundles(List<GetJarListResponse.Entry> pendingBundles) {
		final List<String> names = new LinkedList<String>();
		for (final GetJarListResponse.Entry e : pendingBundles) {
			names.add(e.name);
		}
		this.pendingBundles.removeAllElements();
		this.pendingBundles.addAll(names);
	}

}
