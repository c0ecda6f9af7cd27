package com.brinovex.freeway.onramp.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Editor and renderer for a single choice. The format is as for ChoicesVariableUI with the prefix
 * "choice:", e.g. "choice: a=Alpha;b" gives values a, b and names Alpha, b. The cell holds the
 * value and shows the name.
 */
public class ChoiceVariableUI {

	public static TableCellEditor createEditor(String exp) {
		final String[][] choices = parse(exp);
		final String[] values = choices[0];
		final String[] names = choices[1];
		final JComboBox<String> combo = new JComboBox<String>(names);
		return new DefaultCellEditor(combo) {
			@Override
			public Component getTableCellEditorComponent(JTable table, Object value,
					boolean isSelected, int row, int column) {
				return super.getTableCellEditorComponent(table, toName(values, names, value),
						isSelected, row, column);
			}

			@Override
			public Object getCellEditorValue() {
				int index = combo.getSelectedIndex();
				return index < 0 ? null : values[index];
			}
		};
	}

	public static TableCellRenderer createRenderer(String exp) {
		final String[][] choices = parse(exp);
		final String[] values = choices[0];
		final String[] names = choices[1];
		return new MyTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				return super.getTableCellRendererComponent(table, toName(values, names, value),
						isSelected, hasFocus, row, column);
			}
		};
	}

	/**
	 * Returns the values and the names. A part without exactly one "=" uses its value as the
	 * name, as ChoicesVariableUI does.
	 */
	private static String[][] parse(String exp) {
		if (! exp.startsWith("choice:"))
			throw new IllegalArgumentException("choice format is not valid");
		exp = exp.substring("choice:".length()).trim();
		String[] choices = exp.split(";");
		String[] values = new String[choices.length];
		String[] names = new String[choices.length];
		for (int i = 0 ; i < choices.length ; i++) {
			String[] achoice = choices[i].split("=");
			values[i] = achoice[0];
			names[i] = achoice.length==2 ? achoice[1] : values[i];
		}
		return new String[][] { values, names };
	}

	/**
	 * An unknown value shows as itself; null shows as an empty cell.
	 */
	private static Object toName(String[] values, String[] names, Object value) {
		if (value == null)
			return "";
		for (int i = 0 ; i < values.length ; i++)
			if (values[i].equals(value.toString()))
				return names[i];
		return value;
	}
}
