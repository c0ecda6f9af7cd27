/*
 * Builds widget jars for the tests by compiling Java sources held in memory with the platform's
 * compiler into a temporary directory. The class path is made from the locations IWidget and
 * MachineName were loaded from. The result is one jar containing the manifest, the IWidget service
 * file and every compiled class file, after which the temporary classes are deleted.
 */
package com.brinovex.freeway.onramp.widgets.custom;

import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.messaging.MachineName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * Widget jars for the tests, built as a widget's author builds them: the sources compiled against
 * OnRamp's classes, and the widgets listed in META-INF/services/com.brinovex.freeway.onramp.api.IWidget.
 */
public final class WidgetJars {

	/**
	 * Only static helpers, so no instances.
	 */
	private WidgetJars() {
	}

	/**
	 * @param sources the source of each class, by class name
	 * @param widgets the widget classes that the jar lists
	 * @param attributes the manifest's main attributes, name and value in turn
	 */
	public static File build(File jar, Map<String, String> sources, List<String> widgets, String... attributes) throws IOException {
		Path classes = Files.createTempDirectory("widgetclasses");
		List<JavaFileObject> units = new ArrayList<JavaFileObject>();
		for (Map.Entry<String, String> source : sources.entrySet())
			units.add(new Source(source.getKey(), source.getValue()));
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// -proc:none turns off annotation processing, and -nowarn keeps the compiler quiet. The
		// class path lets widget sources refer to OnRamp's API.
		List<String> options = Arrays.asList("-d", classes.toString(), "-proc:none", "-nowarn",
				"-classpath", location(IWidget.class) + File.pathSeparator + location(MachineName.class));
		if (!javac.getTask(null, null, null, options, null, units).call())
			throw new IllegalStateException("the widget sources do not compile");

		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Steps two at a time: for example, "Permissions", "all-permissions", "Sealed", "true"
		// puts two main attributes.
		for (int i = 0; i < attributes.length; i += 2)
			manifest.getMainAttributes().putValue(attributes[i], attributes[i + 1]);
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			// The service file is written first, one class name per line, with a trailing newline
			// after the last.
			out.putNextEntry(new JarEntry("META-INF/services/" + IWidget.class.getName()));
			out.write(String.join("\n", widgets).concat("\n").getBytes(StandardCharsets.UTF_8));
			List<Path> files;
			try (Stream<Path> walk = Files.walk(classes)) {
				files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
			}
			for (Path file : files) {
				// relativize gives a path such as jarwidget/Hello.class; the platform separator is
				// replaced because jar entry names always use '/'.
				out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(file));
			}
			// Only the regular files are removed here; the directories are deleted once the jar is
			// closed.
			for (int i = files.size() - 1; i >= 0; i--)
				Files.delete(files.get(i));
		}
		// Reverse order puts every entry before its parent, so each directory is empty when
		// deleted and the root goes last.
		try (Stream<Path> walk = Files.walk(classes)) {
			for (Path directory : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
				Files.delete(directory);
		}
		return jar;
	}

	/**
	 * The file path of the jar or directory a class came from, taken from its code source; a
	 * malformed URL is wrapped in IllegalStateException.
	 */
	private static String location(Class<?> c) {
		try {
			return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Source extends SimpleJavaFileObject {
		private final String code;

		Source(String className, String code) {
			super(URI.create("string:///" + className.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
			this.code = code;
		}

		@Override
		public CharSequence getCharContent(boolean ignoreEncodingErrors) {
			return code;
		}
	}
}
