/*
 * Fills a form with the depth widget's current title, server and instrument. onOK copies the
 * edited fields back, then DashboardDialog's onOK records the OK and disposes the dialog.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.Form;
import com.brinovex.freeway.onramp.ui.InstrumentChooser;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Modal editor of a DashboardBookDepth's configuration: the server and the instrument whose depth
 * it shows. Only OK writes it back.
 */
@SuppressWarnings("serial")
public class ConfigureBookDepthDialog extends DashboardDialog {

	private final DashboardBookDepth depth;
	private final JTextField fieldTitle = new JTextField(30);
	private final JComboBox<String> fieldServer = serverField();
	private final InstrumentChooser fieldInstrument = new InstrumentChooser();

	public ConfigureBookDepthDialog(DashboardBookDepth depth) {
		super("Configure Book Depth");
		this.depth = depth;
		fieldTitle.setText(depth.config().title);
		// The combo box from serverField is editable, so setSelectedItem keeps a saved server name
		// even when it is not among the known servers.
		fieldServer.setSelectedItem(depth.config().server);
		fieldInstrument.setColumns(20);
		fieldInstrument.setText(depth.config().instrumentId);

		Form form = new Form();
		form.addToForm("Title", fieldTitle);
		form.addToForm("Server", fieldServer);
		form.addToForm("Instrument", fieldInstrument);
		layOut(form);
	}

	@Override
	protected void onOK() {
		depth.setDashboardTitle(fieldTitle.getText());
		depth.config().server = serverName(fieldServer);
		// The server goes through serverName, so it is trimmed and becomes "" when none is chosen;
		// the instrument is trimmed too, but the title is passed on as typed.
		depth.config().instrumentId = fieldInstrument.getText().trim();
		super.onOK();
	}
}
