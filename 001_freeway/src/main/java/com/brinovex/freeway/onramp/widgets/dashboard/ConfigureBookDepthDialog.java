package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.Form;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.InstrumentChooser;
import com.brinovex.freeway.onramp.ui.OkCancelDialog;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Modal editor of a DashboardBookDepth's configuration: the server and the instrument whose depth
 * it shows. Only OK writes it back.
 */
@SuppressWarnings("serial")
public class ConfigureBookDepthDialog extends OkCancelDialog {

	private final DashboardBookDepth depth;
	private final JTextField fieldTitle = new JTextField(30);
	private final JComboBox<String> fieldServer = new JComboBox<String>(JobListController.getSingleton().getServers());
	private final InstrumentChooser fieldInstrument = new InstrumentChooser();
	private boolean isOK;

	public ConfigureBookDepthDialog(DashboardBookDepth depth) {
		super("Configure Book Depth", true);
		this.depth = depth;
		fieldTitle.setText(depth.config().title);
		fieldServer.setEditable(true);
		fieldServer.setPrototypeDisplayValue("a server's name, long");
		fieldServer.setSelectedItem(depth.config().server);
		fieldInstrument.setColumns(20);
		fieldInstrument.setText(depth.config().instrumentId);

		Form form = new Form();
		form.addToForm("Title", fieldTitle);
		form.addToForm("Server", fieldServer);
		form.addToForm("Instrument", fieldInstrument);
		setContentPane(form);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(FrameRegistry.getActiveWindow());
	}

	@Override
	protected void onOK() {
		depth.setDashboardTitle(fieldTitle.getText());
		Object server = fieldServer.getSelectedItem();
		depth.config().server = server == null ? "" : server.toString().trim();
		depth.config().instrumentId = fieldInstrument.getText().trim();
		isOK = true;
		dispose();
	}

	/**
	 * True when the dialog was closed with OK.
	 */
	public boolean isOK() {
		return isOK;
	}
}
