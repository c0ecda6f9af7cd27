/*
 * Checks that clearing the qty cell of instance 1 through its text editor stores null in the table
 * cell and an empty string in the variables map. The map key is the column name plus the instance
 * number, here qty1.
 */
package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * A table of numbered variable instances, edited cell by cell.
 */
public class VariablesTableTest {

	@Test
	public void aClearedNumberCellReadsBlank() {
		VariablesTable table = new VariablesTable(new String[] {"symbol", "qty"}, new String[] {"Symbol", "Qty"}, new String[] {"string", "int"});
		Map<String, String> variables = new HashMap<String, String>();
		variables.put("symbol1", "ES");
		variables.put("qty1", "5");
		table.setVariables(variables);

		JTable cells = table.getJTable();
		cells.editCellAt(0, 1);
		((JTextField) cells.getEditorComponent()).setText("");
		// stopCellEditing returns true, so the empty text was accepted rather than rejected as a
		// bad number.
		assertTrue(cells.getCellEditor().stopCellEditing());
		assertNull(cells.getValueAt(0, 1));
		assertEquals("", table.getVariables().get("qty1"));
	}
}
