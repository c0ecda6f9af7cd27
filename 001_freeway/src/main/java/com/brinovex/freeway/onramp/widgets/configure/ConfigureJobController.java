/*
 * Loads one job's variables from a server and opens the configuration dialog once they arrive.
 * start subscribes to client messages and requests the variables; replies and status changes for
 * this job and server are passed to the Swing event thread. The first reply fills the model and
 * builds the dialog, later replies only go to model.latest, and sendChangesToServer sends the
 * values that differ from model.initial. stop unsubscribes and clears model.loaded.
 */
package com.brinovex.freeway.onramp.widgets.configure;

import com.brinovex.freeway.clientserver.messages.GetJobsRequest;
import com.brinovex.freeway.clientserver.messages.GetVariablesRequest;
import com.brinovex.freeway.clientserver.messages.GetVariablesResponse;
import com.brinovex.freeway.clientserver.messages.JobStatusChange;
import com.brinovex.freeway.clientserver.messages.SetVariablesRequest;
import com.brinovex.freeway.container.Variable;
import com.brinovex.freeway.container.VariableSet;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class ConfigureJobController {
	private final static ClientController onRampController = ClientController
			.getController();
	private boolean stopped = false;
	private ConfigureJobDialog dialog;

	public final ConfigureJobModel model;

	private boolean simpleMode;

	/**
	 * Messages for other jobs or servers are ignored; matching ones are moved onto the event
	 * thread with invokeLater, so these handlers touch the model and dialog from there.
	 */
	IOnRampSubscriber subscriber = new OnRampSubscriberAdapter() {
		public void handleMessage(final GetVariablesResponse message) {
			if (model.jobId.equals(message.jobId)
					&& model.server.equals(message.machine)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						handleVariableResponse(message.set);
					}
				});
			}
		};

		public void handleMessage(final JobStatusChange message) {
			if (message.status.jobid.equals(model.jobId)
					&& message.machine.equals(model.server)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// dialog stays null until the first variable response, so status changes
						// arriving before it are dropped.
						if (dialog != null)
							dialog.updateJobStatus();
					}
				});
			}
		};

	};

	public ConfigureJobController(String server, String jobId, boolean simpleMode) {
		// The job type is looked up once, here, in the job list model using the same server and
		// job id.
		model = new ConfigureJobModel(server, jobId, JobListController.getSingleton().getModel().getJobType(server,jobId));
		this.simpleMode = simpleMode;
	}

	public boolean isSimpleMode() {
		return simpleMode;
	}

	public void setSimpleMode(boolean simpleMode) {
		this.simpleMode = simpleMode;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void showView() {
		if (dialog != null)
			dialog.setVisible(true);
	}

	public void start() {
		// Subscribing before sending the request ensures the subscriber is registered by the time
		// the response can arrive.
		onRampController.subscribe(subscriber);
		onRampController.sendToServer(new GetVariablesRequest(model.server,
				model.jobId));
	}

	public void stop() {
		// With loaded reset, a response handled after another start is treated as a first response
		// again and builds a new dialog.
		stopped = true;
		onRampController.unsubscribe(subscriber);
		model.loaded = false;
	}

	private void handleVariableResponse(VariableSet set) {
		synchronized (model) {
			// Only the first response since loaded was last false fills the model and opens the
			// dialog.
			if (!model.loaded) {
				// replace known variables with the server's versions
				for (Variable v : set)
					if (model.vars.contains(v)) {
						// Removing and re-adding puts the server's instance in place of the one
						// held, which also moves it to the end of vars; server variables that
						// contains does not find in vars are not added.
						model.vars.removeElement(v);
						model.vars.addElement(v);
					}

				model.initial = new VariableSet(set);
				model.loaded = true;
				dialog = new ConfigureJobDialog(this);
				// A job with no known type gets a dialog disposed before it was displayable: it is
				// not shown, and no windowClosed will stop this controller.
				if (dialog.isDisplayable())
					dialog.setVisible(true);
				else
					stop();
			} else {
				// Later responses leave vars and initial untouched and are only kept in latest.
				model.latest = set;
			}
		}
	}

	public void sendChangesToServer() {
		// Only variables whose value differs from initial are collected, and initial is updated as
		// they are, so a second call with no edits sends an empty map. For example, initial qty=10
		// and an edited qty=12 give updates {qty=12}, after which initial holds 12.
		Map<String, String> updates = new HashMap<String, String>();
		for (Variable v : model.vars)
			if (!v.value.equals(model.initial.get(v.name))) {
				updates.put(v.name, v.value);
				model.initial.set(v.name, v.value);
			}

		// The request is sent even when updates is empty.
		onRampController.sendToServer(new SetVariablesRequest(model.server,
				model.jobId, updates));
		
		// request latest job data to update job table
		onRampController.sendToServer(new GetJobsRequest());
	}

}
