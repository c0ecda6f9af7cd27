package com.brinovex.freeway.clientserver.messages;

/**
 * Stores the serialized client settings on the server under a name.
 */
public class SaveSettingsRequest extends Message {
	public final String name;
	public final byte[] data;

	public SaveSettingsRequest(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
