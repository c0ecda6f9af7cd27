/*
 * Declares queries for jobs by name, running jobs, servers, and a job's variables held as name,
 * type and value strings.
 */
package com.brinovex.freeway.onramp.api.services;

import java.util.Collection;
import java.util.Set;

public interface IJobService {
	
	boolean isJobRunning(String name);
	
	Set<String> getAllJobs();
	Set<String> getRunningJobs();
	String[] getServers();
	
	public class Variable {
		public String name;
		public String type;
		public String value;
	}
	
	Collection<Variable> getVariables(String name);
}
