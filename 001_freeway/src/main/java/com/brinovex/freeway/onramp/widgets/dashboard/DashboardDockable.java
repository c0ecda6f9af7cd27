/*
 * Base for dashboard dock panels: ties a docking view to its configuration, whose persist id and
 * title seed the DockingView, and offers hooks with permissive or no-op defaults, except
 * configure, which subclasses must supply.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.docking.DockingView;

import java.awt.Dimension;

public abstract class DashboardDockable extends DockingView {

	protected DashboardDockableConfiguration config;

	protected DashboardDockable(DashboardDockableConfiguration config) {
		super(config.getPersistId(), config.title);
		this.config = config;
		setSizes();
	}

	private void setSizes() {
		getContentPane().setMinimumSize(new Dimension(25, 25));
	}

	protected boolean allowConfigure() {
		return true;
	}

	protected abstract void configure();

	protected void beforeSave() {
	}

	public boolean allowClose() {
		return true;
	}

	public void cleanup() {

	}

	public boolean hasUI() {
		return true;
	}

	public void setDashboardTitle(String title) {
		if (config != null)
			config.title = title;
		setTitle(title, true);
		titlepane.repaint();
	}

}
