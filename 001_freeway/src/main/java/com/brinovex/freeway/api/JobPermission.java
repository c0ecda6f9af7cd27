package com.brinovex.freeway.api;

/**
 * ORDER_SEND, QUOTE_START, QUOTE_MANUAL and JOB_START each imply one matching cancel or stop
 * permission.
 */
public enum JobPermission
{
	ORDER_CANCEL,
	ORDER_SEND(ORDER_CANCEL),
	QUOTE_CANCEL,
	QUOTE_START(QUOTE_CANCEL),
	QUOTE_MANUAL(QUOTE_CANCEL),
	QUOTE_RFQ,
	QUOTE_SETTINGS_CHANGE,
	AUCTIONS,
	JOB_STOP,
	JOB_START(JOB_STOP),
	PLAYBACK_SERVICE,
	NETWORK_ACCESS,
	FILE_ACCESS,
	DB_ACCESS,
	SEND_SIGNALS,
	MANUAL_TRADES;

	/**
	 * Permissions implied by this permission.  If you have this permission, you also have the listed permissions.
	 */
	private final JobPermission[] implied;

	private JobPermission(JobPermission[] implied)
	{
		this.implied = implied;
	}

	private JobPermission(JobPermission implied)
	{
		this.implied = new JobPermission[] { implied };
	}

	private JobPermission()
	{
		this.implied = null;
	}

	/**
	 * Returns null, not an empty array, for permissions that imply nothing.
	 */
	public JobPermission[] implies()
	{
		return implied;
	}
}
