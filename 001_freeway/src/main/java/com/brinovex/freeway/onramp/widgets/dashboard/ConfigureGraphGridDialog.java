/*
 * Loads a DashboardGraphGrid's title, chart type, range, row filter, colour set, legend flag and
 * series into a form above an editable series table. onOK writes each back and replaces the series
 * list, then lets DashboardDialog mark the dialog as closed with OK. The type and range buttons
 * list an enum's constants, and their selections are turned back into constants with valueOf.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.EditTable;
import com.brinovex.freeway.onramp.ui.Form;
import com.brinovex.freeway.onramp.ui.JMultiButton;
import com.brinovex.freeway.onramp.ui.SimpleTModel;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Modal editor of a DashboardGraphGrid's configuration. Each series charts one column of a grid, a
 * line per row (only the rows listed, when some are); a label starting with "annotation" shows the
 * column's text as annotations. The table holds copies, so Cancel leaves the graph as it was.
 */
@SuppressWarnings("serial")
public class ConfigureGraphGridDialog extends DashboardDialog {

	private final DashboardGraphGrid graph;
	private final JTextField fieldTitle = new JTextField(30);
	private final JMultiButton fieldType = new JMultiButton();
	private final JMultiButton fieldRange = new JMultiButton();
	private final JTextField fieldOnlyRows = new JTextField(30);
	private final GraphColorSetChooser fieldColorSet = new GraphColorSetChooser();
	private final JCheckBox fieldLegend = new JCheckBox("Show Legend");
	private final SimpleTModel<DashboardGraphGrid.GraphGridConfiguration.Series> modelSeries;

	public ConfigureGraphGridDialog(DashboardGraphGrid graph) {
		super("Configure Graph (Grid)");
		this.graph = graph;
		fieldTitle.setText(graph.config().title);
		fieldType.setChoices(DashboardGraph.GraphConfiguration.Type.class);
		// Selection is by constant name; onOK's valueOf throws IllegalArgumentException for any
		// selected name that is not a constant of the enum.
		fieldType.setSelected(graph.config().type.name());
		fieldRange.setChoices(DashboardGraph.GraphConfiguration.Range.class);
		fieldRange.setSelected(graph.config().range.name());
		fieldOnlyRows.setText(graph.config().onlyRows);
		fieldColorSet.setColumns(20);
		fieldColorSet.setText(graph.config().colorSet);
		fieldLegend.setSelected(graph.config().legend);

		// Columns 0, 1 and 2 map to label, grid and column; any higher index falls to the column
		// case in both getColumnValue and setColumnValue.
		modelSeries = new SimpleTModel<DashboardGraphGrid.GraphGridConfiguration.Series>(new String[] { "Label", "Grid", "Column" }) {
			@Override
			public Object getColumnValue(DashboardGraphGrid.GraphGridConfiguration.Series s, int columnIndex) {
				switch (columnIndex) {
				case 0: return s.label;
				case 1: return s.grid;
				default: return s.column;
				}
			}

			@Override
			public boolean setColumnValue(DashboardGraphGrid.GraphGridConfiguration.Series s, Object value, int columnIndex) {
				// A cleared cell comes back as "" rather than null, and every edit is accepted,
				// since the method always returns true.
				String text = value == null ? "" : value.toString();
				switch (columnIndex) {
				case 0: s.label = text; break;
				case 1: s.grid = text; break;
				default: s.column = text; break;
				}
				return true;
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return true;
			}
		};
		// Each row is built with the Series copy constructor, so the graph's own Series objects
		// are never handed to the table.
		for (DashboardGraphGrid.GraphGridConfiguration.Series s : graph.config().series)
			modelSeries.addObject(new DashboardGraphGrid.GraphGridConfiguration.Series(s));
		EditTable<DashboardGraphGrid.GraphGridConfiguration.Series> tableSeries = new EditTable<DashboardGraphGrid.GraphGridConfiguration.Series>(modelSeries) {
			@Override
			protected Collection<DashboardGraphGrid.GraphGridConfiguration.Series> createNew() {
				// Each use of the table's add action puts one blank Series into the model.
				return Collections.singleton(new DashboardGraphGrid.GraphGridConfiguration.Series());
			}
		};
		tableSeries.setBorder(BorderFactory.createTitledBorder("Series"));

		Form form = new Form();
		form.addToForm("Title", fieldTitle);
		form.addToForm("Type", fieldType);
		form.addToForm("Range", fieldRange);
		form.addToForm("Only Rows", fieldOnlyRows);
		form.addToForm("Color Set", fieldColorSet);
		form.addToForm(fieldLegend);
		layOut(form, tableSeries);
	}

	@Override
	protected void onOK() {
		graph.setDashboardTitle(fieldTitle.getText());
		graph.config().type = DashboardGraph.GraphConfiguration.Type.valueOf(fieldType.getSelected());
		graph.config().range = DashboardGraph.GraphConfiguration.Range.valueOf(fieldRange.getSelected());
		// Only Rows is trimmed, so an all-blank entry is stored as "", while the title and colour
		// set are stored as typed.
		graph.config().onlyRows = fieldOnlyRows.getText().trim();
		graph.config().colorSet = fieldColorSet.getText();
		graph.config().legend = fieldLegend.isSelected();
		// The list is rebuilt from every row left in the model, so rows deleted in the table are
		// dropped and rows added are kept.
		graph.config().series = new LinkedList<DashboardGraphGrid.GraphGridConfiguration.Series>(modelSeries.getAll());
		super.onOK();
	}
}
