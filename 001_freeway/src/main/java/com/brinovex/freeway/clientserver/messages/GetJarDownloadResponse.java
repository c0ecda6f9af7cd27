package com.brinovex.freeway.clientserver.messages;

/**
 * A jar's content. Its timestamp is the time the jar was last changed on the server (epoch
 * milliseconds), which the client gives to the file it writes.
 */
public class GetJarDownloadResponse extends Message {
	public final String filename;
	public final byte[] data;

	public GetJarDownloadResponse(String filename, byte[] data, long timestamp) {
		super(timestamp);
		this.filename = filename;
		this.data = data;
	}
}
