// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads {@code <name>.properties} from the working directory or, failing that, from the
 * classpath root, once per name. When neither exists the config is empty and only callers'
 * defaults apply.
 */
public final class ConfigFactory {
	private static final Map<String, Config> CONFIGS = new ConcurrentHashMap<String, Config>();

	private ConfigFactory() {
	}

	/**
	 * The config called {@code name}.
	 * @throws UncheckedIOException when the properties file exists but cannot be read
	 */
	public static Config get(String name) {
		return CONFIGS.computeIfAbsent(name, ConfigFactory::load);
	}

	private static Config load(String name) {
		String fileName = name + ".properties";
		Properties p = new Properties();
		File file = new File(fileName);
		try (InputStream in = file.isFile() ? new FileInputStream(file)
				: ConfigFactory.class.getClassLoader().getResourceAsStream(fileName)) {
			if (in != null) {
				p.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("unable to read " + fileName, e);
		}
		return new Config(p);
	}
}
