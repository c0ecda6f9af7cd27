/*
 * Shows the probes held in the probes model in a chooser dialog with three columns: server,
 * qualified name and description of each probe.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.container.ProbeDefinition;
import com.brinovex.freeway.onramp.ui.ChooserDialog;
import com.brinovex.freeway.onramp.widgets.probes.ProbesController;

/**
 * Picks probes among those the servers have announced.
 */
public class ProbeChooser extends ChooserDialog<ProbeDefinition> {

	public ProbeChooser() {
		super("Select Probes", ProbesController.getSingleton().getModel().getProbes(), new String[] { "Server", "Name", "Description" });
	}

	@Override
	public Object getColumnValue(ProbeDefinition probe, int columnIndex) {
		// Column 2, and any other index, falls to the description, so the switch needs no error
		// case.
		switch (columnIndex) {
		case 0: return probe.server;
		case 1: return probe.qualifiedName;
		default: return probe.description;
		}
	}
}
