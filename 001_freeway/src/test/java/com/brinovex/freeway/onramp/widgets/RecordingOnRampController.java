package com.brinovex.freeway.onramp.widgets;

import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.Settings;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * The client for widget tests without a server: what would go to the servers is kept in sent;
 * publish delivers to the subscribers as usual.
 */
public class RecordingOnRampController extends OnRampController {
	public final List<Message> sent = new CopyOnWriteArrayList<Message>();

	/**
	 * One per test run, made before the first widget class keeps the controller in a static field.
	 * The settings go to a new temporary directory unless onramp.directory is already set.
	 */
	public static synchronized RecordingOnRampController get() {
		if (ClientController.getController() instanceof RecordingOnRampController) {
			return (RecordingOnRampController) ClientController.getController();
		}
		if (System.getProperty("onramp.directory") == null) {
			try {
				final Path directory = Files.createTempDirectory("onramp");
				System.setProperty("onramp.directory", directory.toString());
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						delete(directory.toFile());
					}
				});
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return new RecordingOnRampController();
	}

	/**
	 * False when the settings file would be the user's own, because Settings was loaded before
	 * get() set its directory.
	 */
	public static boolean settingsAreTemporary() {
		return Settings.DIRECTORY.getPath().equals(System.getProperty("onramp.directory"))
				&& Settings.DIRECTORY.getPath().startsWith(System.getProperty("java.io.tmpdir"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Override
	public void sendToServer(Message message) {
		sent.add(message);
	}

	/**
	 * The last message of the class sent, or null.
	 */
	public <T extends Message> T lastSent(Class<T> type) {
		T last = null;
		for (Message message : sent) {
			if (type.isInstance(message)) {
				last = type.cast(message);
			}
		}
		return last;
	}

	public static void onSwing(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	/**
	 * Runs the task on the Swing thread and returns its result; what it throws is thrown here.
	 */
	public static <T> T onSwing(final Callable<T> task) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(task.call());
				} catch (Exception e) {
					failure.set(e);
				}
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/**
	 * Waits until the condition, checked on the Swing thread, returns non-null; fails after 10s.
	 */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			T value = onSwing(condition);
			if (value != null)
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(50);
		}
	}

	/**
	 * Waits until the Swing thread has run what was queued before, e.g. the onswing handlers.
	 */
	public static void flushSwing() throws Exception {
		onSwing(new Runnable() {
			public void run() {
			}
		});
	}

	public static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}
}
