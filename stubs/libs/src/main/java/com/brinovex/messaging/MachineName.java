// Stand-in for the maker's messaging library (not served by any registry): only the members this project calls.
package com.brinovex.messaging;

import java.net.InetAddress;

/**
 * The name of the machine this process runs on, stamped on every message and domain object it
 * sends.
 */
public final class MachineName {

	/**
	 * System property that overrides the host name, so that two servers on one machine can be told
	 * apart.
	 */
	private static final String PROPERTY = "freeway.machine";

	private static volatile String hostName;

	private MachineName() {
	}

	/**
	 * Returns the value of the system property {@value #PROPERTY} when it is set and not blank,
	 * otherwise this machine's host name (looked up once), or "localhost" when it cannot be found.
	 */
	public static String getMachineName() {
		String override = System.getProperty(PROPERTY);
		if (override != null && !override.isBlank()) {
			return override.trim();
		}
		String name = hostName;
		if (name == null) {
			name = lookUpHostName();
			hostName = name;
		}
		return name;
	}

	private static String lookUpHostName() {
		try {
			String name = InetAddress.getLocalHost().getHostName();
			if (name != null && !name.isBlank()) {
				return name;
			}
		} catch (Exception e) {
			// fall through to the default
		}
		return "localhost";
	}
}
