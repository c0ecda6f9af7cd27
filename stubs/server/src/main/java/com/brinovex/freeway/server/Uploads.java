// Freeway server stand-in (the real server is a host that is not rebuilt): uploaded files and widget jars.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.clientserver.messages.GetJarDownloadResponse;
import com.brinovex.freeway.clientserver.messages.GetJarListResponse;
import com.brinovex.freeway.clientserver.messages.LoadJobResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The files that clients upload in parts, and the widget jars that they download. On its last
 * part a file is taken: a .dashboard file is kept as a dashboard template under its name; a jar
 * that offers OnRamp widgets (it names them in META-INF/services) is kept as a widget jar; the
 * public job classes of any other jar, or an uploaded .class, become job types named by their
 * simple names. Uploaded jars are written to a folder of their own that goes when the server ends;
 * the jars of the widgets folder (the setting freeway.widgets, default "widgets") are listed as
 * widget jars with them.
 */
class Uploads {
	static final String WIDGET_SERVICES = "META-INF/services/com.brinovex.freeway.onramp.api.IWidget";

	private static class Jar {
		final File file;
		final boolean widget;
		/**
		 * The job types made from its classes.
		 */
		final List<String> types = new ArrayList<String>();

		Jar(File file, boolean widget) {
			this.file = file;
			this.widget = widget;
		}
	}

	private final Map<String, ByteArrayOutputStream> pending = new TreeMap<String, ByteArrayOutputStream>();
	private final Map<String, byte[]> templates = new TreeMap<String, byte[]>();
	/**
	 * Uploaded .class files by class name.
	 */
	private final Map<String, byte[]> classFiles = new HashMap<String, byte[]>();
	private final Map<String, Jar> jars = new TreeMap<String, Jar>();
	private File folder;

	/**
	 * Takes one part of a file.
	 *
	 * @return the answer after the last part, else null
	 */
	synchronized LoadJobResponse receive(JobHost host, String fileName, byte[] part, boolean last) {
		String name = new File(fileName).getName();
		ByteArrayOutputStream file = pending.computeIfAbsent(name, n -> new ByteArrayOutputStream());
		file.write(part, 0, part.length);
		if (!last)
			return null;
		pending.remove(name);
		byte[] data = file.toByteArray();
		try {
			if (name.endsWith(".dashboard")) {
				templates.put(name, data);
				return new LoadJobResponse(LoadJobResponse.Status.OK, "dashboard template " + name + " stored");
			}
			if (name.endsWith(".class"))
				return loadClass(host, data);
			if (name.endsWith(".jar"))
				return loadJar(host, name, data);
			return new LoadJobResponse(LoadJobResponse.Status.FAILED, name + ": this server takes .class, .jar and .dashboard files only");
		} catch (Exception | LinkageError e) {
			return new LoadJobResponse(LoadJobResponse.Status.FAILED, name + ": " + e);
		}
	}

	/**
	 * An inner class is kept for its outer class, which comes after it; each other class is
	 * loaded, with every class uploaded so far, by a new loader, so that a new version replaces
	 * the old one.
	 */
	private LoadJobResponse loadClass(JobHost host, byte[] data) throws Exception {
		String className = className(data);
		classFiles.put(className, data);
		if (className.contains("$"))
			return new LoadJobResponse(LoadJobResponse.Status.OK, "inner class " + className + " stored");
		Class<?> c = Class.forName(className, false, new ClassFiles(new HashMap<String, byte[]>(classFiles)));
		String type = makeType(host, c);
		return new LoadJobResponse(LoadJobResponse.Status.OK, type == null ? "class " + className + " stored, not a job" : "job type " + type + " loaded");
	}

	private LoadJobResponse loadJar(JobHost host, String name, byte[] data) throws IOException {
		remove(host, name);
		File file = new File(folder(), name);
		Files.write(file.toPath(), data);
		file.deleteOnExit();
		StringBuilder output = new StringBuilder();
		boolean failed = false;
		try (JarFile jarFile = new JarFile(file)) {
			Jar jar = new Jar(file, jarFile.getEntry(WIDGET_SERVICES) != null);
			jars.put(name, jar);
			if (jar.widget)
				return new LoadJobResponse(LoadJobResponse.Status.OK, "widget jar " + name + " stored");
			ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Uploads.class.getClassLoader());
			for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements();) {
				String entry = entries.nextElement().getName();
				if (!entry.endsWith(".class") || entry.endsWith("module-info.class"))
					continue;
				String className = entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
				try {
					String type = makeType(host, Class.forName(className, false, loader));
					if (type != null) {
						jar.types.add(type);
						output.append("job type ").append(type).append(" loaded\n");
					}
				} catch (Exception | LinkageError e) {
					failed = true;
					output.append(className).append(": ").append(e).append('\n');
				}
			}
		}
		output.append("jar ").append(name).append(" stored");
		return new LoadJobResponse(failed ? LoadJobResponse.Status.FAILED : LoadJobResponse.Status.OK, output.toString());
	}

	/**
	 * Makes a public, concrete job class a job type named by its simple name.
	 *
	 * @return the type's name, or null for a class that is not a job
	 */
	private static String makeType(JobHost host, Class<?> c) throws ReflectiveOperationException {
		int modifiers = c.getModifiers();
		if (!IJob.class.isAssignableFrom(c) || c.isInterface() || Modifier.isAbstract(modifiers) || !Modifier.isPublic(modifiers))
			return null;
		host.addType(c.getSimpleName(), c.asSubclass(IJob.class));
		return c.getSimpleName();
	}

	/**
	 * Removes an uploaded jar, with its job types that have no instance, or a template.
	 *
	 * @return false when there is nothing of that name
	 */
	synchronized boolean remove(JobHost host, String name) {
		if (templates.remove(name) != null)
			return true;
		Jar jar = jars.remove(name);
		if (jar == null)
			return false;
		for (String type : jar.types)
			host.removeType(type);
		jar.file.delete();
		return true;
	}

	synchronized GetJarListResponse jarList() {
		List<GetJarListResponse.Entry> list = new ArrayList<GetJarListResponse.Entry>();
		for (Map.Entry<String, Jar> e : listed().entrySet())
			list.add(new GetJarListResponse.Entry(e.getKey(), false, timestamp(e.getValue().file), e.getValue().widget));
		List<GetJarListResponse.Entry> waiting = new ArrayList<GetJarListResponse.Entry>();
		for (String name : pending.keySet())
			waiting.add(new GetJarListResponse.Entry(name, false, 0, false));
		return new GetJarListResponse(list, waiting);
	}

	/**
	 * A listed jar's content, or null for a name that is not listed.
	 */
	synchronized GetJarDownloadResponse download(String name) throws IOException {
		Jar jar = listed().get(name);
		return jar == null ? null : new GetJarDownloadResponse(name, Files.readAllBytes(jar.file.toPath()), timestamp(jar.file));
	}

	/**
	 * The jars of the widgets folder, then the uploaded ones, which win over a namesake.
	 */
	private Map<String, Jar> listed() {
		Map<String, Jar> all = new TreeMap<String, Jar>();
		File[] widgets = new File(System.getProperty("freeway.widgets", "widgets")).listFiles((dir, n) -> n.endsWith(".jar"));
		if (widgets != null)
			for (File f : widgets)
				all.put(f.getName(), new Jar(f, true));
		all.putAll(jars);
		return all;
	}

	/**
	 * A file's time in whole seconds, which every file system can give back to the client's copy.
	 */
	private static long timestamp(File file) {
		return file.lastModified() / 1000 * 1000;
	}

	synchronized ArrayList<String> templateNames() {
		return new ArrayList<String>(templates.keySet());
	}

	/**
	 * Null for an unknown name.
	 */
	synchronized byte[] template(String name) {
		return templates.get(name);
	}

	private File folder() throws IOException {
		if (folder == null) {
			folder = Files.createTempDirectory("freeway-uploads").toFile();
			folder.deleteOnExit();
		}
		return folder;
	}

	/**
	 * The name of the class in a class file, read from its constant pool.
	 */
	static String className(byte[] classFile) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(classFile));
		if (in.readInt() != 0xCAFEBABE)
			throw new IOException("not a class file");
		in.readInt(); // version
		int count = in.readUnsignedShort();
		String[] texts = new String[count];
		int[] classNames = new int[count];
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
				case 1:
					texts[i] = in.readUTF();
					break;
				case 7:
					classNames[i] = in.readUnsignedShort();
					break;
				case 8:
				case 16:
				case 19:
				case 20:
					in.readUnsignedShort();
					break;
				case 15:
					in.readUnsignedByte();
					in.readUnsignedShort();
					break;
				case 3:
				case 4:
				case 9:
				case 10:
				case 11:
				case 12:
				case 17:
				case 18:
					in.readInt();
					break;
				case 5:
				case 6:
					in.readLong();
					i++; // takes two entries
					break;
				default:
					throw new IOException("not a class file: constant pool tag " + tag);
			}
		}
		in.readUnsignedShort(); // access flags
		return texts[classNames[in.readUnsignedShort()]].replace('/', '.');
	}

	/**
	 * Defines uploaded classes from their class files.
	 */
	private static class ClassFiles extends ClassLoader {
		private final Map<String, byte[]> classes;

		ClassFiles(Map<String, byte[]> classes) {
			super(Uploads.class.getClassLoader());
			this.classes = classes;
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			byte[] b = classes.get(name);
			if (b == null)
				throw new ClassNotFoundException(name);
			return defineClass(name, b, 0, b.length);
		}
	}
}
