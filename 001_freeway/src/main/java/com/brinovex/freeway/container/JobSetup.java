package com.brinovex.freeway.container;

import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.JobPermission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A job type as a server offers it: the job's name and class, its description and the variables
 * and probes that its install declared. The server adds the system variables that every job has
 * (description, autostart, group). Types are equal when they have the same server and job name,
 * so an instance equals its type.
 */
public class JobSetup implements IJobSetup, Serializable, Comparable<JobSetup> {
	public static final String DESCRIPTION = "description";
	/**
	 * "true" starts the instance when its server starts.
	 */
	public static final String AUTOSTART = "autostart";
	/**
	 * The heading the job list shows the instance under.
	 */
	public static final String GROUP = "group";

	private static final List<String> SYSTEM_VARIABLES = Arrays.asList(DESCRIPTION, AUTOSTART, GROUP);
	private static final List<String> SIMPLE_MODE_VARIABLES = Arrays.asList(DESCRIPTION, AUTOSTART);

	private final String server;
	private final String jobName;
	private final String classname;
	private String description;
	private String version;
	private boolean system;
	/**
	 * Null when the job declares none.
	 */
	public Collection<JobPermission> permissions;
	public final List<Variable> vars = new ArrayList<Variable>();
	/**
	 * Declared by plain name; the server qualifies them with the instance's id.
	 */
	public final List<ProbeDefinition> probes = new ArrayList<ProbeDefinition>();
	/**
	 * The variables whose change restarts a running instance.
	 */
	public final Set<String> restartOnChange = new HashSet<String>();

	public JobSetup(String server, String jobName, String classname) {
		this.server = server;
		this.jobName = jobName;
		this.classname = classname;
	}

	/**
	 * A copy whose variables are copies too, so editing its values leaves the original as it was.
	 */
	public JobSetup(JobSetup other) {
		this(other.server, other.jobName, other.classname);
		description = other.description;
		version = other.version;
		system = other.system;
		permissions = other.permissions == null ? null : new ArrayList<JobPermission>(other.permissions);
		for (Variable v : other.vars)
			vars.add(new Variable(v));
		restartOnChange.addAll(other.restartOnChange);
		for (ProbeDefinition p : other.probes) {
			ProbeDefinition copy = new ProbeDefinition(p.server, p.qualifiedName);
			copy.description = p.description;
			copy.forceUpdate = p.forceUpdate;
			probes.add(copy);
		}
	}

	public static boolean isSystemVariable(String name) {
		return SYSTEM_VARIABLES.contains(name);
	}

	/**
	 * The system variables that the configure dialog shows in its simple mode.
	 */
	public static boolean isShowInSimpleMode(String name) {
		return SIMPLE_MODE_VARIABLES.contains(name);
	}

	@Override
	public void addVariable(String name, String value, String type, String desc) {
		Variable v = new Variable(name, value, type, desc);
		int i = vars.indexOf(v);
		if (i >= 0)
			vars.set(i, v);
		else
			vars.add(v);
	}

	@Override
	public void addVariable(String name, String value, String type, String desc, boolean restartJobOnChange) {
		addVariable(name, value, type, desc);
		if (restartJobOnChange)
			restartOnChange.add(name);
		else
			restartOnChange.remove(name);
	}

	@Override
	public void addProbe(String name, String description, boolean forceUpdate) {
		ProbeDefinition probe = new ProbeDefinition(server, name);
		probe.description = description;
		probe.forceUpdate = forceUpdate;
		probes.remove(probe);
		probes.add(probe);
	}

	@Override
	public void setDefaultDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the value of a declared variable; an unknown name becomes a free-text variable.
	 */
	@Override
	public void setVariable(String name, String value) {
		Variable v = getVariable(name);
		if (v == null)
			addVariable(name, value, "string", "");
		else
			v.value = value;
	}

	/**
	 * The variable of that name, or null.
	 */
	public Variable getVariable(String name) {
		for (Variable v : vars)
			if (v.name.equals(name))
				return v;
		return null;
	}

	public String getServer() {
		return server;
	}

	public String getJobName() {
		return jobName;
	}

	public String getClassname() {
		return classname;
	}

	/**
	 * The description variable when it is set, otherwise the job's default description.
	 */
	public String getDescription() {
		Variable v = getVariable(DESCRIPTION);
		return v == null || v.value == null || v.value.isEmpty() ? description : v.value;
	}

	public String getGroup() {
		Variable v = getVariable(GROUP);
		return v == null ? null : v.value;
	}

	/**
	 * Null when unknown.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The job's help page; null sends the configure dialog's help button to the job store.
	 */
	public String getUrl() {
		return null;
	}

	/**
	 * A server's own job, which a mini client does not list.
	 */
	public boolean isSystem() {
		return system;
	}

	/**
	 * False: a job takes its variables in begin, so they are changed while it is stopped.
	 */
	public boolean allowsDynamicConfiguration() {
		return false;
	}

	@Override
	public int compareTo(JobSetup o) {
		int c = jobName.compareTo(o.jobName);
		return c != 0 ? c : String.valueOf(server).compareTo(String.valueOf(o.server));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JobSetup && jobName.equals(((JobSetup) o).jobName) && Objects.equals(server, ((JobSetup) o).server);
	}

	@Override
	public int hashCode() {
		return jobName.hashCode();
	}

	@Override
	public String toString() {
		return jobName;
	}
}
