/*
 * Holds a dashboard's title and docking layout for serialization. Each new instance gets a
 * persistence id built from the class load time plus a counter, so ids are unique within one run.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

import org.flexdock.docking.state.LayoutNode;

@SuppressWarnings("serial")
public class DashboardConfiguration implements Serializable {
	
	private static final long serialVersionUID = 3041858517522776717L;

	private static final long start = System.currentTimeMillis();
	private static final AtomicInteger counter = new AtomicInteger();
	
	public final String persistenceId = "dashboard." + start + "." + counter.incrementAndGet();
	public String title;
	public LayoutNode layout;
	
	public DashboardConfiguration() {
		this.title = "Dashboard";
	}

	/**
	 * The copy gets its own fresh persistenceId. config.layout must be non-null because it is
	 * cloned.
	 */
	public DashboardConfiguration(DashboardConfiguration config) {
		this.title = config.title;
		this.layout = (LayoutNode) config.layout.clone();
	}
	
}
