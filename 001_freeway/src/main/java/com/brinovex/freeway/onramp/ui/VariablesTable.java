/*
 * Edits numbered groups of variables as table rows. Each row holds one value per base name, and
 * row i maps to the keys formed by appending i to each base name; for example, base names "a" and
 * "b" give the keys "a1" and "b1" for the first instance. setVariables loads rows from a key/value
 * map, getVariables writes them back to a map, and createNew adds rows filled with defaults that
 * depend on the column type. The per-column type strings choose the cell editor, the class of the
 * displayed value and the default value. maxInstance, set on load, caps how many rows can exist.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.widgets.configure.InstrumentDialog;
import com.brinovex.freeway.onramp.widgets.configure.MatcherEditorDialog;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;

public class VariablesTable extends EditTable<VariablesTable.Entry>
{
	protected String []varNames;
	protected String []varTypes;

	/**
	 * Highest instance number found in the last loaded map. getVariables emits at least this many
	 * key groups, and createNew refuses rows beyond it.
	 */
	private int maxInstance;
	
	public VariablesTable(String []varNames, String []varHeaders, String []varTypes)
	{
		super(new MyTableModel(varHeaders, varTypes));
		this.varNames = varNames;
		this.varTypes = varTypes;
		setCellEditorAndRenderer();
	}

	protected void setCellEditorAndRenderer()
	{
		// Columns whose type has no custom editor keep the table's default editor for their column
		// class.
		for(int i=0; i<varTypes.length; ++i)
		{
			String type = varTypes[i];
			TableCellEditor editor = null;
			
			if("instruments".equals(type))
			{		
				editor = new DialogCellEditor(new MatcherEditorDialog());
			}
			else if("instrument".equals(type))
			{
				editor = new DialogCellEditor(new InstrumentDialog());
			}
			else if(type.startsWith("choice:"))
			{
				editor = ChoiceVariableUI.createEditor(type);
			}
			else if(type.startsWith("choices:"))
			{
				editor = ChoicesVariableUI.createEditor(type);
			}
			
			if(editor != null)
				getJTable().getColumnModel().getColumn(i).setCellEditor(editor);
		}
	}
	
	public void setVariables(Map<String, String> variables)
	{
		getTableModel().removeAll();
		maxInstance = 0;
		
		// Instances 1 to 98 are scanned. The first missing key for the first base name ends the
		// scan. A value that is present but empty still raises maxInstance, yet adds no row.
		for(int i=1; i<99; ++i)
		{
			String firstVar = varNames[0]+Integer.toString(i);
			String firstVal = variables.get(firstVar);
			if(firstVal == null)
			{
				break;
			}
			
			maxInstance = i;
			
			if(StringUtils.isEmpty(firstVal))
			{
				continue;
			}
			
			Entry e = new Entry();
			
			e.values = new String[varNames.length];
			for(int j=0; j<varNames.length; ++j)
			{
				e.values[j] = variables.get(varNames[j]+Integer.toString(i));
			}
			
			getTableModel().addObject(e);
			
		}
	}

	public Map<String, String> getVariables()
	{
		Map<String, String> map = new HashMap<String, String>();
		
		// Rows are renumbered from 1 in table order, and key groups beyond the row count up to
		// maxInstance are set to null; for example, loading instance 1 (empty), 2 and 3 gives two
		// rows, which are written back as instances 1 and 2, with instance 3 set to null.
		for(int i=0; i<Math.max(getTableModel().getRowCount(), maxInstance); ++i)
		{
			if(i < getTableModel().getRowCount())
			{
				Entry e = getTableModel().getObjectAt(i);
				for(int j=0; j<varNames.length; ++j)
				{
					map.put(varNames[j]+(i+1), e.values[j]);
				}
			}
			else
			{
				for(int j=0; j<varNames.length; ++j)
				{
					map.put(varNames[j]+(i+1), null);
				}
			}
		}
		
		return map;
	}

	@Override
	protected Collection<Entry> createNew()
	{
		// Rows are capped at maxInstance; if the loaded map held no instances, the cap is 0 and
		// every new row is refused.
		if(getTableModel().getRowCount() == maxInstance)
		{
			JOptionPane.showMessageDialog(this, "Only "+maxInstance+" instances supported.");
			return null;
		}
		
		Entry e = new Entry();
		e.values = new String[varNames.length];
		for(int i=0; i<e.values.length; ++i)
		{
			// Numeric columns start at "0" and boolean columns at "false", so getColumnValue can
			// parse them; other columns start empty.
			if("double".equals(varTypes[i]))
				e.values[i] = "0";
			else if("int".equals(varTypes[i]))
				e.values[i] = "0";
			else if("boolean".equals(varTypes[i]))
				e.values[i] = "false";
			else
				e.values[i] = "";
		}
		return Collections.singleton(e);
	}

	static class MyTableModel extends SimpleTModel<Entry>
	{
		private String []colTypes;

		public MyTableModel(String []columnNames , String []colTypes)
		{
			super(columnNames);
			this.colTypes = colTypes;
		}

		@Override
        public Object getColumnValue(Entry object, int columnIndex)
        {
			// Numeric columns parse the stored string on every read; an empty or missing value
			// (a cleared cell, a variable the loaded map lacks) reads as null, a blank cell.
			if("boolean".equals(colTypes[columnIndex]))
				return Boolean.valueOf(object.values[columnIndex]);
			else if("int".equals(colTypes[columnIndex]))
				return StringUtils.isEmpty(object.values[columnIndex]) ? null : Integer.parseInt(object.values[columnIndex]);
			else if("double".equals(colTypes[columnIndex]))
				return StringUtils.isEmpty(object.values[columnIndex]) ? null : Double.parseDouble(object.values[columnIndex]);
			else return object.values[columnIndex];
        }

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			// JTable chooses its default renderer and editor by column class, so these classes
			// match what getColumnValue returns.
			if("boolean".equals(colTypes[columnIndex]))
				return Boolean.class;
			else if("int".equals(colTypes[columnIndex]))
				return Integer.class;
			else if("double".equals(colTypes[columnIndex]))
				return Double.class;
			else
				return String.class;
        }

		@Override
        public boolean setColumnValue(Entry object, Object aValue, int columnIndex)
        {
			// Edited values are stored back as strings, with null stored as empty, which
			// getColumnValue then reads as a blank number.
			object.values[columnIndex] = aValue == null? "" : aValue.toString();
	        return true;
        }

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return true;
		}
	}

	class Entry
	{
		/**
		 * One string per base name, indexed like varNames and varTypes.
		 */
		String []values;
	}
}
