package com.brinovex.freeway.clientserver.messages;

/**
 * The reply to LoadSettingsRequest: the serialized client settings stored under the name, or null
 * data when none are stored under it.
 */
public class LoadSettingsResponse extends Message {
	public final String name;
	public final byte[] data;

	public LoadSettingsResponse(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
