/*
 * Shows one grid in a table and optionally lets the user edit it. setupTable subscribes to the
 * configured grid, builds a table model and a table over all or the configured columns, and
 * applies display flags and a saved column layout. The apply button sends the model's pending
 * changes to the server, and discard drops them; the table subclass keeps both buttons enabled
 * only while the model has changes. The column layout is copied back into the configuration
 * whenever the configuration is read or the dialog opens.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.ui.GridTable;
import com.brinovex.freeway.onramp.ui.GridTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

@SuppressWarnings("serial")
public class DashboardGrid extends SystemWidget {
	/**
	 * Replaced on each setupTable; the button handlers act on whichever model is current.
	 */
	GridTableModel model;
	GridTable table;
	/**
	 * Created once and reused across rebuilds, so their listeners are added only once, in buildUI.
	 */
	final JButton applyChanges = new JButton("Apply Changes");
	final JButton discardChanges = new JButton("Discard Changes");

	public DashboardGrid() {
		super(new GridConfiguration());
	}

	@Override
	public JComponent begin(IWidgetContainer container,
			IWidgetConfiguration config) {
		super.begin(container, config);
		buildUI();
		// Runs setupTable a second time when a grid name is set; this second run carries the first
		// table's layout over.
		configurationChanged();
		return this;
	}

	private String lastGrid = "";
	private void setupTable() {
		// No grid configured: the pane is emptied and no subscription is made.
		if (StringUtils.isEmpty(config().gridName)) {
			getContentPane().removeAll();
			getContentPane().validate();
			return;
		}
		String persist = null;
		// Layout of the table being replaced; it is applied last, so it wins over the configured
		// layout.
		if (table != null) persist = table.toPersistString(); 
		model = container.subscribeToGrid(config().gridName).createTableModel();
		if (StringUtils.isEmpty(config().columns)) {
			table = new MyGridTable(model);
		} else {
			String[] columns = StringUtils.splitCSV(config().columns);
			String[] columnNames = new String[columns.length];
			for (int i=0; i < columns.length; i++) {
				columnNames[i] = StringUtils.stripFirstTrail(columns[i],"\\|");
			}
			table = new MyGridTable(model, columns);
		}
		table.setUseLargeFonts(config().largeFonts);
		table.setAutoColumnSizes(config().autoFit);
		table.setSortsOnUpdates(config().sortOnUpdates);
		table.setEditable(config().editable);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().removeAll();
		JScrollPane tableScroll = new JScrollPane(table);
		getContentPane().add(tableScroll, BorderLayout.CENTER);
		if (config().editable) {
			Box box = Box.createHorizontalBox();
			box.add(discardChanges);
			box.add(Box.createHorizontalGlue());
			box.add(applyChanges);
			getContentPane().add(box, BorderLayout.SOUTH);
		}
		// With auto-fit on, only the previous table's layout, if there is one, is restored.
		if (!config().autoFit) {
			table.fromPersistString(config().layout);
		}
		getContentPane().validate();
		// A fresh model has no pending changes, so both buttons start disabled until the table
		// reports edits.
		applyChanges.setEnabled(false);
		discardChanges.setEnabled(false);
		table.repaint();
		if (persist != null) {
			table.fromPersistString(persist);
		}
	}
	
	@Override
	public IWidgetConfiguration configuration() {
		// Saves the table's current column layout before returning the configuration; without a
		// table the layout is stored as empty.
		config().layout = table != null ? table.toPersistString() : "";
		return super.configuration();
	}

	private void buildUI() {
		getContentPane().setLayout(new BorderLayout());
		setupTable();
		applyChanges.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				OnRampController.getController().sendToServer(model.createGridChangeRequest());
				// Pending changes are cleared only after the change request has been built and
				// sent.
				model.clearChanges();
				applyChanges.setEnabled(false);
				discardChanges.setEnabled(false);
			}
		});
		discardChanges.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.clearChanges();
				applyChanges.setEnabled(false);
				discardChanges.setEnabled(false);
			}
		});
	}
	
	GridConfiguration config() {
		return (GridConfiguration) config;
	}
	
	/**
	 * Configuration for a grid widget
	 * 
	 */
	static class GridConfiguration extends DashboardDockableConfiguration {
		private static final long serialVersionUID = "DashboardGrid".hashCode();

		String gridName;
		String columns;
		boolean autoFit = true;
		boolean editable = false;
		boolean sortOnUpdates = false;
		boolean largeFonts = false;
		String layout;

		public GridConfiguration() {
			super("Grid", DashboardGrid.class.getName());
		}
	}
	
	class MyGridTable extends GridTable {

		public MyGridTable(GridTableModel model) {
			super(model);
		}
		
		public MyGridTable(GridTableModel model, String[] columns) {
			super(model, columns);
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			super.tableChanged(e);
			// Button state follows the model on every table event, including events caused by
			// clearChanges.
			if (DashboardGrid.this.model.hasChanges()) {
				applyChanges.setEnabled(true);
				discardChanges.setEnabled(true);
			} else {
				applyChanges.setEnabled(false);
				discardChanges.setEnabled(false);
			}
			// A structure change reapplies the configured layout.
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				fromPersistString(DashboardGrid.this.config().layout);
			}
		}		
	}

	@Override
	public void configure() {
		// The live layout is saved first, so the dialog and any rebuild see the table as currently
		// arranged.
		config().layout = table != null ? table.toPersistString() : "";
		ConfigureGridDialog dialog = new ConfigureGridDialog(this);
		dialog.setVisible(true);
		if (dialog.isOK()) {
			configurationChanged();
		}
	}

	public void configurationChanged() {
		// A null grid name leaves the widget as it is; an empty name still reaches setupTable,
		// which clears the pane.
		if (config() != null && config().gridName != null) {
			setupTable();
		}
	}
}
