package com.brinovex.freeway.clientserver.messages;

/**
 * Asks for a jar that the server lists; it answers with a GetJarDownloadResponse.
 */
public class JarDownloadRequest extends Message {
	public final String name;

	public JarDownloadRequest(String name) {
		this.name = name;
	}
}
