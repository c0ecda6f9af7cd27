package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.Trade;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;

import java.awt.Container;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base of the built-in dashboard widgets. The widget is its own component: begin returns this, and
 * its configuration is a DashboardDockableConfiguration that the subclass reads through its config().
 */
@SuppressWarnings("serial")
public abstract class SystemWidget extends JPanel implements IWidget {

	protected DashboardDockableConfiguration config;
	protected IWidgetContainer container;

	protected SystemWidget(DashboardDockableConfiguration config) {
		this.config = config;
	}

	/**
	 * A null configuration (a widget just added) keeps the default one from the constructor.
	 */
	@Override
	public JComponent begin(IWidgetContainer container, IWidgetConfiguration configuration) {
		this.container = container;
		if (configuration != null)
			config = (DashboardDockableConfiguration) configuration;
		return this;
	}

	@Override
	public void end(IWidgetContainer container) {
		cleanup();
	}

	/**
	 * Releases the listeners and subscriptions of the widget; called when it ends.
	 */
	public void cleanup() {
	}

	public Container getContentPane() {
		return this;
	}

	public String getTitle() {
		return config.title;
	}

	/**
	 * The title is kept in the configuration and shown in the dockable's title bar.
	 */
	public void setDashboardTitle(String title) {
		config.title = title;
		if (container != null)
			container.setDescription(title);
	}

	@Override
	public String getDescription() {
		return config.title;
	}

	@Override
	public IWidgetConfiguration configuration() {
		return config;
	}

	@Override
	public boolean allowConfigure() {
		return true;
	}

	@Override
	public boolean waitUntilDownloadComplete() {
		return false;
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void onSignal(WidgetSignal s) {
	}

	@Override
	public void onMarketData(String idSymbol) {
	}

	@Override
	public void onMarketLast(String idSymbol, int quantity, double price, int volume) {
	}

	@Override
	public void onBookDepth(String idSymbol) {
	}

	@Override
	public void onQuote(String idSymbol) {
	}

	@Override
	public void onTheo(String idSymbol) {
	}

	@Override
	public void onInstrument(String idSymbol) {
	}

	@Override
	public void onTrade(Trade trade) {
	}

	@Override
	public void onOrder(Order order) {
	}
}
