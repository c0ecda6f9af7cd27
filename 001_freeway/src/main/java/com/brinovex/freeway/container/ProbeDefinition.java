package com.brinovex.freeway.container;

import java.io.Serializable;

/**
 * A probe a server offers: a named value that a job updates and clients chart. The qualified name
 * is "qualifier:name", where the qualifier is a job id or "Global"; a job setup declares its probes
 * by plain name before the job has an id.
 */
public class ProbeDefinition implements Serializable, Comparable<ProbeDefinition> {
	public final String server;
	public final String qualifiedName;
	public String description;
	/**
	 * Send every value, even one equal to the last one sent.
	 */
	public boolean forceUpdate;

	public ProbeDefinition(String server, String qualifiedName) {
		this.server = server;
		this.qualifiedName = qualifiedName;
	}

	/**
	 * "server!qualifier:name".
	 */
	public String getFullyQualifiedName() {
		return server + "!" + qualifiedName;
	}

	@Override
	public int compareTo(ProbeDefinition o) {
		return getFullyQualifiedName().compareTo(o.getFullyQualifiedName());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ProbeDefinition && getFullyQualifiedName().equals(((ProbeDefinition) o).getFullyQualifiedName());
	}

	@Override
	public int hashCode() {
		return getFullyQualifiedName().hashCode();
	}

	@Override
	public String toString() {
		return getFullyQualifiedName();
	}
}
