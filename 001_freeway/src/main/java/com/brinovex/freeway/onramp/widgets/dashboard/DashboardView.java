/*
 * Builds and runs one dashboard window: a frame with a settings button, a global-actions button
 * and a docking port that holds dashboard dockables. The settings popup adds built-in or chosen
 * widgets, remaps server names on mappable widgets, renames the dashboard, saves it as a template
 * or removes it. A template is written with Java serialization as the dashboard config, the frame
 * size, a dockable count, each dockable config and then the layout, and loading reads them back in
 * that same order. The controller singleton is told whenever a dockable is added or removed and
 * when the dashboard goes away. Undocking the last dockable tears the whole dashboard down.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.MyFileChooser;
import com.brinovex.freeway.onramp.ui.MyOptionDialog;
import com.brinovex.freeway.onramp.ui.docking.DockableCloseAction;
import com.brinovex.freeway.onramp.ui.images.Images;
import com.brinovex.freeway.onramp.widgets.notifier.Notifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;

import org.flexdock.docking.Dockable;
import org.flexdock.docking.DockingManager;
import org.flexdock.docking.DockingPort;
import org.flexdock.docking.activation.ActiveDockableTracker;
import org.flexdock.docking.defaults.DefaultDockingPort;
import org.flexdock.docking.event.DockingEvent;
import org.flexdock.docking.event.DockingListener;
import org.flexdock.docking.state.LayoutNode;
import org.flexdock.docking.state.tree.DockableNode;
import org.flexdock.perspective.Layout;
import org.flexdock.perspective.LayoutBuilder;
import org.flexdock.view.View;

public class DashboardView {

	private JFrame frame = new JFrame();

	private JPanel content = new JPanel(new BorderLayout());
	
	private DefaultDockingPort dockingPort;
	
	private final DashboardConfiguration config;
	
	private JButton settings;
	
	private JButton actions;
	
	/**
	 * Fires after each undock. Once the port holds no dockables, the frame is disposed and the
	 * controller drops this view, so an emptied dashboard never stays open.
	 */
	private DockingListener dockingListener = new DockingListener.Stub() {
		public void undockingComplete(DockingEvent evt) {
			if (dockingPort.getDockables().isEmpty()) {
				remove();
				DashboardController.getSingleton().removeDashboard(DashboardView.this);
			}
		}		
	};
	
	DashboardView(DashboardConfiguration config) {
		this.config = config;
		buildFrame();
	}
	
	private void buildFrame() {

		// The title comes from the configuration, so a renamed or template-loaded dashboard opens
		// with its stored name.
		frame.setTitle(config.title);
		frame.setMinimumSize(new Dimension(320, 200));

		settings = new JButton(Images.getIcon("settings.png"));
		settings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSettingsPopup(settings);
			}
		});
		
		actions = new JButton(Images.getIcon("action_large.png"));
		actions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JPopupMenu menu = new JPopupMenu();
				for (Action a : DashboardController.getSingleton().getGlobalActions())
					menu.add(new JMenuItem(a));
				menu.show(actions, actions.getWidth(), actions.getHeight());
			}
		});

		JPanel top = new JPanel(new BorderLayout());
		top.add(settings, BorderLayout.EAST);
		top.add(actions, BorderLayout.WEST);
		// Must run after the actions button is assigned above, because it reads that field to hide
		// the button when there are no global actions.
		updateActions();
		
		content.add(top, BorderLayout.NORTH);
		
		// The port is keyed by the dashboard's persistence id. The same id is unregistered in
		// remove() and remapped when a template is loaded.
		dockingPort = new DefaultDockingPort(config.persistenceId);
		dockingPort.addDockingListener(dockingListener);
		content.add(dockingPort, BorderLayout.CENTER);
	
		frame.setContentPane(content);
		
		frame.setLocationRelativeTo(FrameRegistry.getActiveWindow());
		FrameRegistry.register(frame, config.persistenceId);	
	}
	
	private void mapServerName() {

		// A LinkedHashSet keeps the port's iteration order, so the dialog lists widgets in a
		// stable order. Only widgets whose configuration is Mappable are offered.
		Set<DashboardDockable> set = new LinkedHashSet<DashboardDockable>();
		for (Dockable dockable : (Set<Dockable>) dockingPort.getDockables()) {
			if (dockable instanceof DashboardWidget) {
				DashboardWidget dw = (DashboardWidget) dockable;
				if (dw.getWidget().configuration() instanceof IWidgetConfiguration.Mappable) {
					set.add(dw);
				}
			}
		}
		
		MapServerNameDialog dialog = new MapServerNameDialog(set);
		dialog.setVisible(true);
		
		// The result is read after setVisible returns. Each selected widget's configuration is
		// type-checked again before the from/to names are applied to it.
		if (dialog.isOK()) {
			for (DashboardDockable dd : dialog.selected()) {
				DashboardWidget dw = (DashboardWidget) dd;
				IWidgetConfiguration wc = dw.getWidget().configuration();
				if (wc instanceof IWidgetConfiguration.Mappable) {
					IWidgetConfiguration.Mappable mappable = (IWidgetConfiguration.Mappable) wc;
					mappable.mapServerName(dialog.fromName(), dialog.toName());
				}
			}
		}
	}
	
	/**
	 * Static so it can be used on dockables created from a config before any view owns them. The
	 * action is added only when the dockable allows configuring.
	 */
	private static void maybeAddConfigure(final DashboardDockable dockable) {
		if (dockable.allowConfigure()) {
			dockable.addAction(new TitleBarAction("Configure", Images.getIcon("wrench.png"), Images.getIcon("wrench_rollover.png")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					dockable.configure();
				}
			});
		}
	}

	private static void maybeAddClose(final DashboardDockable dockable) {
		if (dockable.allowClose()) {
		dockable.addAction(new DockableCloseAction(dockable) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The default close action runs first and the controller is told afterwards, so
				// the dockable is closed in the UI before the controller forgets it.
				super.actionPerformed(e);
				DashboardController.getSingleton().removeDashboardDockable(dockable);
			}
		});
		}
	}
	
	private void showSettingsPopup(JComponent parent) {
		
		JPopupMenu menu = new JPopupMenu();
		
		menu.add(new SystemWidgetItem("Add Panel", DashboardPanel.class));
		menu.add(new SystemWidgetItem("Add Graph", DashboardGraph.class));
		menu.add(new SystemWidgetItem("Add Graph (Grid)", DashboardGraphGrid.class));
		menu.add(new SystemWidgetItem("Add Tree Map", DashboardTreeMap.class));
		menu.add(new SystemWidgetItem("Add Tree Map (Grid)", DashboardTreeMapGrid.class));
		menu.add(new SystemWidgetItem("Add Grid", DashboardGrid.class));
		menu.add(new SystemWidgetItem("Add Scatter Plot", DashboardScatterPlot.class));
		menu.add(new SystemWidgetItem("Add 3D Plot", Dashboard3DPlot.class));
		menu.add(new SystemWidgetItem("Add Book Depth", DashboardBookDepth.class));
			
		JMenuItem addWidget = new JMenuItem(new AbstractAction("Widgets...") {
			public void actionPerformed(ActionEvent e) {
				widgetMaintenance();
			}			
		});
		// Widgets... is disabled when the controller has no widgets to choose from.
		addWidget.setEnabled(!DashboardController.getSingleton().getWidgetList().isEmpty());
		menu.add(addWidget);

		menu.add(new JPopupMenu.Separator());
		
		menu.add(new JMenuItem(new AbstractAction("Map Server Name") {
			@Override
			public void actionPerformed(ActionEvent e) {
				mapServerName();				
			}
		}));
		
		menu.add(new JPopupMenu.Separator());
		
		menu.add(new JMenuItem(new AbstractAction("Name Dashboard") {	
			@Override
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(FrameRegistry.getActiveWindow(), "Enter dashboard name:");
				// An empty entry leaves both the stored title and the frame title unchanged.
				if (!StringUtils.isEmpty(name)) {
					config.title = name;
					frame.setTitle(name);
				}
			}
		}));
		
		menu.add(new JMenuItem(new AbstractAction("Save Dashboard As Local Template") {

			public void actionPerformed(ActionEvent e) {
				
				JFileChooser choose = new MyFileChooser();
				
				choose.setFileFilter(new FileFilter() {

					@Override
					public boolean accept(File f) {
						return f.isDirectory() || f.getName().endsWith(".dashboard");
					}

					@Override
					public String getDescription() {
						return "Dashboard Template (.dashboard)";
					}
					
				});
				
				if (choose.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
					return;
				
				File file = choose.getSelectedFile();
				if (file == null)
					return;
				
				saveDashboardAsTemplate(file);
			}
			
		}));
			
		menu.add(new JMenuItem(new AbstractAction("Remove Current Dashboard") {
			public void actionPerformed(ActionEvent e) {
				// Confirmation is asked only when the dashboard still holds dockables. An empty
				// one is removed at once.
				if (!dockingPort.getDockables().isEmpty()) {
					int choice = MyOptionDialog.showNegativeConfirmDialog(frame, "Remove this dashboard?", "Confirm Removal", JOptionPane.YES_NO_OPTION);
					if (choice != JOptionPane.YES_OPTION)
						return;
				}
				removeDashboard();
			}			
		}));
		menu.show(parent, 0, parent.getHeight());
	}
	
	private void removeDashboard() {
		// Iterates a snapshot, so unregistering and removing dockables inside the loop cannot
		// disturb the set being walked.
		Set<Dockable> copy = new HashSet<Dockable>(dockingPort.getDockables());
		for (Dockable dockable : copy) {
			if (dockable instanceof DashboardDockable) {
				DashboardDockable dd = (DashboardDockable) dockable;
				DockingManager.unregisterDockable(dockable);
				DashboardController.getSingleton().removeDashboardDockable(dd);
			}
		}

		// Dockables that are not dashboard dockables are left in the port. If any remain, an error
		// is shown and the frame is kept.
		if (!dockingPort.getDockables().isEmpty()) {
			JOptionPane.showMessageDialog(frame, "Cannot automatically remove non-dashboard elements.", "Dashboard Cannot Be Removed", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		remove();
		DashboardController.getSingleton().removeDashboard(this);
	}
	
	@SuppressWarnings("unchecked")
	public static void newDashboardFromTemplate(String name, byte[] data) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				DashboardConfiguration config = (DashboardConfiguration) in.readObject();
				Dimension size = (Dimension) in.readObject();
				int nconfig = in.readInt();
				Map<String, String> persistIdMap = new HashMap<String, String>();
				Collection<DashboardDockableConfiguration> configs = new LinkedList<DashboardDockableConfiguration>();
				for (int i = 0; i < nconfig; ++i) {
					DashboardDockableConfiguration c = (DashboardDockableConfiguration) in.readObject();
					DashboardDockableConfiguration copy = c.copy();
					persistIdMap.put(c.getPersistId(), copy.getPersistId());
					configs.add(copy);
				}
				LayoutNode layout = (LayoutNode) in.readObject();
				
				DashboardConfiguration configCopy = new DashboardConfiguration();
				configCopy.title = config.title;
				persistIdMap.put(config.persistenceId, configCopy.persistenceId);
				
				DashboardView view = DashboardController.getSingleton().newDashboard(configCopy);
				view.frame.setSize(size);
				
				for (DashboardDockableConfiguration c : configs) {
					DashboardDockable dockable = createDockableFromConfig(c);
					// Configs that cannot be turned into a dockable come back as null and are
					// skipped, so the rest of the template still loads.
					if (dockable != null)
						view.addDashboardDockable(dockable);
				}
				
				fixUpLayout(layout, persistIdMap);
				
				// The layout is imported only after every dockable has been added, and after the
				// ids in the layout were rewritten to the copies' ids.
				view.dockingPort.clear();
				view.dockingPort.importLayout(layout);
			
			} finally {
				in.close();
				DashboardController.getSingleton().checkWidgetLicenses();
			}
			Notifier.notify("loaded template " + name);
		} catch (Exception e) {
			Notifier.notifyAsError("Unable to load template", e);
		}
	}

	/**
	 * Rewrites ids depth-first, children before their parent. A DockableNode with id "A", where
	 * the map holds A to B, ends up with id B. An id that is missing from the map is set to null.
	 */
	private static void fixUpLayout(LayoutNode node, Map<String, String> persistIdMap) {
		Enumeration<LayoutNode> e = (Enumeration<LayoutNode>) node.children();
		while (e.hasMoreElements())
			fixUpLayout(e.nextElement(), persistIdMap);
		if (node instanceof DockableNode) {
			DockableNode dn = (DockableNode) node;
			dn.setDockableId(persistIdMap.get(dn.getDockableId()));
		}
	}
	
	private void saveDashboardAsTemplate(File file) {
		// Every dockable is checked before the file is opened, so a dashboard holding anything
		// else writes no file at all.
		for (Dockable d : (Set<Dockable>) dockingPort.getDockables()) {
			if (!(d instanceof DashboardDockable)) {
				JOptionPane.showMessageDialog(FrameRegistry.getActiveWindow(),
						"Dashboard contains non-dashboard elements and cannot be saved as a template.",
						"Unable to Save as Template", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// Appends .dashboard when missing, so "x" is saved as "x.dashboard" in the same directory.
		if (!file.getName().endsWith(".dashboard"))
			file = new File(file.getParent(), file.getName() + ".dashboard");
		try {
			ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(file));
			try {
				// Refreshes config.layout before config is serialized, so the stored configuration
				// carries the current layout.
				updateConfiguration();
				os.writeObject(config);
				os.writeObject(frame.getSize());
				// The count written here tells the reader how many dockable configs follow. The
				// pre-check above guarantees every dockable in the loop is a DashboardDockable.
				os.writeInt(dockingPort.getDockables().size());
				for (DashboardDockable dd : (Set<DashboardDockable>) dockingPort.getDockables()) {
					// beforeSave runs on each dockable just before its config is written.
					dd.beforeSave();
					os.writeObject(dd.config);
				}
				os.writeObject(dockingPort.exportLayout().clone());
			} finally {
				os.close();
			}
			Notifier.notify("saved template " + file);
		} catch (Exception e) {
			Notifier.notifyAsError("Unable to save template", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static DashboardDockable createDockableFromConfig(DashboardDockableConfiguration config) {
		try {
			Class configClass = Class.forName(config.clazz);
			if (!(configClass.equals(DashboardWidget.class))) {
				// automatically transform
				config = DashboardWidget.WidgetConfiguration.fromOld(
							config.getPersistId(), 
							config.clazz, 
							DashboardController.getSingleton().serialize(config));
			}
			Class<DashboardDockable> clazz = (Class<DashboardDockable>) Class.forName(config.clazz);
			DashboardDockable dd = clazz
				.getConstructor(DashboardDockableConfiguration.class)
				.newInstance(config);
			maybeAddClose(dd);
			maybeAddConfigure(dd);
			return dd;
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	private void widgetMaintenance() {
		WidgetDescriptor descriptor = new ConfigureWidgets().choose();
		// A null descriptor means nothing was chosen. The widget license check runs either way.
		if (descriptor != null) {
			try {
				addDashboardDockable(new DashboardWidget(descriptor.classname));
			}
			catch (Exception e) {
				Notifier.notifyAsError("unable to add widget", e);
			}
		}
		DashboardController.getSingleton().checkWidgetLicenses();
	}
	
	/**
	 * The controller always learns of the dockable. Docking, activation, the title-bar actions and
	 * the repaint happen only when the dockable has a UI.
	 */
	private void addDashboardDockable(DashboardDockable dd) {
		DashboardController.getSingleton().addDashboardDockable(dd);
		if (dd.hasUI()) {
			findDockingPort().dock((Dockable) dd, "EAST");
			ActiveDockableTracker.getTracker(frame).setActive(dd);
			maybeAddClose(dd);
			maybeAddConfigure(dd);
			frame.validate();
			frame.repaint();
		}
	}
	
	
	/**
	 * Returns the docking port of the first active View, so new dockables land next to the focused
	 * one. It falls back to the dashboard's root port.
	 */
	private DockingPort findDockingPort() {
		DockingPort port = dockingPort;
		for (View v : (Set<View>) port.getDockables()) {
			if (v.isActive()) {
				port = v.getDockingPort();
				break;
			}
		}
		return port;
	}
	
	void updateConfiguration() {
		// flexdock 1.2.4 keeps the docking port in the layout as a user object; the clone leaves it
		// out, so the layout can be serialized
		config.layout = (LayoutNode) LayoutBuilder.getInstance().createLayout(dockingPort).clone();
	}
	
	public DashboardConfiguration getConfiguration() {
		return config;
	}
	
	void remove() {
		// The content pane is replaced before dispose, so the disposed frame no longer holds the
		// docking port.
		frame.setContentPane(new JPanel());
		frame.dispose();
		FrameRegistry.remove(frame);
		DockingManager.unregisterDockable(config.persistenceId);
		dockingPort.clear();
		dockingPort.removeDockingListener(dockingListener);
	}
	
	void updateActions() {
		actions.setVisible(!DashboardController.getSingleton().getGlobalActions().isEmpty());		
	}
	
	private class SystemWidgetItem extends JMenuItem {
		
		public SystemWidgetItem(String title, final Class<? extends SystemWidget> clazz) {
			super(title);
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					DashboardView.this.addDashboardDockable(new DashboardWidget(clazz.getName()));
				}
			});
		}
	}

	void restoreLayout() {
		// A null layout means none has been stored through updateConfiguration yet, and the port
		// is left as it is.
		if (config.layout != null) {
			Layout layout = new Layout();
			layout.setRestorationLayout(config.layout);
			layout.apply(dockingPort);
		}
	}
}
