/*
 * Builds a table cell editor and a renderer for a multi-choice value described by "choices:"
 * followed by semicolon-separated value=name pairs, where the name is optional. The renderer maps
 * the cell's stored values to their names. The editor wraps a check-box popup in a
 * DialogCellEditor and reads and writes the cell through StringUtils. Each factory parses the spec
 * on its own, in the same way.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ChoicesVariableUI {
	
	/**
	 * Example: "choices: a=Alpha;b" gives values [a, b] and names [Alpha, b]. A pair with more
	 * than one "=" uses its first part as both value and name. Only the text after the prefix is
	 * trimmed as a whole, so spaces around each pair stay part of it.
	 */
	public static TableCellEditor createEditor(String exp) {
		if (! exp.startsWith("choices:"))
			throw new IllegalArgumentException("choices format is not valid");
		exp = exp.substring("choices:".length()).trim();
		String[] choices = exp.split(";"); 
		String[] values = new String[choices.length];
		String[] names = new String[choices.length];
		for (int i = 0 ; i < choices.length ; i++) {
			String[] achoice = choices[i].split("=");
			values[i] = achoice[0];
			names[i] = achoice.length==2 ? achoice[1] : values[i];
		}
		return new DialogCellEditor(new ChoicesCellEditorDialog(names, values));
	}

	public static TableCellRenderer createRenderer(String exp) {
		if (! exp.startsWith("choices:"))
			throw new IllegalArgumentException("choices format is not valid");
		exp = exp.substring("choices:".length()).trim();
		String[] choices = exp.split(";"); 
		final String[] values = new String[choices.length];
		final String[] names = new String[choices.length];
		for (int i = 0 ; i < choices.length ; i++) {
			String[] achoice = choices[i].split("=");
			values[i] = achoice[0];
			names[i] = achoice.length==2 ? achoice[1] : values[i];
		}
		
		return new MyTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
	    		// Values stored in the cell but not in the spec are dropped from the display, and
	    		// names keep spec order, so cell values z and a with the spec above show just
	    		// Alpha.
	    		Set<String> selectedValues = StringUtils.toSet(value == null ? "" : value.toString());
	    		Set<String> selectedNames = new LinkedHashSet<String>();
	    		for (int i = 0 ; i < values.length ; i++)
	    			if (selectedValues.contains(values[i]))
	    				selectedNames.add(names[i]);
				return super.getTableCellRendererComponent(table, 
						StringUtils.asList(selectedNames), isSelected, hasFocus, row, column);
			}			
		};
	}

	/**
	 * Holds the selected values between setValue and getValue; show edits them through one check
	 * box per choice.
	 */
	private static class ChoicesCellEditorDialog implements DialogCellEditor.CellEditorDialog {
		
		/**
		 * Pairs a displayed name with the value stored in the cell.
		 */
		private static class Choice {
			final String name, value;
			public Choice(String name, String value) {
				this.name = name;
				this.value = value;
			}
		}

		final List<Choice> choices;
		final ChooserDialog<Choice> dialog;

		public ChoicesCellEditorDialog(String[] names, String[] values) {
			choices = new LinkedList<Choice>();
			for (int i = 0 ; i < names.length ; i++)
				choices.add(new Choice(names[i], values[i]));
			dialog = new ChooserDialog<Choice>(choices, new String[] { "Choice" }) {
				public Object getColumnValue(Choice object, int columnIndex) {
					return object.name;
				}				
			};
		}

		/**
		 * setValue replaces this with a mutable, insertion-ordered set, which apply in show clears
		 * and refills.
		 */
		private Set<String> selected = Collections.emptySet();

		@Override
		public void setValue(Object value) {
			// Null is read as an empty string, and the parsed values keep their order.
			String[] selectedValues = StringUtils.toArray(value == null ? "" : value.toString());
			this.selected = new LinkedHashSet<String>(Arrays.asList(selectedValues));
		}

		@Override
		public boolean show(JComponent owner) {
			final JPanel p = new JPanel(new GridLayout(choices.size(), 1));
			p.setFocusable(false);
			JDialog dialog = new MiniPopupDialog(FrameRegistry.getActiveWindow()) {
				// Rebuilds the selection from the ticked boxes, storing each choice's value rather
				// than its name.
				protected void apply() {
					selected.clear();
					for (int i = 0 ; i < p.getComponentCount() ; i++) {
						JCheckBox cb = (JCheckBox)p.getComponent(i);
						if (cb.isSelected()) {
							selected.add(choices.get(i).value);
						}
					}
				}
			};
			for (Choice choice : choices) {
				JCheckBox cb = new JCheckBox(choice.name);
				cb.setSelected(selected.contains(choice.value));
				p.add(cb);
			}
			dialog.setContentPane(p);
			// show the popup right below the edited cell
			Point point = new Point(0, 0);
			SwingUtilities.convertPointToScreen(point, owner);
			point.y += owner.getHeight();
			dialog.setLocation(point);
			// A modal dialog makes setVisible block until the popup closes, so the selection is
			// final when show returns.
			dialog.setModal(true);
			dialog.pack();
			// Width matches the edited cell; height comes from pack.
			dialog.setSize(owner.getWidth(), dialog.getHeight());
			dialog.setVisible(true);
			// Returns true whether or not the selection changed.
			return true;
		}
		
		@Override
		public Object getValue() {
			// Converts the selected values back to the cell's string form with the same
			// StringUtils helper the renderer uses for names.
			return StringUtils.asList(selected);
		}
	}

}
