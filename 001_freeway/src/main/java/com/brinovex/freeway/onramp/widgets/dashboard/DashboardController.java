/*
 * Keeps the one registry of open dashboard views and dockables, mirrors dashboard and dockable
 * additions and removals into Settings.current(), and owns the class loader for widgets in the
 * widgets directory. start must run first: it builds the loader through updateWidgets, restores
 * views and dockables from settings, then subscribes to on-ramp messages and to settings save and
 * load events. Signals from the server are deserialized with the widget loader and passed to
 * subscribed widgets on the Swing thread. On connect it publishes Logon and runs the license
 * check, and on disconnect it publishes Logoff.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.IOUtils;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.UserSignal;
import com.brinovex.freeway.clientserver.messages.RegisterWidgetRequest;
import com.brinovex.freeway.clientserver.messages.RegisterWidgetResponse;
import com.brinovex.freeway.clientserver.messages.SendSignalRequest;
import com.brinovex.freeway.clientserver.messages.WidgetSignalMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.ConnectionMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.services.ISetupService;
import com.brinovex.freeway.onramp.api.signals.Logoff;
import com.brinovex.freeway.onramp.api.signals.Logon;
import com.brinovex.freeway.onramp.services.InstrumentService;
import com.brinovex.freeway.onramp.services.OrderService;
import com.brinovex.freeway.onramp.services.QuoteService;
import com.brinovex.freeway.onramp.services.SetupService;
import com.brinovex.freeway.onramp.services.TheoService;
import com.brinovex.freeway.onramp.services.TradeService;
import com.brinovex.freeway.onramp.widgets.custom.IWidgetController;
import com.brinovex.freeway.onramp.widgets.custom.MissingWidget;
import com.brinovex.freeway.onramp.widgets.custom.WidgetClassLoader;
import com.brinovex.freeway.onramp.widgets.custom.WidgetManagementHandler;
import com.brinovex.freeway.onramp.widgets.notifier.Notifier;
import com.brinovex.messaging.Dispatcher;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class DashboardController implements IWidgetController {
	private static final OnRampController onRampController = OnRampController.getController();
	private Set<DashboardView> views = new HashSet<DashboardView>();
	private Set<DashboardDockable> dockables = new HashSet<DashboardDockable>();
	/**
	 * Copy-on-write so the Swing-thread loop in the signal handler iterates a snapshot while
	 * widgets subscribe or unsubscribe.
	 */
	private Set<IWidget> signalSubscribers = new CopyOnWriteArraySet<IWidget>();
	private Set<Action> globalActions = new CopyOnWriteArraySet<Action>();
	private static final DashboardController instance = new DashboardController();

	private DashboardController() {
	}

	/**
	 * Scanned by WidgetClassLoader.create on every updateWidgets and also handed to
	 * WidgetManagementHandler.
	 */
	private final static File widgetsdir = new File(Settings.DIRECTORY, "widgets");

	public static DashboardController getSingleton() {
		return instance;
	}

	/**
	 * Releases every DashboardWidget, swaps in a fresh class loader and descriptor list, then
	 * reloads the widgets; non-widget dockables are left untouched.
	 */
	@Override
	public void updateWidgets() {
		// release the current widgets before the class loader is replaced
		for (DashboardDockable dockable : dockables) {
			if (!(dockable instanceof DashboardWidget)) {
				continue;
			}
			// Each step catches Throwable on its own, so one failing widget neither stops the loop
			// nor skips its cleanup.
			try {
				try {
					dockable.beforeSave();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			} finally {
				try {
					dockable.cleanup();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
		// widgetLoader is still null on the first call from start, so there is nothing to close.
		try {
			if (widgetLoader != null)
				widgetLoader.close();
		} catch (IOException e) {
			Notifier.notifyAsError("unable to close shared class loader", e);
		}
		widgetLoader = WidgetClassLoader.create(widgetsdir);
		// Rebuilt from the new loader; getWidgetList and getWidgetDescriptor read this list.
		available = WidgetClassLoader.getAvailable(widgetLoader);

		// Failures are reported per widget, so the remaining widgets still reload.
		for (DashboardDockable dockable : dockables) {
			try {
				if (dockable instanceof DashboardWidget) {
					((DashboardWidget) dockable).reload();
				}
			} catch (Exception e) {
				Notifier.notifyAsError("unable to reload widget", e);
			}
		}
	}

	/**
	 * The directory is created before updateWidgets scans it, and updateWidgets runs before
	 * restore so widgetLoader and the available list exist when dockables are built; on this first
	 * call dockables is empty, so only the loader is set up.
	 */
	public void start() {
		widgetsdir.mkdirs();
		updateWidgets();
		restore();
		IOnRampSubscriber handler = new OnRampSubscriberAdapter() {
			// A null user means the signal is for every user.
			public void handleMessage(final WidgetSignalMessage message) {
				// ignore signals addressed to another user
				if (message.user != null && !message.user.equals(ClientController.getController().getCurrentUser()))
					return;
				WidgetSignal signal;
				try {
					signal = (WidgetSignal) widgetLoader.deserialize(message.serialized);
				} catch (Exception e) {
					Notifier.notifyAsError("unable to deserialize WidgetSignal", e);
					return;
				}
				handleMessage(signal);
			}

			public void handleMessage(final WidgetSignal signal) {
				System.err.println("dispatching signal " + signal);
				// Delivered later on the Swing event thread, so onSignal may touch UI components.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						for (IWidget dw : signalSubscribers)
							dw.onSignal(signal);
					}
				});
			}

			@Dispatcher.onswing
			public void handleMessage(ConnectionMessage m) {
				if (!m.connected)
					onRampController.publish(new Logoff());
				else {
					onRampController.publish(new Logon());
					// Blocks on one server round trip per installed widget before it returns.
					checkWidgetLicenses();
				}
			}
		};
		onRampController.subscribe(handler);
		onRampController.subscribe(new WidgetManagementHandler(widgetsdir, this));

		Settings.addListener(new Settings.SettingsListener() {

			@Override
			public void beforeSavePass1() {
				// Dockables flush their state into their configurations, then views update theirs,
				// before the settings are written.
				for (DashboardDockable dockable : dockables) {
					dockable.beforeSave();
				}
				for (DashboardView view : views) {
					view.updateConfiguration();
				}
			}

			@Override
			public void beforeSavePass2() {
			}

			@Override
			public void beforeLoad() {
				// Iterates a copy so the loop stays valid if remove() changes views.
				Set<DashboardView> copy = new HashSet<DashboardView>(views);
				for (DashboardView view : copy) {
					view.remove();
				}
				views.clear();
			}

			@Override
			public void afterLoadPass1() {
				restore();
			}

			@Override
			public void afterLoadPass2() {
			}

		});
	}

	public void stop() {
	}

	/**
	 * Builds views and dockables from Settings.current(), first replacing null collections with
	 * empty sets so later adds and removes on them work.
	 */
	private void restore() {
		if (Settings.current().dashboards == null)
			Settings.current().dashboards = new HashSet<DashboardConfiguration>();
		for (DashboardConfiguration config : Settings.current().dashboards)
			views.add(new DashboardView(config));
		if (Settings.current().dockables == null)
			Settings.current().dockables = new HashSet<DashboardDockableConfiguration>();
		// Failed configurations are gathered and removed after the loop, since removing from the
		// set being iterated would break the iteration; with three configs where the second
		// throws, two dockables are built and the second config is dropped, so it is not saved
		// again.
		Set<DashboardDockableConfiguration> failed = new HashSet<DashboardDockableConfiguration>();
		for (DashboardDockableConfiguration config : Settings.current().dockables) {
			try {
				DashboardDockable dockable = DashboardView.createDockableFromConfig(config);
				if (dockable != null)
					dockables.add(dockable);
				else
					failed.add(config);
			} catch (Exception e) {
				failed.add(config);
				Notifier.notifyAsError("unable to restore a DashboardDockable", e);
			}
		}
		Settings.current().dockables.removeAll(failed);
	}

	public void restoreLayout() {
		for (DashboardView view : views)
			view.restoreLayout();
	}

	public void sendUserSignal(String command) {
		onRampController.sendToServer(new SendSignalRequest(new UserSignal(command)));
	}

	public void newDashboard() {
		DashboardConfiguration config = new DashboardConfiguration();
		views.add(new DashboardView(config));
		Settings.current().dashboards.add(config);
	}

	/**
	 * Same as newDashboard() but with a given configuration, returning the view to the caller.
	 */
	DashboardView newDashboard(DashboardConfiguration config) {
		DashboardView view = new DashboardView(config);
		views.add(view);
		Settings.current().dashboards.add(config);
		return view;
	}

	public void newDashboardFromTemplate(File file) {
		try {
			// The whole file is read into memory; on an IOException an error is reported and no
			// dashboard is made.
			DashboardView.newDashboardFromTemplate(file.getName(), IOUtils.readFile(file));
		} catch (IOException e) {
			Notifier.notifyAsError("unable to read template file", e);
		}
	}

	public void newDashboardFromTemplate(String name, byte[] data) {
		DashboardView.newDashboardFromTemplate(name, data);
	}

	void removeDashboard(DashboardView view) {
		views.remove(view);
		Settings.current().dashboards.remove(view.getConfiguration());
	}

	void removeDashboardDockable(DashboardDockable dockable) {
		Settings.current().dockables.remove(dockable.config);
		dockables.remove(dockable);
		// Settings and registry are updated before cleanup, so a failing cleanup still leaves the
		// dockable unregistered.
		dockable.cleanup();
	}

	void addDashboardDockable(DashboardDockable dd) {
		dockables.add(dd);
		Settings.current().dockables.add(dd.config);
	}

	/**
	 * Empty until the first updateWidgets.
	 */
	private Collection<WidgetDescriptor> available = new LinkedList<WidgetDescriptor>();
	private WidgetClassLoader widgetLoader;

	public Collection<WidgetDescriptor> getWidgetList() {
		return Collections.unmodifiableCollection(available);
	}

	/**
	 * Any failure, such as an unknown class, a class that is not an IWidget, a missing no-argument
	 * constructor or a null loader, is reported, and a MissingWidget placeholder is returned
	 * instead, so callers never get null.
	 */
	public IWidget createWidget(String classname) {
		try {
			return (IWidget) widgetLoader.loadClass(classname).newInstance();
		} catch (Exception e) {
			Notifier.notifyAsError("unable to create widget '" + classname + "'", e);
		}
		return new MissingWidget(classname);
	}

	/**
	 * Synchronized so overlapping checks run one at a time; every widget costs a blocking
	 * RegisterWidgetRequest, so a class installed twice is checked twice.
	 */
	public synchronized void checkWidgetLicenses() {
		final Set<DashboardWidget> errors = new HashSet<DashboardWidget>();
		for (DashboardDockable d : dockables) {
			if (d instanceof DashboardWidget) {
				String classname = ((DashboardWidget) d).config().classname;
				RegisterWidgetResponse rsp = onRampController.sendToServerAndWait(new RegisterWidgetRequest(classname), RegisterWidgetResponse.class);
				if (rsp == null || !rsp.isOK()) { // no answer is no licence
					Notifier.notify("widget disabled, '" + classname + " failed license check!");
					errors.add((DashboardWidget) d);
				}
			}
		}
		// Sets state on the Swing thread for every widget in dockables: with widgets A and B where
		// B gets no reply, A is enabled and B disabled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (DashboardDockable d : dockables) {
					if (d instanceof DashboardWidget)
						((DashboardWidget) d).setLicenseState(!errors.contains(d));
				}
			}
		});
	}

	/**
	 * Goes through widgetLoader so configuration classes from widget jars resolve.
	 */
	public IWidgetConfiguration deserialize(byte[] config) {
		return (IWidgetConfiguration) WidgetSerializer.fromByteArray(config, widgetLoader);
	}

	public byte[] serialize(IWidgetConfiguration configuration) {
		return WidgetSerializer.toByteArray(configuration, widgetLoader);
	}

	/**
	 * Every open view refreshes its actions, so the new action shows at once.
	 */
	@Override
	public void addGlobalAction(Action a) {
		globalActions.add(a);
		for (DashboardView view : views) {
			view.updateActions();
		}
	}

	@Override
	public void subscribeToSignals(IWidget widget) {
		signalSubscribers.add(widget);
	}

	@Override
	public void unsubscribeFromSignals(IWidget widget) {
		signalSubscribers.remove(widget);
	}

	@Override
	public IInstrumentServiceNonPublic getInstrumentService() {
		return InstrumentService.getSingleton();
	}

	@Override
	public IQuoteServiceNonPublic getQuoteService() {
		return QuoteService.getSingleton();
	}

	@Override
	public ITheoServiceNonPublic getTheoService() {
		return TheoService.getSingleton();
	}

	@Override
	public IOrderServiceNonPublic getOrderService() {
		return OrderService.getSingleton();
	}

	@Override
	public ITradeServiceNonPublic getTradeService() {
		return TradeService.getSingleton();
	}

	@Override
	public ISetupService getSetupService() {
		return SetupService.getSingleton();
	}

	@Override
	public void removeGlobalAction(Action a) {
		globalActions.remove(a);
		for (DashboardView view : views) {
			view.updateActions();
		}
	}

	/**
	 * A class installed twice gives two equal entries; getWidgetDescriptor throws if a widget's
	 * class is missing from available.
	 */
	public Collection<WidgetDescriptor> getNoUIWidgetList() {
		List<WidgetDescriptor> installed = new LinkedList<WidgetDescriptor>();
		for (DashboardDockable dd : dockables) {
			if (dd instanceof DashboardWidget) {
				DashboardWidget dw = (DashboardWidget) dd;
				if (!dw.hasUI())
					installed.add(getWidgetDescriptor(dw.getWidget()));
			}
		}
		return installed;
	}

	/**
	 * Matches on the fully qualified class name of the widget instance.
	 */
	private WidgetDescriptor getWidgetDescriptor(IWidget widget) {
		for (WidgetDescriptor wd : available) {
			if (widget.getClass().getName().equals(wd.classname))
				return wd;
		}
		throw new IllegalStateException("unable to find WidgetDescriptor for " + widget.getClass().getName());
	}

	public void removeWidget(String classname) {
		Set<DashboardWidget> toRemove = new HashSet<DashboardWidget>();
		for (DashboardDockable dd : dockables) {
			if (dd instanceof DashboardWidget) {
				DashboardWidget dw = (DashboardWidget) dd;
				if (dw.getWidget().getClass().getName().equals(classname))
					toRemove.add(dw);
			}
		}
		// Removal is done after the scan, since removeDashboardDockable changes dockables.
		for (DashboardWidget dw : toRemove)
			removeDashboardDockable(dw);
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<Action> getGlobalActions() {
		return globalActions;
	}

	public ClassLoader getWidgetClassLoader() {
		return widgetLoader;
	}

}
