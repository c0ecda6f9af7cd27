package com.brinovex.freeway.clientserver.messages;

import java.io.Serializable;
import java.util.List;

/**
 * The jars uploaded to a server, and the bundles still waiting for their parts.
 */
public class GetJarListResponse extends Message {
	public final List<Entry> jars;
	public final List<Entry> pending;

	public GetJarListResponse(List<Entry> jars, List<Entry> pending) {
		this.jars = jars;
		this.pending = pending;
	}

	/**
	 * timestamp is the file's modification time, compared with File.lastModified by the client.
	 */
	public static class Entry implements Serializable {
		public final String name;
		public final boolean inBundle;
		public final long timestamp;
		private final boolean widgetJar;

		public Entry(String name, boolean inBundle, long timestamp, boolean widgetJar) {
			this.name = name;
			this.inBundle = inBundle;
			this.timestamp = timestamp;
			this.widgetJar = widgetJar;
		}

		/**
		 * True for a jar that holds OnRamp widgets, which clients download.
		 */
		public boolean isWidgetJar() {
			return widgetJar;
		}
	}
}
