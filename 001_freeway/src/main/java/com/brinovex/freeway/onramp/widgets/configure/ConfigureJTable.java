/*
 * Shows a job's variables one per row and picks each row's editor and renderer from the variable's
 * type string, not from the column. Editing from any column is redirected to column 2, and while
 * that editor is being set up the row is held in editrow so getColumnClass can report Integer,
 * Double or Boolean for numeric and boolean variables. Column 1 gets a tooltip with its full text
 * when the cell is too narrow.
 */
package com.brinovex.freeway.onramp.widgets.configure;

import com.brinovex.freeway.container.Variable;
import com.brinovex.freeway.onramp.ui.ChoiceVariableUI;
import com.brinovex.freeway.onramp.ui.ChoicesVariableUI;
import com.brinovex.freeway.onramp.ui.DialogCellEditor;
import com.brinovex.freeway.onramp.ui.MyTableCellRenderer;
import com.brinovex.freeway.onramp.ui.ObjectJTable;
import com.brinovex.freeway.onramp.ui.ObjectTModel;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;
import com.brinovex.freeway.onramp.widgets.systemstatus.SystemStatusController;
import com.brinovex.freeway.onramp.widgets.usergroup.UserGroupController;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ConfigureJTable extends ObjectJTable<Variable> {
	/**
	 * Column 1 is the auto-sized one, and header reordering is off, so the fixed indices 1 and 2
	 * used throughout this class keep naming the same columns. Space is bound to the table's
	 * startEditing action, and selection works on whole rows.
	 */
	public ConfigureJTable(ObjectTModel<Variable> model) {
		super(model);
		setAutoSizeColumn(1);
		getTableHeader().setReorderingAllowed(false);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0),
				"startEditing");
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
	}

	@Override
	public void setModel(ObjectTModel<Variable> model) {
		super.setModel(model);
		getColumnModel().getColumn(2).setMinWidth(200);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		Variable v = super.getObjectAtRow(row);
		if ("instruments".equals(v.type)) {
			return new DialogCellEditor(new MatcherEditorDialog());
		} else if ("instrument".equals(v.type)) {
			return new DialogCellEditor(new InstrumentDialog());
		} else if ("user".equals(v.type)) {
			return new OptionalListEditor(UserGroupController.getSingleton()
					.getUsers());
		} else if ("group".equals(v.type)) {
			return new OptionalListEditor(UserGroupController.getSingleton()
					.getGroups());
		} else if ("orderoptions".equals(v.type)) {
			return new DialogCellEditor(new OrderOptionsDialog());
		} else if ("limits".equals(v.type)) {
			return new DialogCellEditor(new LimitsDialog());
		} else if ("password".equals(v.type)) {
			return new PasswordCellEditor();
		} else if ("playbackfile".equals(v.type)) {
			return new PlaybackFileEditor();
		} else if ("jobinstance".equals(v.type)) {
			return new JobInstanceEditor();
		} else if (v.type.startsWith("choice:")) {
			return ChoiceVariableUI.createEditor(v.type);
		} else if (v.type.startsWith("choices:")) {
			return ChoicesVariableUI.createEditor(v.type);
		}

		return super.getCellEditor(row, column);
	}

	@Override
	public Component prepareEditor(TableCellEditor editor, int row, int column) {
		return super.prepareEditor(editor, row, column);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row,
			int column) {
		// For column 1 the tooltip carries the full value only when the rendered text is wider
		// than the column, for example a 180-pixel preferred width in a 120-pixel column;
		// otherwise it is set to null, so no earlier tooltip remains on the component.
		Component c = super.prepareRenderer(renderer, row, column);

		if (column == 1) {
			if (c.getPreferredSize().width > getColumnModel().getColumn(column)
					.getWidth())
				((JComponent) c)
						.setToolTipText(getValueAt(row, column).toString());
			else
				((JComponent) c).setToolTipText(null);
		}

		return c;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		Variable v = super.getObjectAtRow(row);
		if (column == 2 && "boolean".equals(v.type)) {
			return (getDefaultRenderer(Boolean.class));
		} else if (column == 2 && v.type.startsWith("choice:")) {
			return ChoiceVariableUI.createRenderer(v.type);
		}if (column == 2 && v.type.startsWith("choices:")) {
			return ChoicesVariableUI.createRenderer(v.type);
		}else if (column == 2 && "password".equals(v.type)) {
			return new PasswordCellRenderer();
		} else
			return super.getCellRenderer(row, column);
	}

	/* ********************************************************************** */
	/* Remembers which variable is being edited. We need this information for */
	/* the getColumnClass method which is called during initialization of the */
	/* editor. */
	/* ********************************************************************** */

	private int editrow = -1;

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		try {
			editrow = row;
			return super.editCellAt(row, 2, e);
		} finally {
			editrow = -1;
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (editrow != -1) {
			Variable v = super.getObjectAtRow(editrow);
			if ("int".equals(v.type))
				return Integer.class;
			if ("double".equals(v.type))
				return Double.class;
			if ("boolean".equals(v.type))
				return Boolean.class;
		}
		return super.getColumnClass(column);
	}

	/**
	 * The password field opens empty instead of showing the stored value, so a new password is
	 * typed from scratch.
	 */
	private static class PasswordCellEditor extends DefaultCellEditor {
		public PasswordCellEditor() {
			super(new JPasswordField());
		}

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			return super.getTableCellEditorComponent(table, "", isSelected,
					row, column);
		}
	}

	/**
	 * Every password cell shows the same ten asterisks, so the display does not reveal the value's
	 * length.
	 */
	private static class PasswordCellRenderer extends MyTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return super.getTableCellRendererComponent(table, "**********", isSelected,
					hasFocus, row, column);
		}
	}

	/**
	 * Offers the playback files from the system status controller, with an empty entry appended
	 * after them.
	 */
	private static class PlaybackFileEditor extends DefaultCellEditor {
		private final JComboBox cb;

		public PlaybackFileEditor() {
			super(new JComboBox());
			cb = (JComboBox) editorComponent;
			DefaultComboBoxModel model = new DefaultComboBoxModel(
					SystemStatusController.getSingleton().getPlaybackFiles());
			model.addElement("");
			cb.setModel(model);
		}
	}

	/**
	 * Offers the job instances from the job list model, with an empty entry appended after them.
	 */
	private static class JobInstanceEditor extends DefaultCellEditor {
		private final JComboBox cb;

		public JobInstanceEditor() {
			super(new JComboBox());
			cb = (JComboBox) editorComponent;
			DefaultComboBoxModel model = new DefaultComboBoxModel(
					JobListController.getSingleton().getModel().getJobInstances());
			model.addElement("");
			cb.setModel(model);
		}
	}

	/**
	 * Lists the given names with an empty entry inserted at index 0, so here the blank choice
	 * comes first rather than last as in the playback and job instance editors.
	 */
	private static class OptionalListEditor extends DefaultCellEditor {
		private final JComboBox cb;

		public OptionalListEditor(String[] list) {
			super(new JComboBox());
			cb = (JComboBox) editorComponent;
			DefaultComboBoxModel model = new DefaultComboBoxModel(list);
			model.insertElementAt("", 0);
			cb.setModel(model);
		}
	}
}
