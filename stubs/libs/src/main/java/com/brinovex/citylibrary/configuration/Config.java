// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.configuration;

import java.util.Properties;

/** A named set of configuration properties; obtain one from {@link ConfigFactory#get}. */
public class Config {
	private final Properties properties;

	Config(Properties properties) {
		this.properties = properties;
	}

	/** The value for {@code key}, or {@code def} when it is not set. */
	public String getProperty(String key, String def) {
		return properties.getProperty(key, def);
	}
}
