/*
 * Base for the saved configuration of a dashboard dockable, carrying a persist id, a title and a
 * class name. New ids join the class-load time with a counter, such as dashboardconfig.<start>.1
 * then dashboardconfig.<start>.2, so ids made in one run differ.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.ObjectUtils;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DashboardDockableConfiguration implements IWidgetConfiguration {

	/**
	 * Derived from a fixed string, so it stays the same as long as that string does.
	 */
	private static final long serialVersionUID = "DashboardDockable".hashCode();
	private static final long start = System.currentTimeMillis();
	private static final AtomicInteger counter = new AtomicInteger();

	private static String createPersistId() {
		return ("dashboardconfig." + start + "." + counter.incrementAndGet());
	}

	private String persistId;
	public final String clazz;
	public String title;

	public DashboardDockableConfiguration(String title, String clazz) {
		this(createPersistId(), title, clazz);	
	}

	protected DashboardDockableConfiguration(String persistId, String title, String clazz) {
		this.persistId = persistId;
		this.title = title;
		this.clazz = clazz;
	}

	public String getPersistId() {
		return persistId;
	}

	/**
	 * Deep copy by a serialization round trip; the copy then gets a fresh persist id, so it never
	 * shares docking identity with the original.
	 */
	public final DashboardDockableConfiguration copy() {
		DashboardDockableConfiguration configuration = (DashboardDockableConfiguration) ObjectUtils.fromByteArray(ObjectUtils.toByteArray(this));
		configuration.persistId = createPersistId();
		return configuration;
	}

}
