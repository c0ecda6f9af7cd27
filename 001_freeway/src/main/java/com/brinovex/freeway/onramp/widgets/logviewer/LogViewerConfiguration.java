package com.brinovex.freeway.onramp.widgets.logviewer;

import java.io.Serializable;

/**
 * The filter of one Log view, kept in Settings.logViewers so that the view comes back after a
 * restart. persistenceId names the view in the docking layout. Equality is identity: the fields
 * change while the configuration is held in a set.
 */
public class LogViewerConfiguration implements Serializable {

	private static final long serialVersionUID = "LogViewerConfiguration".hashCode();

	/** The id of the first Log view, which cannot be closed. */
	static final String DEFAULT_ID = "LogViewer";

	final String persistenceId;
	/** "All", "Freeway", a job id or a job name; null shows all. */
	String jobId;
	String searchText;
	boolean allEvents = true;
	boolean errorEvents;
	boolean orderEvents;
	boolean tradeEvents;

	LogViewerConfiguration(String persistenceId) {
		this.persistenceId = persistenceId;
	}

	public boolean isDefault() {
		return DEFAULT_ID.equals(persistenceId);
	}
}
