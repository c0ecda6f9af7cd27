package com.brinovex.freeway.clientserver.messages;

/**
 * Removes an uploaded jar, or a dashboard template, from the server.
 */
public class RemoveJobJarRequest extends Message {
	public final String name;

	public RemoveJobJarRequest(String name) {
		this.name = name;
	}
}
