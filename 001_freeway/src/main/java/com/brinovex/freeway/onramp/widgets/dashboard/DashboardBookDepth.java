/*
 * Shows a book depth ladder for one configured instrument and server inside a dashboard widget.
 * buildUI first cleans up any old ladder, then subscribes the container to book depth and market
 * data for the instrument, and adds and installs a new BookDepthComponent. Book depth events are
 * passed to the ladder while it exists. configure and configurationChanged rebuild it, and the
 * configuration lets a server name be remapped.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.api.helpers.SubscriptionExpression;
import com.brinovex.freeway.onramp.widgets.bookdepth.BookDepthComponent;

import java.awt.BorderLayout;

import javax.swing.JComponent;

public class DashboardBookDepth extends SystemWidget {

	/**
	 * Null when no ladder is shown; onBookDepth and cleanup check for this.
	 */
	BookDepthComponent ladder;

	public DashboardBookDepth() {
		super(new BookDepthConfiguration());
	}

	@Override
	public JComponent begin(IWidgetContainer container, IWidgetConfiguration config) {
		super.begin(container, config);
		buildUI();
		return this;
	}

	@Override
	public boolean waitUntilDownloadComplete() {
		return true;
	}

	/**
	 * cleanup deinstalls any previous ladder and the pane drops it first. An empty or unknown
	 * instrument then leaves the pane with no ladder.
	 */
	private void buildUI() {

		cleanup();

		getContentPane().removeAll();
		getContentPane().repaint();
		getContentPane().setLayout(new BorderLayout());

		String instrumentId = config().instrumentId;
		if (StringUtils.isEmpty(instrumentId))
			return;
		InstrumentDetails instrument = container.getInstrumentService().getInstrument(instrumentId);
		if (instrument == null)
			return;

		// Subscriptions are made only after the instrument id has been found to be non-empty and
		// known.
		container.subscribeToBookDepth(instrumentId);
		container.subscribeToMarketData(SubscriptionExpression.getOne(instrument));

		this.ladder = new BookDepthComponent(container.getInstrumentService(), config().server, instrumentId);
		
		getContentPane().add(this.ladder, BorderLayout.CENTER);
		this.ladder.invalidate();
		invalidate();
		// The ladder is installed only after it has been added to the pane.
		this.ladder.install();
		this.ladder.revalidate();
		this.ladder.repaint();
	}
	
	@Override
	public void onBookDepth(String instrumentId) {
		if (this.ladder != null)
			this.ladder.onBookDepth(instrumentId);
	}

	@Override
	public void cleanup() {
		if (ladder != null)
			ladder.deinstall();
		// Set to null in every case, so a second call does nothing.
		ladder = null;
	}

	BookDepthConfiguration config() {
		return (BookDepthConfiguration) config;
	}

	@Override
	public void configure() {
		ConfigureBookDepthDialog dialog = new ConfigureBookDepthDialog(this);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			configurationChanged();
		}
	}

	public void configurationChanged() {
		buildUI();
	}

	
	@SuppressWarnings("serial")
	static class BookDepthConfiguration extends DashboardDockableConfiguration implements IWidgetConfiguration.Mappable {

		private static final long serialVersionUID = "DashboardBookDepth".hashCode();

		String server = "";
		String instrumentId = "";
		
		public BookDepthConfiguration() {
			super("BookDepth", DashboardBookDepth.class.getName());
		}

		/**
		 * The server is replaced only on an exact match; any other name leaves it unchanged.
		 */
		@Override
		public void mapServerName(String from, String to) {
			if (server.equals(from))
				server = to;
		}

	}

}
