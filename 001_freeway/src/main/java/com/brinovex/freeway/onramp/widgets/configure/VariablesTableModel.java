package com.brinovex.freeway.onramp.widgets.configure;

import com.brinovex.freeway.container.Variable;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.ui.ObjectTModel;

/**
 * Job variables as rows: name, description and value. Only the value can be edited; it is kept
 * as a String whatever the editor returns, since the changes sent to the server are Strings.
 */
public class VariablesTableModel extends ObjectTModel<Variable> {

	public VariablesTableModel(ObjectLModel<Variable> vars) {
		super(vars, new String[] { "Name", "Description", "Value" });
	}

	@Override
	public Object getColumnValue(Variable v, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return v.name;
		case 1:
			return v.description;
		default:
			// The Boolean renderer and editor of a "boolean" row need a Boolean.
			if ("boolean".equals(v.type))
				return Boolean.valueOf(v.value);
			return v.value;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 2;
	}

	@Override
	public boolean setColumnValue(Variable v, Object newValue, int columnIndex) {
		if (columnIndex != 2)
			return false;
		String value = newValue == null ? "" : String.valueOf(newValue);
		// The password editor always starts empty, so an empty password keeps the old one.
		if ("password".equals(v.type) && value.isEmpty())
			return false;
		v.value = value;
		return true;
	}
}
