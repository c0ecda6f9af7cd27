package com.brinovex.freeway.onramp.widgets.dashboard;

import javax.swing.Icon;

/**
 * A widget class found in the widget jars, as listed to the user.
 */
public class WidgetDescriptor {

	/** The simple class name; the list is sorted by it. */
	public final String name;
	public final String description;
	public final String classname;
	/** True when the widget's jar is granted all permissions. */
	public final boolean allPermissions;
	/** Who signed the jar, or why an all-permissions request was denied; "" when unsigned. */
	public final String signedBy;

	/** The icon is not listed. */
	public WidgetDescriptor(String name, String description, String classname, Icon icon, boolean allPermissions, String signedBy) {
		this.name = name;
		this.description = description;
		this.classname = classname;
		this.allPermissions = allPermissions;
		this.signedBy = signedBy;
	}

	@Override
	public String toString() {
		return classname + (allPermissions ? ", all permissions" : "") + (signedBy.isEmpty() ? "" : ", " + signedBy);
	}
}
