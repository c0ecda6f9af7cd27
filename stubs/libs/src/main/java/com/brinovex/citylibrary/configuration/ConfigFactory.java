// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Loads {@code <name>.properties} from the working directory. When it does not exist the config
 * is empty and only callers' defaults apply.
 */
public final class ConfigFactory {

	private ConfigFactory() {
	}

	/**
	 * The config called {@code name}.
	 * @throws UncheckedIOException when the properties file exists but cannot be read
	 */
	public static Config get(String name) {
		Properties p = new Properties();
		File file = new File(name + ".properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException("unable to read " + file, e);
			}
		}
		return new Config(p);
	}
}
