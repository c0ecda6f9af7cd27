/*
 * Drives the client's widget jar updates by publishing server messages to the recording client and
 * reading what it sends back. A jar list leads to a JarDownloadRequest for each widget jar the
 * folder lacks. A download response writes the jar with the server's time and raises a "Widget
 * Updates" question, and answering yes reloads the widget list. The jars are compiled from small
 * Java sources by WidgetJars.build. The client and the widgets folder are shared by all tests, so
 * each test counts sent messages from a starting index, and jars placed in the folder are deleted
 * after the test or after the class.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovex.freeway.clientserver.messages.GetJarDownloadResponse;
import com.brinovex.freeway.clientserver.messages.GetJarListResponse;
import com.brinovex.freeway.clientserver.messages.JarDownloadRequest;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.custom.WidgetClassLoader;
import com.brinovex.freeway.onramp.widgets.custom.WidgetJars;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A widget jar that the server lists reaches the widgets folder, and once the user agrees its
 * widgets are offered by "Widgets...".
 */
public class WidgetJarUpdateTest {

	/**
	 * Source of the widget class compiled into the jar; its class name is what the reloaded widget
	 * list must contain.
	 */
	private static final String OFFERED = "package jarupdate;\n"
			+ "public class Offered extends com.brinovex.freeway.onramp.api.AbstractWidget {\n"
			+ "	public String getDescription() { return \"offered\"; }\n"
			+ "}\n";

	/** A widget whose description comes from an inner class, loaded only when it is asked for. */
	private static final String INNER = "package jarinner;\n"
			+ "public class Inner extends com.brinovex.freeway.onramp.api.AbstractWidget {\n"
			+ "	public String getDescription() { return new Object() { public String toString() { return \"first\"; } }.toString(); }\n"
			+ "}\n";

	/** When the jar changed on the server, in epoch milliseconds. */
	private static final long CHANGED = 1700000000000L;

	/**
	 * Set once for the class; its sent list records in order every message the client sends.
	 */
	private static RecordingOnRampController client;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		client = WidgetFixture.start();
	}

	@AfterClass
	public static void removeJar() {
		// update-widget.jar is the jar the first test leaves in the shared widgets folder.
		new File(WidgetFixture.widgetsDir(), "update-widget.jar").delete();
	}

	/**
	 * The list as the server sends it: the widget jars the client has already, unchanged, and
	 * those given.
	 */
	private static GetJarListResponse list(GetJarListResponse.Entry... more) {
		// Each jar already in the folder is listed by name with its own file time, so the client
		// sees it as unchanged.
		List<GetJarListResponse.Entry> jars = new ArrayList<GetJarListResponse.Entry>();
		for (File file : WidgetFixture.widgetsDir().listFiles())
			jars.add(new GetJarListResponse.Entry(file.getName(), false, file.lastModified(), true));
		jars.addAll(Arrays.asList(more));
		return new GetJarListResponse(jars, Collections.<GetJarListResponse.Entry>emptyList());
	}

	/**
	 * Only messages from index from onward are read, so download requests made by earlier steps or
	 * tests are not counted.
	 */
	private static List<String> downloadsAsked(int from) {
		List<String> names = new ArrayList<String>();
		for (Message m : client.sent.subList(from, client.sent.size()))
			if (m instanceof JarDownloadRequest)
				names.add(((JarDownloadRequest) m).name);
		return names;
	}

	/**
	 * A question is any showing dialog titled "Widget Updates".
	 */
	private static List<JDialog> questions() {
		List<JDialog> shown = new ArrayList<JDialog>();
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && "Widget Updates".equals(((JDialog) w).getTitle()))
				shown.add((JDialog) w);
		return shown;
	}

	@Test
	public void listedWidgetJarIsDownloadedWithItsTimeAndItsWidgetsOffered() throws Exception {
		// The jar is built in the temporary folder rather than the widgets folder, so only the
		// download response can put it there.
		byte[] data = Files.readAllBytes(WidgetJars.build(temp.newFile("update-widget.jar"),
				Collections.singletonMap("jarupdate.Offered", OFFERED), Arrays.asList("jarupdate.Offered")).toPath());

		int from = client.sent.size();
		// The two new entries differ only in their last flag, and only the widget jar must be
		// requested.
		client.publish(list(new GetJarListResponse.Entry("update-widget.jar", false, CHANGED, true),
				new GetJarListResponse.Entry("job.jar", false, CHANGED, false)));
		assertEquals(Arrays.asList("update-widget.jar"), downloadsAsked(from));

		// the jar changes again while the user is asked
		client.publish(new GetJarDownloadResponse("update-widget.jar", data, CHANGED));
		// The same download arrives twice while the first question may already be pending, and the
		// single-dialog assertion below checks that this raises no second question.
		client.publish(new GetJarDownloadResponse("update-widget.jar", data, CHANGED));
		File jar = new File(WidgetFixture.widgetsDir(), "update-widget.jar");
		// The file holds the sent bytes, and its modification time is the server's CHANGED, which
		// the later list matches so the jar counts as unchanged.
		assertArrayEquals(data, Files.readAllBytes(jar.toPath()));
		assertEquals(CHANGED, jar.lastModified());

		WidgetFixture.await("asked to reload the widgets", new Callable<Boolean>() {
			public Boolean call() {
				return !questions().isEmpty();
			}
		});
		DashboardFixture.flush();
		final List<JDialog> asked = questions();
		assertEquals(1, asked.size());
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				// Setting the option pane's value answers the dialog as a click on Yes would.
				RecordingOnRampController.find(asked.get(0), JOptionPane.class).get(0).setValue(JOptionPane.YES_OPTION);
			}
		});
		WidgetFixture.await("reloaded", new Callable<Boolean>() {
			public Boolean call() {
				// The check is repeated until the controller's widget list includes the class from
				// the new jar.
				for (WidgetDescriptor d : DashboardController.getSingleton().getWidgetList())
					if (d.classname.equals("jarupdate.Offered"))
						return true;
				return false;
			}
		});
		// Answering also closes the question.
		assertTrue(questions().isEmpty());

		// listed again, unchanged: not fetched again
		from = client.sent.size();
		// This list holds only the folder's jars, the new one now carrying the server's time, and
		// it must ask for no download.
		client.publish(list());
		assertEquals(Collections.emptyList(), downloadsAsked(from));
	}

	/**
	 * A widget made before its jar is updated goes on loading its classes from the jar it was made from.
	 */
	@Test
	public void updateLeavesAnOpenJarToTheWidgetsMadeFromIt() throws Exception {
		// This jar is built straight into the widgets folder, so the class loader below opens it.
		File jar = WidgetJars.build(new File(WidgetFixture.widgetsDir(), "inner-widget.jar"),
				Collections.singletonMap("jarinner.Inner", INNER), Arrays.asList("jarinner.Inner"));
		// a longer manifest moves every entry of the new jar
		byte[] update = Files.readAllBytes(WidgetJars.build(temp.newFile("inner-widget.jar"),
				Collections.singletonMap("jarinner.Inner", INNER.replace("first", "second")), Arrays.asList("jarinner.Inner"),
				"Implementation-Version", "2").toPath());
		// The loader is created before the update arrives. Inner is instantiated now, but its
		// anonymous inner class is not loaded until getDescription runs.
		try (WidgetClassLoader loader = WidgetClassLoader.create(WidgetFixture.widgetsDir())) {
			IWidget widget = (IWidget) loader.loadClass("jarinner.Inner").getDeclaredConstructor().newInstance();
			// The update replaces the jar's bytes while this loader still has the jar open.
			client.publish(new GetJarDownloadResponse("inner-widget.jar", update, CHANGED));
			// "first" shows that the inner class came from the jar as it was when the widget was
			// made, not from the updated jar, which returns "second".
			assertEquals("first", widget.getDescription());
			// The update raises the reload question, which is answered no so that no dialog is
			// left showing for later tests.
			answerNo();
		} finally {
			// The jar is deleted even if an assertion fails, so the shared folder does not keep
			// it.
			jar.delete();
		}
	}

	/**
	 * A jar removed from the widgets folder and listed again, unchanged, is fetched again.
	 */
	@Test
	public void jarRemovedAndListedAgainIsFetchedAgain() throws Exception {
		byte[] data = Files.readAllBytes(WidgetJars.build(temp.newFile("again-widget.jar"),
				Collections.singletonMap("jaragain.Again", OFFERED.replace("jarupdate", "jaragain").replace("Offered", "Again")),
				Arrays.asList("jaragain.Again")).toPath());
		GetJarListResponse.Entry entry = new GetJarListResponse.Entry("again-widget.jar", false, CHANGED, true);
		File jar = new File(WidgetFixture.widgetsDir(), "again-widget.jar");
		try {
			int from = client.sent.size();
			client.publish(list(entry));
			// The first list asks for the jar because the folder does not have it.
			assertEquals(Arrays.asList("again-widget.jar"), downloadsAsked(from));
			client.publish(new GetJarDownloadResponse("again-widget.jar", data, CHANGED));
			assertTrue(jar.exists());
			answerNo();

			jar.delete(); // as when the server stopped listing it
			from = client.sent.size();
			// The same entry with the same time is listed again, and the jar must be asked for
			// again because its file is gone. A jar fetched once is therefore not taken as present
			// when its file is missing.
			client.publish(list(entry));
			assertEquals(Arrays.asList("again-widget.jar"), downloadsAsked(from));
		} finally {
			jar.delete();
		}
	}

	/**
	 * Says no to the question of reloading the widgets.
	 */
	private static void answerNo() throws Exception {
		// Waits for the question, answers No through its option pane, then waits until no question
		// is showing.
		WidgetFixture.await("asked to reload the widgets", new Callable<Boolean>() {
			public Boolean call() {
				return !questions().isEmpty();
			}
		});
		final List<JDialog> asked = questions();
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				RecordingOnRampController.find(asked.get(0), JOptionPane.class).get(0).setValue(JOptionPane.NO_OPTION);
			}
		});
		WidgetFixture.await("answered", new Callable<Boolean>() {
			public Boolean call() {
				return questions().isEmpty();
			}
		});
	}
}
