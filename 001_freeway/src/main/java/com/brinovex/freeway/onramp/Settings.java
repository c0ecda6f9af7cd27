package com.brinovex.freeway.onramp;

import com.brinovex.freeway.onramp.widgets.dashboard.DashboardConfiguration;
import com.brinovex.freeway.onramp.widgets.dashboard.DashboardDockableConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.flexdock.docking.state.LayoutNode;

/**
 * The user's client settings: window states, layout, view options. One instance is current; it is
 * written to a file under DIRECTORY on save and read back at start. Listeners are always called on
 * the Swing thread, in the order they were added.
 */
public class Settings implements Serializable {

	private static final long serialVersionUID = "Settings".hashCode();

	/**
	 * The per-user directory: the system property onramp.directory when set, else ~/.onramp.
	 */
	public static final File DIRECTORY = new File(System.getProperty("onramp.directory",
			new File(System.getProperty("user.home"), ".onramp").getPath()));

	private static final File FILE = new File(DIRECTORY, "settings.ser");

	private static volatile Settings current = new Settings();

	private static final List<SettingsListener> listeners = new CopyOnWriteArrayList<SettingsListener>();

	/** FrameRegistry's window states by window id. */
	public Map<String, Object> windowStates;
	public LayoutNode mainLayout;
	/** Floating group id to the persistent ids of its dockables. */
	public Map<String, List<String>> floatingGroups;
	/** Comma separated; empty when every symbol is active. */
	public String activeSymbols;
	/** The log viewers' configurations (LogViewerConfiguration). */
	public Set<Serializable> logViewers = new LinkedHashSet<Serializable>();
	public boolean jobDetailsOn;
	public boolean jobGroupsOn;
	public String jobGroupsOpen;
	public String lastUploadDirectory;
	public boolean disableNotifierFocusGrab;
	public Set<DashboardConfiguration> dashboards = new HashSet<DashboardConfiguration>();
	public Set<DashboardDockableConfiguration> dockables = new HashSet<DashboardDockableConfiguration>();

	/**
	 * Called around a save and a load. The save passes let state be captured into the current
	 * settings before they are written; the load passes rebuild the UI from the new settings.
	 */
	public interface SettingsListener {
		void beforeLoad();

		void afterLoadPass1();

		void afterLoadPass2();

		void beforeSavePass1();

		void beforeSavePass2();
	}

	/**
	 * Never null.
	 */
	public static Settings current() {
		return current;
	}

	public static void addListener(SettingsListener listener) {
		listeners.add(listener);
	}

	/**
	 * Runs both save passes of every listener, then writes the current settings to the file under
	 * DIRECTORY. A failure to write is reported on System.err, not thrown.
	 */
	public static void save() {
		onSwing(new Runnable() {
			public void run() {
				for (SettingsListener listener : listeners) {
					listener.beforeSavePass1();
				}
				for (SettingsListener listener : listeners) {
					listener.beforeSavePass2();
				}
			}
		});
		try {
			DIRECTORY.mkdirs();
			// Written beside the file and then moved over it, so a failed write keeps the old
			// settings.
			File temp = new File(DIRECTORY, FILE.getName() + ".tmp");
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
			try {
				out.writeObject(current);
			} finally {
				out.close();
			}
			Files.move(temp.toPath(), FILE.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			System.err.println("unable to save the settings to " + FILE);
			e.printStackTrace();
		}
	}

	/**
	 * Makes the given settings current: beforeLoad, then the switch, then afterLoadPass1 and
	 * afterLoadPass2, all on the Swing thread. Returns when they are done.
	 */
	public static void load(final Settings settings) {
		onSwing(new Runnable() {
			public void run() {
				for (SettingsListener listener : listeners) {
					listener.beforeLoad();
				}
				current = settings;
				for (SettingsListener listener : listeners) {
					listener.afterLoadPass1();
				}
				for (SettingsListener listener : listeners) {
					listener.afterLoadPass2();
				}
			}
		});
	}

	/**
	 * Loads the settings saved in the file under DIRECTORY. Without a readable file the current
	 * settings stay as they are.
	 */
	public static void load() {
		if (!FILE.isFile()) {
			return;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(FILE)));
			try {
				load((Settings) in.readObject());
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			System.err.println("unable to read the settings from " + FILE + ", using defaults: " + e);
		}
	}

	private static void onSwing(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("settings listener failed", e.getCause());
		}
	}
}
