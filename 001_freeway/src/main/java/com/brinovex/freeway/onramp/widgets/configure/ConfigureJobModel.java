package com.brinovex.freeway.onramp.widgets.configure;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.Variable;
import com.brinovex.freeway.container.VariableSet;
import com.brinovex.freeway.onramp.ui.ObjectLModel;

/**
 * Provides a model for editing variables of a job. 
 */
public class ConfigureJobModel {
	// references to the job
	final String server;
	final String jobId;
	final String jobName;
	
	// describes the job configuration variables
	public final ObjectLModel<Variable> vars = new ObjectLModel<Variable>();

	public final JobSetup setup;

	// the initial values of all the job variables and the latest one's
	public VariableSet initial = new VariableSet();
	public VariableSet latest = new VariableSet();
	
	// set to true after the initial values have been loaded.
	public volatile boolean loaded;

	public ConfigureJobModel(String server, String jobId, JobSetup jobSetup) {
		this.server = server;
		this.jobId = jobId;
		this.jobName = StringUtils.stripTrail(jobId, ".");
		this.setup = jobSetup;
		// A null setup or null variable list leaves vars empty instead of failing.
		if(jobSetup != null && jobSetup.vars != null) {
			vars.addAll(jobSetup.vars);
		}
	}

}
