/*
 * Checks that JobListModel.replaceJobs changes only the rows of the named server. After g1 answers
 * with two jobs and h1 with one, a second g1 answer holding only Example.2 drops g1's Example.1
 * and keeps h1's row. Rows are read in table order as "server!jobid".
 */
package com.brinovex.freeway.onramp.widgets.joblist;

import static org.junit.Assert.*;

import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.container.JobStatus;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The job list of two servers: one server's answer changes only that server's rows.
 */
public class JobListModelTest {
	@BeforeClass
	public static void client() {
		// Makes sure the recording client exists before the test builds a model.
		RecordingOnRampController.get();
	}

	/**
	 * One setup and one status per job id, all of one "Example" type on the given server, as that
	 * server's answer.
	 */
	private static void answer(JobListModel model, String server, String... jobIds) {
		JobSetup type = new JobSetup(server, "Example", "example.ExampleJob");
		List<JobSetupInstance> setups = new ArrayList<JobSetupInstance>();
		List<JobStatus> statuses = new ArrayList<JobStatus>();
		for (String jobId : jobIds) {
			setups.add(new JobSetupInstance(type, jobId));
			statuses.add(new JobStatus(server, jobId));
		}
		model.replaceJobs(server, setups, statuses);
	}

	private static List<String> rows(JobListModel model) {
		List<String> rows = new ArrayList<String>();
		for (JobListEntry entry : model.jobListTableModel)
			rows.add(entry.status.server + "!" + entry.status.jobid);
		return rows;
	}

	@Test
	public void oneServersAnswerKeepsTheOtherServersRows() {
		JobListModel model = new JobListModel();
		answer(model, "g1", "Example.1", "Example.2");
		answer(model, "h1", "Example.1");
		// Example.1 appears on both servers and gives two rows, told apart by server.
		assertEquals(Arrays.asList("g1!Example.1", "g1!Example.2", "h1!Example.1"), rows(model));
		answer(model, "g1", "Example.2");
		// The g1 row is gone, yet h1's row stays after g1's, showing the order is kept.
		assertEquals(Arrays.asList("g1!Example.2", "h1!Example.1"), rows(model));
	}
}
