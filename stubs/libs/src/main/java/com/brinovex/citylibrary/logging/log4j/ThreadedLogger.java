// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.logging.log4j;

import org.apache.log4j.Logger;

/** Hands out log4j loggers. */
public final class ThreadedLogger {
	private ThreadedLogger() {
	}

	/** The log4j logger called {@code name}. */
	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}
}
