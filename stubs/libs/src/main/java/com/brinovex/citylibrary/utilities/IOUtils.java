// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Whole-file reads and writes. */
public final class IOUtils {
	private IOUtils() {
	}

	/** All bytes of {@code file}. */
	public static byte[] readFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** Creates or replaces {@code file} with {@code data}. */
	public static void writeFile(File file, byte[] data) throws IOException {
		Files.write(file.toPath(), data);
	}
}
