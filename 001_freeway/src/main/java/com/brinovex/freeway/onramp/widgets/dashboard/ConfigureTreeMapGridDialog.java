package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.Form;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Modal editor of a DashboardTreeMapGrid's configuration; only OK writes it back. One box per row
 * of the grid: its area from the weight column, its colour from the value column; the group
 * columns (a comma list) offer buttons that group the boxes by that column.
 */
@SuppressWarnings("serial")
public class ConfigureTreeMapGridDialog extends DashboardDialog {

	private final DashboardTreeMapGrid map;
	private final JTextField fieldTitle = new JTextField(30);
	private final JTextField fieldGrid = new JTextField(30);
	private final JTextField fieldWeight = new JTextField(30);
	private final JTextField fieldValue = new JTextField(30);
	private final JTextField fieldGroups = new JTextField(30);
	private final JCheckBox fieldPercentChange = new JCheckBox("Show Percent Change");
	private final JCheckBox fieldLargeFonts = new JCheckBox("Large Fonts");
	private final JCheckBox fieldAutoRefresh = new JCheckBox("Auto-Refresh");

	public ConfigureTreeMapGridDialog(DashboardTreeMapGrid map) {
		super("Configure Tree Map (Grid)");
		this.map = map;
		fieldTitle.setText(map.config().title);
		fieldGrid.setText(map.config().grid);
		fieldWeight.setText(map.config().weight);
		fieldValue.setText(map.config().value);
		fieldGroups.setText(map.config().groups);
		fieldPercentChange.setSelected(map.config().percentChange);
		fieldLargeFonts.setSelected(map.config().largeFonts);
		fieldAutoRefresh.setSelected(map.config().autoRefresh);

		Form form = new Form();
		form.addToForm("Title", fieldTitle);
		form.addToForm("Grid", fieldGrid);
		form.addToForm("Weight Column", fieldWeight);
		form.addToForm("Value Column", fieldValue);
		form.addToForm("Group Columns", fieldGroups);
		form.addToForm(fieldPercentChange);
		form.addToForm(fieldLargeFonts);
		form.addToForm(fieldAutoRefresh);
		layOut(form);
	}

	@Override
	protected void onOK() {
		map.setDashboardTitle(fieldTitle.getText());
		map.config().grid = fieldGrid.getText().trim();
		map.config().weight = fieldWeight.getText().trim();
		map.config().value = fieldValue.getText().trim();
		map.config().groups = fieldGroups.getText().trim();
		map.config().percentChange = fieldPercentChange.isSelected();
		map.config().largeFonts = fieldLargeFonts.isSelected();
		map.config().autoRefresh = fieldAutoRefresh.isSelected();
		super.onOK();
	}
}
