package com.brinovex.freeway.clientserver.messages;

/**
 * Asks the server for the client settings stored under a name.
 */
public class LoadSettingsRequest extends Message {
	public final String name;

	public LoadSettingsRequest(String name) {
		this.name = name;
	}
}
