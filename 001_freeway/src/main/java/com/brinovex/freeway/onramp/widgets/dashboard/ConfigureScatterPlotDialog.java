/*
 * Loads a DashboardScatterPlot's title, axis labels, colour set, legend and auto-refresh flags,
 * and a copy of each series into a form above an editable five-column table. onOK writes all of it
 * back, replacing the series list, before DashboardDialog records the OK and disposes the dialog.
 * The colour column edits through a fixed list of choices instead of free text.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.ChoiceVariableUI;
import com.brinovex.freeway.onramp.ui.EditTable;
import com.brinovex.freeway.onramp.ui.Form;
import com.brinovex.freeway.onramp.ui.SimpleTModel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Modal editor of a DashboardScatterPlot's configuration. The table holds copies of the series,
 * so Cancel leaves the plot as it was. A series coloured ANNOTATION shows the y column as text.
 */
@SuppressWarnings("serial")
public class ConfigureScatterPlotDialog extends DashboardDialog {

	private final DashboardScatterPlot plot;
	private final JTextField fieldTitle = new JTextField(30);
	private final JTextField fieldXLabel = new JTextField(30);
	private final JTextField fieldYLabel = new JTextField(30);
	private final GraphColorSetChooser fieldColorSet = new GraphColorSetChooser();
	private final JCheckBox fieldLegend = new JCheckBox("Show Legend");
	private final JCheckBox fieldAutoRefresh = new JCheckBox("Auto-Refresh");
	private final SimpleTModel<DashboardScatterPlot.ScatterPlotConfiguration.Series> modelSeries;

	public ConfigureScatterPlotDialog(DashboardScatterPlot plot) {
		super("Configure Scatter Plot");
		this.plot = plot;
		fieldTitle.setText(plot.config().title);
		fieldXLabel.setText(plot.config().xLabel);
		fieldYLabel.setText(plot.config().yLabel);
		fieldColorSet.setColumns(20);
		fieldColorSet.setText(plot.config().colorSet);
		fieldLegend.setSelected(plot.config().legend);
		fieldAutoRefresh.setSelected(plot.config().autoRefresh);

		// Columns 0 to 4 map to label, grid, x, y and colour; index 4 or any higher index falls to
		// the colour case in both getColumnValue and setColumnValue.
		modelSeries = new SimpleTModel<DashboardScatterPlot.ScatterPlotConfiguration.Series>(new String[] { "Label", "Grid", "X", "Y", "Color" }) {
			@Override
			public Object getColumnValue(DashboardScatterPlot.ScatterPlotConfiguration.Series s, int columnIndex) {
				switch (columnIndex) {
				case 0: return s.label;
				case 1: return s.grid;
				case 2: return s.x;
				case 3: return s.y;
				default: return s.color;
				}
			}

			@Override
			public boolean setColumnValue(DashboardScatterPlot.ScatterPlotConfiguration.Series s, Object value, int columnIndex) {
				// Here a cleared cell stores null in the series field, not ""; every edit is
				// accepted, since the method always returns true.
				String text = value == null ? null : value.toString();
				switch (columnIndex) {
				case 0: s.label = text; break;
				case 1: s.grid = text; break;
				case 2: s.x = text; break;
				case 3: s.y = text; break;
				default: s.color = text; break;
				}
				return true;
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return true;
			}
		};
		// Each row is built with the Series copy constructor, so edits change only these copies
		// until onOK swaps them in.
		for (DashboardScatterPlot.ScatterPlotConfiguration.Series s : plot.config().series)
			modelSeries.addObject(new DashboardScatterPlot.ScatterPlotConfiguration.Series(s));
		EditTable<DashboardScatterPlot.ScatterPlotConfiguration.Series> tableSeries = new EditTable<DashboardScatterPlot.ScatterPlotConfiguration.Series>(modelSeries) {
			@Override
			protected Collection<DashboardScatterPlot.ScatterPlotConfiguration.Series> createNew() {
				// Each use of the table's add action puts one blank Series into the model, with
				// its colour left to the Series default.
				return Collections.singleton(new DashboardScatterPlot.ScatterPlotConfiguration.Series());
			}
		};
		// Column 4 is Color; this one spec string feeds both its editor and its renderer, so the
		// list of choices changes only here, with ANNOTATION offered as one more choice beside the
		// colour names.
		String colors = "choice:ANNOTATION;BLACK;RED;GREEN;BLUE;GRAY;DARK_GRAY;LIGHT_GRAY;ORANGE;PINK;CYAN;MAGENTA;YELLOW;WHITE";
		tableSeries.getJTable().getColumnModel().getColumn(4).setCellEditor(ChoiceVariableUI.createEditor(colors));
		tableSeries.getJTable().getColumnModel().getColumn(4).setCellRenderer(ChoiceVariableUI.createRenderer(colors));
		tableSeries.setBorder(BorderFactory.createTitledBorder("Series"));

		Form form = new Form();
		form.addToForm("Title", fieldTitle);
		form.addToForm("X Label", fieldXLabel);
		form.addToForm("Y Label", fieldYLabel);
		form.addToForm("Color Set", fieldColorSet);
		form.addToForm(fieldLegend, fieldAutoRefresh);
		layOut(form, tableSeries);
	}

	@Override
	protected void onOK() {
		plot.setDashboardTitle(fieldTitle.getText());
		// The list is rebuilt from every row left in the model, so rows deleted in the table are
		// dropped and rows added are kept.
		plot.config().series = new LinkedList<DashboardScatterPlot.ScatterPlotConfiguration.Series>(modelSeries.getAll());
		// The axis labels, colour set and title are stored as typed, without trimming.
		plot.config().xLabel = fieldXLabel.getText();
		plot.config().yLabel = fieldYLabel.getText();
		plot.config().colorSet = fieldColorSet.getText();
		plot.config().legend = fieldLegend.isSelected();
		plot.config().autoRefresh = fieldAutoRefresh.isSelected();
		super.onOK();
	}
}
