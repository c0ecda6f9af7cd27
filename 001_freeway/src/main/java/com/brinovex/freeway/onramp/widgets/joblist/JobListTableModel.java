/*
 * Maps each JobListEntry row to fifteen table columns, reading every value from the entry's status
 * except the description, which comes from its setup.
 */
package com.brinovex.freeway.onramp.widgets.joblist;

import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobStatus;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.ui.ObjectTModel;

@SuppressWarnings("serial")
public class JobListTableModel extends ObjectTModel<JobListEntry> {

	/**
	 * Column index constants; each must match its header's position in the array passed to the
	 * constructor.
	 */
	public static final int SERVER = 0;

	public static final int ID = 1;

	public static final int DESCRIPTION = 2;

	public static final int SYSTEM_STATUS = 3;

	public static final int USER_STATUS = 4;

	public static final int MQ_SIZE = 5;

	public static final int MSG_COUNT = 6;

	public static final int RESPONSE_TIME_AVG = 7;

	public static final int RESPONSE_TIME_99 = 8;

	public static final int PROCESS_TIME_AVG = 9;

	public static final int PROCESS_TIME_99 = 10;

	public static final int TIMER_LAG_AVG = 11;

	public static final int CPU_TIME = 12;

	public static final int RUNS = 13;

	public static final int MESSAGE = 14;

	public JobListTableModel() {
		super(new ObjectLModel<JobListEntry>(), new String[]{"Server", "Job",
				"Description", "System Status", "User Status", "MQ Size", "# Msgs",
				"Avg RTime", "99% RTime", "Avg PTime", "99% PTime", "Avg Timer Lag",
				"CPU %", "Runs", "Status Message"
		});
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			// Count columns report Integer so a Swing table sorts and aligns them as numbers; all
			// others use the parent's class.
			case MSG_COUNT:
			case MQ_SIZE:
				return Integer.class;
			default:
				return super.getColumnClass(columnIndex);
		}
	}

	@Override
	public Object getColumnValue(final JobListEntry entry, final int columnIndex) {
		final JobStatus status = entry.status;
		final JobSetup setup = entry.setup;
		
		switch (columnIndex) {
			case SERVER:
				return status.server;
			case ID:
				return status.jobid;
			case DESCRIPTION:
				return setup.getDescription();
			case SYSTEM_STATUS:
				return status.system;
			case USER_STATUS:
				return status.user;
			case RUNS:
				return status.runs;
			case MSG_COUNT:
				return status.process.count;
			// Timing figures arrive in microseconds and are shown in milliseconds.
			case RESPONSE_TIME_AVG:
				return toMS(status.response.avg);
			case RESPONSE_TIME_99:
				return toMS(status.response.percent99);
			case PROCESS_TIME_AVG:
				return toMS(status.process.avg);
			case PROCESS_TIME_99:
				return toMS(status.process.percent99);
			case TIMER_LAG_AVG:
				return toMS(status.timer.avg);
			case CPU_TIME:
				return status.cpuTime;
			case MQ_SIZE:
				return status.mqSize;
			case MESSAGE:
				return status.message;
			// Any index outside the fifteen columns yields null.
			default:
				return null;

		}
	}

	/**
	 * Converts microseconds to fractional milliseconds, so 1500 becomes 1.5.
	 */
	private static double toMS(long micros) {
		return micros / 1000d;
	}

	/**
	 * Columns for a reduced view: identity, description, both statuses and the message, without
	 * the metrics.
	 */
	public static final int[] SUMMARY_COLUMNS = {SERVER, ID, DESCRIPTION, SYSTEM_STATUS, USER_STATUS, MESSAGE};

}
