package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.Form;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Modal editor of a DashboardTreeMap's configuration; only OK writes it back. A plain probe name
 * ("ticks") gives one box per job that has the probe; a name with ':' is a prefix of "job:probe"
 * on every server (with '!', of "server!job:probe"), and the rest of the name keys the box.
 */
@SuppressWarnings("serial")
public class ConfigureTreeMapDialog extends DashboardDialog {

	private final DashboardTreeMap map;
	private final JTextField fieldTitle = new JTextField(30);
	private final JTextField fieldWeightProbes = new JTextField(30);
	private final JTextField fieldValueProbes = new JTextField(30);
	private final JCheckBox fieldPercentChange = new JCheckBox("Show Percent Change");
	private final JCheckBox fieldLargeFonts = new JCheckBox("Large Fonts");

	public ConfigureTreeMapDialog(DashboardTreeMap map) {
		super("Configure Tree Map");
		this.map = map;
		fieldTitle.setText(map.config().title);
		fieldWeightProbes.setText(map.config().weightProbes);
		fieldValueProbes.setText(map.config().valueProbes);
		fieldPercentChange.setSelected(map.config().percentChange);
		fieldLargeFonts.setSelected(map.config().largeFonts);

		Form form = new Form();
		form.addToForm("Title", fieldTitle);
		form.addToForm("Weight Probes", fieldWeightProbes);
		form.addToForm("Value Probes", fieldValueProbes);
		form.addToForm(fieldPercentChange);
		form.addToForm(fieldLargeFonts);
		layOut(form);
	}

	@Override
	protected void onOK() {
		map.setDashboardTitle(fieldTitle.getText());
		map.config().weightProbes = fieldWeightProbes.getText().trim();
		map.config().valueProbes = fieldValueProbes.getText().trim();
		map.config().percentChange = fieldPercentChange.isSelected();
		map.config().largeFonts = fieldLargeFonts.isSelected();
		super.onOK();
	}
}
