/*
 * Builds a three-row grid and a table whose column specs add a checkbox column and a button column
 * beside qty. The tests sort through the table's row sorter and read rows back with
 * getObjectAtRow, which is expected to follow view order after sorting.
 */
package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import com.brinovex.freeway.api.messages.UserSignal;
import com.brinovex.freeway.clientserver.messages.SendSignalRequest;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.grids.GridsModel;

import java.util.Collections;

import javax.swing.JButton;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.junit.Test;

/**
 * A grid's table as a dashboard shows it: sorted by a column, and a button cell that signals the
 * job with its row.
 */
public class GridTableTest {
	/**
	 * The shared recording client; the button's signal request lands in its sent list.
	 */
	private final RecordingOnRampController client = RecordingOnRampController.get();

	private GridTable table() {
		GridsModel.GridModel grid = new GridsModel.GridModel("g");
		grid.columns = new String[] {"qty", "active"};
		grid.addElement(new GridsModel.GridRow("A", new Object[] {1.0, true}));
		grid.addElement(new GridsModel.GridRow("B", new Object[] {2.0, false}));
		grid.addElement(new GridsModel.GridRow("C", new Object[] {3.0, true}));
		// Specs take the form name|label|kind. The sort keys below treat qty as model column 1,
		// the checkbox as column 2 and the button as column 3.
		return new GridTable(new GridTableModel(grid), new String[] {"qty", "active|Active|checkbox", "qty|Send|button:send,Send"});
	}

	private static void sort(GridTable table, int modelColumn, SortOrder order) {
		table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(modelColumn, order)));
	}

	@Test
	public void aCheckboxColumnSortsFalseFirst() {
		GridTable table = table();
		// Only B is false, so an ascending sort puts it at view row 0 and a descending sort at
		// view row 2.
		sort(table, 2, SortOrder.ASCENDING);
		assertEquals("B", table.getObjectAtRow(0).row);
		sort(table, 2, SortOrder.DESCENDING);
		assertEquals("B", table.getObjectAtRow(2).row);
	}

	@Test
	public void aButtonInASortedTableSignalsItsOwnRow() {
		GridTable table = table();
		// A descending sort on qty puts C (3.0) at view row 0. The button is expected to send C's
		// values, not those of model row 0, which is A.
		sort(table, 1, SortOrder.DESCENDING);
		table.editCellAt(0, 3);
		((JButton) table.getEditorComponent()).doClick();
		UserSignal signal = (UserSignal) client.lastSent(SendSignalRequest.class).signal;
		assertEquals("C", signal.getStringParam("row"));
		assertEquals(3.0, signal.getDoubleParam("qty"), 0.0);
	}
}
