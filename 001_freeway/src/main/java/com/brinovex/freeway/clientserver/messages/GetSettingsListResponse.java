package com.brinovex.freeway.clientserver.messages;

/**
 * The names under which client settings are stored on the server.
 */
public class GetSettingsListResponse extends Message {
	public final String[] names;

	public GetSettingsListResponse(String[] names) {
		this.names = names;
	}
}
