package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.ChooserDialog;

/**
 * Picks one of the widgets found in the widget jars, to add it to a dashboard.
 */
public class ConfigureWidgets extends ChooserDialog<WidgetDescriptor> {

	public ConfigureWidgets() {
		super("Select A Widget", DashboardController.getSingleton().getWidgetList(), new String[] { "Name", "Description", "Signed By", "All Permissions" });
	}

	@Override
	public Object getColumnValue(WidgetDescriptor widget, int columnIndex) {
		switch (columnIndex) {
		case 0: return widget.name;
		case 1: return widget.description;
		case 2: return widget.signedBy;
		default: return widget.allPermissions ? "yes" : "";
		}
	}
}
