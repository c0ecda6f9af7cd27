package com.brinovex.freeway.onramp;

import com.brinovex.citylibrary.utilities.ObjectUtils;
import com.brinovex.freeway.clientserver.messages.LoadSettingsResponse;
import com.brinovex.freeway.onramp.services.InstrumentService;
import com.brinovex.freeway.onramp.services.OrderService;
import com.brinovex.freeway.onramp.services.QuoteService;
import com.brinovex.freeway.onramp.services.SetupService;
import com.brinovex.freeway.onramp.services.TheoService;
import com.brinovex.freeway.onramp.services.TradeService;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;
import com.brinovex.freeway.onramp.widgets.bookdepth.BookDepthController;
import com.brinovex.freeway.onramp.widgets.custom.WidgetSecurityManager;
import com.brinovex.freeway.onramp.widgets.dashboard.DashboardController;
import com.brinovex.freeway.onramp.widgets.grids.GridsController;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;
import com.brinovex.freeway.onramp.widgets.logviewer.LogViewerController;
import com.brinovex.freeway.onramp.widgets.notifier.NotifierController;
import com.brinovex.freeway.onramp.widgets.probes.ProbesController;
import com.brinovex.freeway.onramp.widgets.symbols.SymbolsController;
import com.brinovex.freeway.onramp.widgets.systemstatus.SystemStatusController;
import com.brinovex.freeway.onramp.widgets.usergroup.UserGroupController;
import com.brinovex.messaging.Dispatcher;

import javax.swing.SwingUtilities;

/**
 * The OnRamp client, and its start.
 * <p>
 * Usage: {@code OnRampController [host:port[,host:port...]]}. The servers are the first argument,
 * else the system property onramp.servers, else this machine's port 7001. The system property
 * onramp.mini=true starts the mini client, which leaves out uploads and job grouping.
 */
public class OnRampController extends ClientController {

	/** The servers to connect to: "host:port", or several separated by commas. */
	public static String serverHostPort = System.getProperty("onramp.servers", "localhost:7001");

	private final boolean mini = Boolean.getBoolean("onramp.mini");

	/**
	 * Settings asked for with LoadSettingsRequest (Windows menu) are applied when they arrive.
	 */
	public OnRampController() {
		subscribe(new OnRampSubscriberAdapter() {
			@Dispatcher.onswing
			public void handleMessage(LoadSettingsResponse message) {
				if (message.data == null) {
					System.err.println("no settings stored under " + message.name);
					return;
				}
				Settings.load((Settings) ObjectUtils.fromByteArray(message.data));
				DashboardController.getSingleton().checkWidgetLicenses();
			}
		});
	}

	public static OnRampController getController() {
		return (OnRampController) ClientController.getController();
	}

	/**
	 * The order matters: the controller exists before any class that keeps it in a static field is
	 * loaded; the settings are loaded before the views read them; the views exist before the
	 * layout is restored; and the connection opens last, when every handler is subscribed.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			serverHostPort = args[0];
		}
		final OnRampController controller = new OnRampController();
		Settings.load();
		InstrumentService.getSingleton().start();
		QuoteService.getSingleton().start();
		TheoService.getSingleton().start();
		OrderService.getSingleton().start();
		TradeService.getSingleton().start();
		SetupService.getSingleton().start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				LayoutController.init();
				NotifierController.getSingleton().start();
				SymbolsController.getSingleton().start();
				GridsController.getSingleton().start();
				ProbesController.getSingleton().start();
				UserGroupController.getSingleton().start();
				SystemStatusController.getSingleton().start();
				JobListController.getSingleton().start();
				BookDepthController.getSingleton().start();
				LogViewerController.getSingleton().start();
				WidgetSecurityManager.install();
				DashboardController.getSingleton().start();
				LayoutController.restoreLayout();
			}
		});
		controller.connect(serverHostPort);
	}

	/**
	 * True when a server could be reached although the connection failed, false when it could
	 * not be reached at all.
	 */
	public static boolean isServerAvailable(ConnectionMessage.Reason reason) {
		return reason == ConnectionMessage.Reason.CONNECTED || reason == ConnectionMessage.Reason.SESSION_FAILED;
	}

	@Override
	public String ApplicationName() {
		return "OnRamp";
	}

	/**
	 * The mini client hides uploads, job details and grouping.
	 */
	public boolean isMini() {
		return mini;
	}

	/**
	 * True while at least one server is connected.
	 */
	public boolean isReady() {
		return isConnected();
	}

	public InstrumentService getInstrumentService() {
		return InstrumentService.getSingleton();
	}
}
