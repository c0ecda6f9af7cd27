/*
 * Drives the Jobs view's Clone button against the recording client. The view is started on the
 * Swing thread, a job list with one instance is published, the row is selected and Clone is
 * clicked. The test then reads the NewInstanceRequest that was sent and publishes a list with the
 * new instance added. It expects a GetVariablesRequest for that new instance, which it takes as
 * the configure dialog opening.
 */
package com.brinovex.freeway.onramp.widgets.joblist;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.clientserver.messages.GetJobsRequest;
import com.brinovex.freeway.clientserver.messages.GetJobsResponse;
import com.brinovex.freeway.clientserver.messages.GetVariablesRequest;
import com.brinovex.freeway.clientserver.messages.NewInstanceRequest;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.container.JobStatus;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Clone in the Jobs view: the server makes the next instance with the copied values, and its
 * configure dialog opens.
 */
public class CloneJobTest {
	/**
	 * The machine value a new GetJobsRequest carries, so the published jobs name the same server
	 * as the client's requests.
	 */
	private static final String SERVER = new GetJobsRequest().machine;
	private static final JobSetup TYPE = new JobSetup(SERVER, "Example", "com.brinovex.freeway.example.ExampleJob");

	/**
	 * One setup and one status per id, all of type TYPE on SERVER, as a server's full answer.
	 */
	private static GetJobsResponse jobs(String... jobIds) {
		List<JobSetupInstance> setups = new ArrayList<JobSetupInstance>();
		List<JobStatus> statuses = new ArrayList<JobStatus>();
		for (String jobId : jobIds) {
			setups.add(new JobSetupInstance(TYPE, jobId));
			statuses.add(new JobStatus(SERVER, jobId));
		}
		return new GetJobsResponse(setups, statuses);
	}

	@Test
	public void cloneOpensTheNewInstancesConfigureDialog() throws Exception {
		RecordingOnRampController client = RecordingOnRampController.get();
		onSwing(new Runnable() {
			public void run() {
				LayoutController.init();
				JobListController.getSingleton().start();
			}
		});
		client.publish(jobs("Example.1"));
		onSwing(new Runnable() {
			public void run() {
				Container root = LayoutController.getMainFrame().getContentPane();
				// Selects the only row, so Clone has a job to copy.
				find(root, JTable.class).get(0).setRowSelectionInterval(0, 0);
				// Clicks every button labelled Clone in the frame.
				for (JButton button : find(root, JButton.class))
					if ("Clone".equals(button.getText()))
						button.doClick();
			}
		});
		NewInstanceRequest clone = client.lastSent(NewInstanceRequest.class);
		assertEquals("Example", clone.jobName);
		assertEquals("Example.1", clone.cloneFrom);

		client.publish(jobs("Example.1", "Example.2"));
		// Lets the view handle the new list before the last request is read.
		flushSwing();
		// Example.2 is the instance missing from the first list, so the variables request must be
		// for it.
		assertEquals("Example.2", client.lastSent(GetVariablesRequest.class).jobId);
	}
}
