package com.brinovex.freeway.onramp.ui.docking;

import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.widgets.dashboard.DashboardController;
import com.brinovex.freeway.onramp.widgets.dashboard.DashboardDockable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.flexdock.docking.Dockable;
import org.flexdock.docking.DockingManager;
import org.flexdock.docking.DockingPort;
import org.flexdock.docking.activation.ActiveDockableTracker;
import org.flexdock.docking.defaults.DefaultDockingPort;
import org.flexdock.docking.floating.frames.DockingFrame;
import org.flexdock.docking.state.FloatingGroup;
import org.flexdock.docking.state.LayoutNode;
import org.flexdock.docking.state.tree.SplitNode;
import org.flexdock.perspective.Layout;
import org.flexdock.perspective.LayoutBuilder;
import org.flexdock.perspective.PerspectiveManager;
import org.flexdock.plaf.PlafManager;
import org.flexdock.view.View;

/**
 * All state is static. init() must run before restoreLayout, dock or getMainFrame can use the main
 * frame.
 */
public class LayoutController {
	
	private static JFrame frame;
	private static boolean dockingEnabled = true;
	
	static {
		// The result is discarded; the call only forces PlafManager to load before any docking
		// class is used.
		PlafManager.getSystemThemeName();
	}
	
	public static void disableDocking() {
		// This only affects later dock calls; views already docked stay where they are.
		dockingEnabled = false;
	}
	
	public static boolean isDockingEnabled() {
		return dockingEnabled;
	}
	
	/**
	 * Init for layout behavior. Docking is set up here and listeners are attached to get
	 * docking persistence work.
	 */
	public static void init() {
		// a dockingport
		DefaultDockingPort dockingPort = new DefaultDockingPort("main");
		
		// A port that holds a single view shows it without a tab strip.
		dockingPort.setSingleTabAllowed(false);
		
		dockingPort.setTabsAsDragSource(false);
		
		// the frame which will host the dockingport
		frame = new JFrame("BrinoVex " + ClientController.getController().ApplicationName());
		frame.setContentPane(dockingPort);
		
		// registering the closing so that the app terminates
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// windowClosing fires before DISPOSE_ON_CLOSE disposes the frame, so stop() runs while the
		// frame still exists.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {	
				ClientController.getController().stop();
			}
		});
		
		// save, restoreLayout and dock all look this port up by "main", so the id must stay in
		// sync.
		DockingManager.setMainDockingPort(dockingPort, "main");
		
		Settings.addListener(new Settings.SettingsListener() {
			
			public void beforeSavePass2() {
			}
			
			public void beforeSavePass1() {
				// The layout is captured into Settings in the first pre-save pass, before the
				// settings are written.
				save();
			}
			
			public void beforeLoad() {
				
				// remove registrations
				for (String fgid : PerspectiveManager.getInstance().getCurrentPerspective().getLayout()
						.getFloatingGroupIds()) {
					// Registrations are removed even for groups that have no frame; only framed
					// groups are destroyed.
					FrameRegistry.remove(fgid);
					FloatingGroup fg = DockingManager.getFloatManager().getGroup(fgid);
					if (fg != null && fg.getFrame() != null) {
						fg.getFrame().destroy();
						fg.destroy();
					}
				}
			}
			
			public void afterLoadPass2() {
				// Restoring is deferred to the event thread, so it runs after loading has
				// returned.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						restoreLayout();
					}
				});
			}
			
			public void afterLoadPass1() {
			}
		});
		
		// set the size of the frame
		frame.setSize(new Dimension(800, 600));
		
		FrameRegistry.register(frame);
	}
	
	private static void save() {
		// flexdock 1.2.4's tree holds the live docking port as a user object, which does not
		// serialize; the clone copies the nodes without it.
		Settings.current().mainLayout = (LayoutNode) LayoutBuilder.getInstance().createLayout(
				DockingManager.getDockingPort("main")).clone();
		// The map is rebuilt on every save, so groups that were closed since the last save drop
		// out.
		Settings.current().floatingGroups = new HashMap<String, List<String>>();
		for (String fgid : PerspectiveManager.getInstance().getCurrentPerspective().getLayout()
				.getFloatingGroupIds()) {
			FloatingGroup fg = DockingManager.getFloatManager().getGroup(fgid);
			// Groups without a frame, or with no dockables, are not saved; empty floating windows
			// are not restored.
			if (fg == null || fg.getFrame() == null || fg.getDockableCount() == 0) {
				continue;
			}
			List<String> dockableIds = new LinkedList<String>();
			for (Dockable dockable : (Set<Dockable>) fg.getFrame().getDockingPort().getDockables()) {
				dockableIds.add(dockable.getPersistentId());
			}
			Settings.current().floatingGroups.put(fgid, dockableIds);
			// Floating frames created by dragging are registered under their group id the first
			// time they are saved.
			if (!FrameRegistry.isRegistered(fg.getFrame())) {
				FrameRegistry.register(fg.getFrame(), fgid);
			}
		}
	}
	
	/**
	 * Order matters: main layout, then dashboards, then saved floating groups, then leftovers.
	 * Anything placed earlier counts as docked, so only still-undocked views go to "default".
	 */
	public static void restoreLayout() {
		DockingPort dockingPort = DockingManager.getDockingPort("main");
		
		if (Settings.current().mainLayout != null) {
			Layout layout = new Layout();
			layout.setRestorationLayout(Settings.current().mainLayout);
			layout.apply(dockingPort);
			// flexdock 1.2.4 gives a restored split its proportion while the split has no size yet,
			// so its divider comes out unset: once the frame is laid out, each split, outer ones
			// first, takes its saved proportion.
			Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) Settings.current().mainLayout).breadthFirstEnumeration();
			while (nodes.hasMoreElements()) {
				TreeNode node = nodes.nextElement();
				if (node instanceof SplitNode) {
					frame.validate();
					((SplitNode) node).getSplitPane().setDividerLocation(((SplitNode) node).getPercentage());
				}
			}
		}
		
		DashboardController.getSingleton().restoreLayout(); 
		
		if (Settings.current().floatingGroups != null) {
			for (Map.Entry<String, List<String>> entry : Settings.current().floatingGroups.entrySet()) {
				String id = entry.getKey();
				FloatingGroup fg = new FloatingGroup(id);
				PerspectiveManager.getInstance().getCurrentPerspective().getLayout().addFloatingGroup(fg);
				DockingFrame df = new DockingFrame(frame, id);
				fg.setFrame(df);
				
				for (String dockableId : entry.getValue()) {
					DockingManager.dock(DockingManager.getDockable(dockableId), df.getDockingPort(), "CENTER");
				}
				
				FrameRegistry.register(df, id);
				df.setMinimumSize(new Dimension(320,200));
			}
		}
		
		// add all undocked dockables to the default group
		FloatingGroup defgrp = null;
		for (Object id : DockingManager.getDockableIds()) {
			String sid = (String) id;
			if (!DockingManager.isDocked(DockingManager.getDockable(sid))) {
				// the dockable is not docked. dock it in the default floating group.
				Dockable d = DockingManager.getDockable(sid);
				// An empty dashboard stays undocked and never forces the default group into
				// existence.
				if (d instanceof DashboardDockable && !((DashboardDockable) d).hasUI()) {
					// do not add empty dashboards to the default group
					continue;
				}
				// The default group and its frame are created only for the first leftover view. If
				// none remain, no extra window opens.
				if (defgrp == null) {
					System.err.println("creating default for " + sid);
					defgrp = new FloatingGroup("default");
					DockingFrame df = new DockingFrame(frame, defgrp.getName());
					defgrp.setFrame(df);
					PerspectiveManager.getInstance().getCurrentPerspective().getLayout().addFloatingGroup(defgrp);
				}
				
				DockingManager.dock(DockingManager.getDockable(sid), defgrp.getFrame().getDockingPort(), "CENTER");
				System.out.println("adding " + sid + " to default");
			}
		}
		
		if (defgrp != null) {
			// The default floating window opens at the main frame's size.
			defgrp.getFrame().setSize(frame.getSize());
			defgrp.getFrame().setVisible(true);
		}
		
		FrameRegistry.register(frame);
		
	}
	
	/**
	 * Docks the {@link View} into the {@link DockingPort}.
	 * @param dockable
	 */
	public static void dock(View dockable) {
		dock(dockable, null);
	}
	
	/**
	 * Docks the {@link View} into the {@link DockingPort}.
	 * @param dockable
	 * @param position where to place the window if docking is disabled. If null, default position will be used.
	 */
	public static void dock(View dockable, Point position) {
		
		// Without docking, each view gets its own JFrame and its content pane is moved into it.
		if (!isDockingEnabled()) {
			JFrame f = new JFrame();
			f.setContentPane(dockable.getContentPane());
			f.pack();
			if (position != null) {
				f.setLocation(position);
			}
			f.setVisible(true);
			f.setTitle(dockable.getTitle());
			f.setIconImage(ClientController.getController().getApplicationIcon().getImage());
			
			// ensure the f is destroyed when it's closed
			f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			
			// register a listener so the view will be closed when the f is
			f.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					// close the view through its close action button
					dockable.getActionButton("close").doClick();
					super.windowClosed(e);
				}
			});
			return;
		}
		
		// A new view joins the port of the active dockable, or "main" if none is active, always at
		// CENTER.
		Dockable active = ActiveDockableTracker.getActiveDockable();
		if (active != null) {
			DockingManager.getDockingPort(active).dock((Dockable) dockable, "CENTER");
		} else {
			DockingManager.getDockingPort("main").dock((Dockable) dockable, "CENTER");
		}
		
	}

	public static JFrame getMainFrame() {
		return frame;
	}
	
}
