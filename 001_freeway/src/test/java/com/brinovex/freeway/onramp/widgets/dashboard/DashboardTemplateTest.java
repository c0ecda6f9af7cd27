/*
 * Exercises dashboard templates in two ways. One test opens the dashboard's menu, picks the
 * save-as-template item and checks which files the chooser offers. The other builds a template
 * byte stream by hand, with one dockable whose class cannot be loaded, and checks that the other
 * dockable is still restored. Two helpers support them: one finds a dashboard's docking port by
 * its persistence id, the other docks a new panel widget into a region. Swing work goes through
 * RecordingOnRampController.onSwing, and waits for windows run off the Swing thread through
 * WidgetFixture.await.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.flexdock.docking.Dockable;
import org.flexdock.docking.defaults.DefaultDockingPort;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A dashboard saved as a local template and a new dashboard made from a template.
 */
public class DashboardTemplateTest {

	/**
	 * A fresh temporary folder for each test gives the chooser a real directory and a real file
	 * with the .dashboard extension to judge.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		DashboardFixture.start();
	}

	/**
	 * A dockable whose class this OnRamp does not have, as in a template from elsewhere.
	 */
	static class Gone extends DashboardDockableConfiguration {
		Gone(String persistId) {
			super(persistId, "Gone", "com.brinovex.gone.GoneDockable");
		}
	}

	/**
	 * The content tree of every JFrame is searched for the DefaultDockingPort whose persistent id
	 * equals the configuration's. It returns null when no frame holds one, so callers must have
	 * created the dashboard first.
	 */
	private static DefaultDockingPort port(DashboardConfiguration config) {
		for (Window w : Window.getWindows())
			if (w instanceof JFrame)
				for (DefaultDockingPort p : RecordingOnRampController.find(((JFrame) w).getContentPane(), DefaultDockingPort.class))
					if (config.persistenceId.equals(p.getPersistentId()))
						return p;
		return null;
	}

	/**
	 * The panel is registered with the controller before it is docked into the named region of the
	 * view's port, as the restore test does.
	 */
	private static DashboardWidget panel(DashboardView view, String region) {
		DashboardWidget panel = new DashboardWidget(DashboardPanel.class.getName());
		DashboardController.getSingleton().addDashboardDockable(panel);
		port(view.getConfiguration()).dock((Dockable) panel, region);
		return panel;
	}

	@Test
	public void templateChooserShowsFolders() throws Exception {
		final DashboardConfiguration config = new DashboardConfiguration();
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				DashboardController.getSingleton().newDashboard(config);
				JFrame frame = (JFrame) port(config).getTopLevelAncestor();
				frame.setVisible(true);
				// The menu button is reached through the layouts: the frame's NORTH component,
				// then that container's EAST component. A change to either layout breaks these
				// casts.
				Container top = (Container) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
				((JButton) ((BorderLayout) top.getLayout()).getLayoutComponent(BorderLayout.EAST)).doClick();
				// After doClick, the opened popup is the first element of the selected menu path,
				// and its items are matched by their text.
				for (MenuElement e : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getSubElements())
					if ("Save Dashboard As Local Template".equals(((JMenuItem) e).getText())) {
						// The menu is closed and the save item is clicked in a later event, after
						// this runnable and onSwing have returned, so the test thread is free to
						// wait for the chooser.
						MenuSelectionManager.defaultManager().clearSelectedPath();
						final JMenuItem save = (JMenuItem) e;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								save.doClick();
							}
						});
					}
			}
		});
		final JFileChooser[] chooser = new JFileChooser[1];
		// Every showing window is searched for a file chooser. The check is repeated every 50 ms
		// for up to 20 seconds, and the chooser from the last matching window is kept.
		WidgetFixture.await("asked where to save", new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof Container) {
						List<JFileChooser> found = RecordingOnRampController.find((Container) w, JFileChooser.class);
						if (!found.isEmpty())
							chooser[0] = found.get(0);
					}
				return chooser[0] != null;
			}
		});
		final File folder = temp.newFolder();
		final File template = temp.newFile("kept.dashboard");
		final boolean[] shown = new boolean[2];
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				// accept is the chooser's filter test. Both the folder and the .dashboard file
				// must pass it for the user to be able to navigate to and pick a template.
				shown[0] = chooser[0].accept(folder);
				shown[1] = chooser[0].accept(template);
				// Cancelling closes the chooser's dialog so it does not stay showing during later
				// tests.
				chooser[0].cancelSelection();
			}
		});
		assertTrue("folder shown", shown[0]);
		assertTrue("template shown", shown[1]);
	}

	@Test
	public void templateWithADockableThatCannotBeMadeGivesTheOthers() throws Exception {
		final DashboardConfiguration config = new DashboardConfiguration();
		config.title = "From a template";
		// An array lets the anonymous Runnable hand the bytes it builds back to the enclosing
		// method.
		final byte[][] data = new byte[1][];
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				DashboardView view = DashboardController.getSingleton().newDashboard(config);
				DashboardWidget kept = panel(view, "CENTER");
				DashboardWidget lost = panel(view, "EAST");
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream os = new ObjectOutputStream(bytes);
					// The template is written in this order: the configuration, the size, the
					// dockable count, each dockable configuration, and then the layout. This is
					// the form handed to newDashboardFromTemplate below.
					os.writeObject(config);
					os.writeObject(new Dimension(400, 300));
					// The count of 2 covers the Gone entry and the kept panel's configuration.
					os.writeInt(2);
					// Gone takes the persistence id of the EAST panel, so the layout names a
					// dockable whose class cannot be made, while the CENTER panel keeps its real
					// configuration.
					os.writeObject(new Gone(lost.config().getPersistId()));
					os.writeObject(kept.config());
					// The layout is exported from the port while it holds both panels, so it
					// refers to both persistence ids.
					os.writeObject(port(config).exportLayout().clone());
					os.close();
					data[0] = bytes.toByteArray();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				DashboardView.newDashboardFromTemplate("gone.dashboard", data[0]);
			}
		});
		int panels = 0;
		// Both dashboards carry the same title, so the new one is told apart from the template's
		// source by identity. The panel widgets docked in the new one are then counted.
		for (DashboardConfiguration c : Settings.current().dashboards)
			if (c != config && "From a template".equals(c.title))
				for (Object d : port(c).getDockables())
					if (d instanceof DashboardWidget && ((DashboardWidget) d).getWidget() instanceof DashboardPanel)
						panels++;
		// Exactly one panel is expected: the CENTER panel is rebuilt, and the Gone entry yields no
		// panel.
		assertEquals(1, panels);
	}
}
