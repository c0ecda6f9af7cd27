package com.brinovex.freeway.onramp.widgets.logviewer;

import com.brinovex.freeway.messages.LogMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.freeway.onramp.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.Timer;

/**
 * The docked Log views. Every log message from every server goes into one model, which each view
 * filters on its own. A timer on the Swing thread moves the waiting messages into the model and
 * keeps its job list current.
 */
public class LogViewerController {

	/** How often the waiting messages are moved into the log, in ms. */
	private static final int PERIOD = 250;

	private static final LogViewerController instance = new LogViewerController();

	final LogViewerModel model = new LogViewerModel();

	private Timer timer;

	private LogViewerController() {
	}

	public static LogViewerController getSingleton() {
		return instance;
	}

	public LogViewerModel getModel() {
		return model;
	}

	/**
	 * Call once, on the Swing thread, before the layout is restored: it subscribes to the log
	 * messages, starts the timer and opens a Log view for each configuration in
	 * Settings.logViewers, or the default one when none is there.
	 */
	public void start() {
		ClientController.getController().subscribe(new OnRampSubscriberAdapter() {
			public void handleMessage(LogMessage message) {
				model.messageReceived(message);
			}
		});

		timer = new Timer(PERIOD, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.movePending();
				model.updateJobs();
			}
		});
		timer.start();

		boolean hasDefault = false;
		// a copy: each view adds its configuration to the settings again when it starts
		for (Serializable s : new ArrayList<Serializable>(Settings.current().logViewers)) {
			if (s instanceof LogViewerConfiguration) {
				LogViewerConfiguration config = (LogViewerConfiguration) s;
				hasDefault |= config.isDefault();
				new LogViewerForm(this).start(config);
			}
		}
		if (!hasDefault) {
			new LogViewerForm(this).start(new LogViewerConfiguration(LogViewerConfiguration.DEFAULT_ID));
		}
	}

	/**
	 * Opens another Log view, with a filter of its own that shows all.
	 */
	public void newLogViewerView() {
		new LogViewerForm(this).start(new LogViewerConfiguration(LogViewerConfiguration.DEFAULT_ID + "." + UUID.randomUUID()));
	}
}
