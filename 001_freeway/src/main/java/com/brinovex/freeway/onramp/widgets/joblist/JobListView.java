/*
 * Callbacks through which the controller drives the job list window.
 */
package com.brinovex.freeway.onramp.widgets.joblist;

public interface JobListView {

	void onInitialLoad();

	void setLogonStatus(boolean loggedOn);

	void setConnectionStatus(boolean serverAvailable);

	void start();

}
