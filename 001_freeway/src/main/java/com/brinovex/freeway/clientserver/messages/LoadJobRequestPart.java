package com.brinovex.freeway.clientserver.messages;

/**
 * One part of an uploaded file (jar, class, java source or dashboard template). The parts of a
 * file come in order and only the final one has last set; the server then answers with a
 * LoadJobResponse.
 */
public class LoadJobRequestPart extends Message {
	public final String fileName;
	public final byte[] part;
	public final boolean last;

	public LoadJobRequestPart(String fileName, byte[] part, boolean last) {
		this.fileName = fileName;
		this.part = part;
		this.last = last;
	}
}
