/*
 * Tests WidgetClassLoader against widget jars that WidgetJars builds in a fresh temporary folder
 * for each test. They check which classes getAvailable lists and which the loader defines itself,
 * and how the manifest's permission request and a jar signature set each descriptor's
 * allPermissions and signedBy. The sandbox tests install WidgetSecurityManager, then restore the
 * security manager and policy in finally blocks so later tests run without it. The widget sources
 * implement JDK interfaces such as Callable, Runnable and Consumer, so the test can call classes
 * that its own class loader cannot see.
 */
package com.brinovex.freeway.onramp.widgets.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.dashboard.WidgetDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Policy;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The widget jars: what the class loader takes from them, what it lists, and the permissions their
 * classes get.
 */
public class WidgetClassLoaderTest {

	/**
	 * Compiled when a test runs: call only reads a system property, which the sandbox allows,
	 * while run writes one, which it must deny.
	 */
	private static final String HELLO = "package jarwidget;\n"
			+ "public class Hello extends com.brinovex.freeway.onramp.api.AbstractWidget\n"
			+ "		implements java.util.concurrent.Callable<String>, Runnable {\n"
			+ "	public String getDescription() { return \"hello from a jar\"; }\n"
			+ "	public String call() { return System.getProperty(\"java.version\"); }\n"
			+ "	public void run() { System.setProperty(\"jarwidget.wrote\", \"yes\"); }\n"
			+ "}\n";

	/**
	 * Lives under com.brinovex and is listed in its jar's service file, so the loader sees it
	 * offered as a widget and must still refuse it.
	 */
	private static final String PLANTED = "package com.brinovex.planted;\n"
			+ "public class Planted extends com.brinovex.freeway.onramp.api.AbstractWidget {\n"
			+ "	public String getDescription() { return \"planted\"; }\n"
			+ "}\n";

	/**
	 * Each argument picks one check on the current security manager, so accept only works while
	 * one is installed.
	 */
	private static final String NET = "package jarwidget;\n"
			+ "public class Net extends com.brinovex.freeway.onramp.api.AbstractWidget implements java.util.function.Consumer<String> {\n"
			+ "	public String getDescription() { return \"net\"; }\n"
			+ "	public void accept(String what) {\n"
			+ "		SecurityManager sm = System.getSecurityManager();\n"
			+ "		if (what.equals(\"connect\")) sm.checkConnect(\"localhost\", 7100);\n"
			+ "		else if (what.equals(\"listen\")) sm.checkListen(0);\n"
			+ "		else sm.checkAccept(\"localhost\", 4000);\n"
			+ "	}\n"
			+ "}\n";

	/**
	 * A new folder for each test, removed afterwards; sign also keeps its keystore in this
	 * folder's root.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Runs once before the first test, so the recording controller exists before any loader or
	 * widget is created.
	 */
	@BeforeClass
	public static void client() {
		// the notifier keeps the client it finds first
		RecordingOnRampController.get();
	}

	/**
	 * Each call gets its own folder holding only hello.jar, with the manifest attributes passed on
	 * as name, value pairs. It returns the folder rather than the jar, because
	 * WidgetClassLoader.create is given a directory.
	 */
	private File hello(String... manifest) throws Exception {
		File dir = temp.newFolder();
		WidgetJars.build(new File(dir, "hello.jar"), Collections.singletonMap("jarwidget.Hello", HELLO),
				Arrays.asList("jarwidget.Hello"), manifest);
		return dir;
	}

	/**
	 * Keeps the descriptors' order, so the list comparisons also check the order that getAvailable
	 * returns.
	 */
	private static List<String> classnames(Collection<WidgetDescriptor> descriptors) {
		List<String> names = new ArrayList<String>();
		for (WidgetDescriptor d : descriptors)
			names.add(d.classname);
		return names;
	}

	@Test
	public void widgetOfAJarIsListedAndLoadedFromTheJar() throws Exception {
		// try-with-resources closes the loader even when an assertion fails.
		try (WidgetClassLoader loader = WidgetClassLoader.create(hello())) {
			Collection<WidgetDescriptor> available = WidgetClassLoader.getAvailable(loader);
			assertEquals(Arrays.asList("jarwidget.Hello"), classnames(available));
			assertEquals("Hello", available.iterator().next().name);

			Class<?> c = loader.loadClass("jarwidget.Hello");
			// assertSame proves the loader defined the class itself from the jar instead of
			// delegating to a parent.
			assertSame(loader, c.getClassLoader());
			// the widget and OnRamp share the API's classes
			IWidget widget = (IWidget) c.getDeclaredConstructor().newInstance();
			assertEquals("hello from a jar", widget.getDescription());
		}
	}

	/**
	 * The jar lists the com.brinovex class, yet the loader must neither list it nor load it. No
	 * parent can supply it either, so the load ends in ClassNotFoundException.
	 */
	@Test
	public void comBrinovexClassesAreNeverTakenFromAJar() throws Exception {
		File dir = temp.newFolder();
		WidgetJars.build(new File(dir, "planted.jar"), Collections.singletonMap("com.brinovex.planted.Planted", PLANTED),
				Arrays.asList("com.brinovex.planted.Planted"));
		try (WidgetClassLoader loader = WidgetClassLoader.create(dir)) {
			assertEquals(Collections.emptyList(), classnames(WidgetClassLoader.getAvailable(loader)));
			try {
				loader.loadClass("com.brinovex.planted.Planted");
				fail("loaded from the jar");
			} catch (ClassNotFoundException expected) {
			}
		}
	}

	@Test
	public void unsignedJarIsDeniedTheAllPermissionsItAsksFor() throws Exception {
		// The manifest asks for all permissions and sealing, but without a signature the request
		// is turned down, and signedBy says so.
		try (WidgetClassLoader loader = WidgetClassLoader.create(hello("Permissions", "all-permissions", "Sealed", "true"))) {
			WidgetDescriptor d = WidgetClassLoader.getAvailable(loader).iterator().next();
			assertFalse(d.allPermissions);
			assertEquals("unsigned, all permissions request denied", d.signedBy);
		}
	}

	/**
	 * The signer's name is read from the certificate with the JDK's X500Name, which needs
	 * --add-exports java.base/sun.security.x509=ALL-UNNAMED at run time.
	 */
	@Test
	public void signedSealedJarGetsAllPermissionsAndNamesItsSigner() throws Exception {
		// The same manifest as the unsigned case, so the signature is the only difference. The key
		// is self-signed, which is why the subject and issuer names match.
		File dir = hello("Permissions", "all-permissions", "Sealed", "true");
		sign(new File(dir, "hello.jar"), "Widget Maker");
		try (WidgetClassLoader loader = WidgetClassLoader.create(dir)) {
			WidgetDescriptor d = WidgetClassLoader.getAvailable(loader).iterator().next();
			assertTrue(d.allPermissions);
			assertEquals("Widget Maker, issued by Widget Maker", d.signedBy);
		}
	}

	/**
	 * Installing the sandbox reads a JDK constant that needs --add-exports
	 * java.base/sun.security.util=ALL-UNNAMED at run time.
	 */
	@SuppressWarnings({ "unchecked", "removal" })
	@Test
	public void sandboxLetsAWidgetReadPropertiesButNotWriteThem() throws Exception {
		// The widget is created before the sandbox goes in. The previous policy is saved so the
		// finally block can put it back together with a null security manager.
		try (WidgetClassLoader loader = WidgetClassLoader.create(hello())) {
			Object hello = loader.loadClass("jarwidget.Hello").getDeclaredConstructor().newInstance();
			Policy before = Policy.getPolicy();
			WidgetSecurityManager.install();
			try {
				// The widget's read must return what the test itself reads for the same property.
				assertEquals(System.getProperty("java.version"), ((Callable<String>) hello).call());
				try {
					((Runnable) hello).run();
					fail("a widget wrote a system property");
				} catch (SecurityException expected) {
				}
				// OnRamp's own classes keep every permission
				System.setProperty("onramp.sandbox.test", "yes");
			} finally {
				System.setSecurityManager(null);
				Policy.setPolicy(before);
				System.clearProperty("onramp.sandbox.test");
			}
			// Checked after the sandbox is removed, to confirm the denied write left no property
			// behind.
			assertEquals(null, System.getProperty("jarwidget.wrote"));
		}
	}

	/**
	 * The same pattern as the property test: connecting and listening must pass the checks, while
	 * accepting must throw SecurityException.
	 */
	@SuppressWarnings({ "unchecked", "removal" })
	@Test
	public void sandboxLetsAWidgetConnectAndListenLocallyButNotAcceptConnections() throws Exception {
		File dir = temp.newFolder();
		WidgetJars.build(new File(dir, "net.jar"), Collections.singletonMap("jarwidget.Net", NET), Arrays.asList("jarwidget.Net"));
		try (WidgetClassLoader loader = WidgetClassLoader.create(dir)) {
			Consumer<String> net = (Consumer<String>) loader.loadClass("jarwidget.Net").getDeclaredConstructor().newInstance();
			Policy before = Policy.getPolicy();
			WidgetSecurityManager.install();
			try {
				net.accept("connect");
				net.accept("listen");
				try {
					net.accept("accept");
					fail("a widget accepted a connection");
				} catch (SecurityException expected) {
				}
			} finally {
				System.setSecurityManager(null);
				Policy.setPolicy(before);
			}
		}
	}

	/**
	 * Creates an RSA key pair with a self-signed certificate named CN=name by running the JDK's
	 * keytool from java.home, and fails unless it exits with 0. It then loads the PKCS12 keystore,
	 * signs the jar with JarSigner into a sibling .signed file, and puts that file in the jar's
	 * place. The process output is discarded so keytool cannot block on a full pipe.
	 */
	private void sign(File jar, String name) throws Exception {
		File keystore = new File(temp.getRoot(), "signer.p12");
		char[] password = "changeit".toCharArray();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=" + name, "-keystore", keystore.getPath(), "-storetype", "PKCS12",
				"-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password);
		}
		CertPath path = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(ks.getCertificateChain("signer")));
		JarSigner signer = new JarSigner.Builder((PrivateKey) ks.getKey("signer", password), path).build();
		File signed = new File(jar.getPath() + ".signed");
		try (ZipFile in = new ZipFile(jar); OutputStream out = new FileOutputStream(signed)) {
			signer.sign(in, out);
		}
		// Short-circuit: the rename is only attempted once the unsigned jar has been deleted.
		assertTrue(jar.delete() && signed.renameTo(jar));
	}
}
