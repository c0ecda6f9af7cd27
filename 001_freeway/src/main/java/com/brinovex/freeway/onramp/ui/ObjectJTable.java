/*
 * A JTable whose rows are objects in an ObjectTModel. Selection, reordering and removal work on
 * those objects, and row indices are converted between view and model through the row sorter.
 * While autoColumnSizes is on, prepareRenderer widens each column to fit the cells it paints and
 * gives the leftover width to one resize column. Columns can be hidden and restored, widths can be
 * saved to and read from a string, and copying exports text and HTML.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.cityfront.common.util.SwingUtil;
import com.brinovex.citylibrary.utilities.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

/**
 * ObjectJTable provides auto sizing of columns, preferred width calculations
 * and getSelectedObject methods.
 */
@SuppressWarnings("serial")
public class ObjectJTable<T> extends JTable implements RowFilterable
{
	/**
	 * Typed reference to the model that JTable also holds, used for getObjectAt, indexOf,
	 * addObject and removeObject; only setModel(ObjectTModel) assigns it.
	 */
	private ObjectTModel<T> model;
	private boolean autoColumnSizes = true;
	/**
	 * Pixels of slack in column widths: added once to ordinary columns and taken off the resize
	 * column twice.
	 */
	private int padding = 5;
	private int visibleRowCount = -1;

	public ObjectJTable()
	{
		this((ObjectTModel<T>) new ObjectTModel<String>(new ObjectLModel<String>(), new String[]
		{
			"Sample1", "Sample2"
		})
		{
			@Override
			public Object getColumnValue(String s, int columnIndex)
			{
				return "Sample Value";
			}
		});
	}

	public ObjectJTable(ObjectTModel<T> model)
	{
		super(model);
		// JTable's constructor calls only the TableModel overload of setModel, so this call is
		// what fills the typed model field.
		setModel(model);
		setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		setTransferHandler(createTransferHandler());
		setColumnModel(getColumnModel());
	}

	public void setModel(ObjectTModel<T> model)
	{
		super.setModel(model);
		this.model = model;
		// Passing back the current column model rebuilds the all list from the columns just
		// created for the new model.
		setColumnModel(getColumnModel());
	}

	public boolean isAutoColumnSizes()
	{
		return autoColumnSizes;
	}

	/**
	 * Turning sizing off sets AUTO_RESIZE_OFF. Turning it back on restores AUTO_RESIZE_LAST_COLUMN
	 * only if sizing was off before, and any change recomputes the preferred widths.
	 */
	public void setAutoColumnSizes(boolean autoColumnSizes)
	{
		boolean old = this.autoColumnSizes;
		this.autoColumnSizes = autoColumnSizes;

		if (!autoColumnSizes)
		{
			setAutoResizeMode(AUTO_RESIZE_OFF);
		}
		else
		{
			if (!old)
			{
				setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
			}
		}

		if (autoColumnSizes != old)
		{
			calculatePreferredColumnsWidths();
			resizeAndRepaint();
		}
	}

	private int autoSizeColumn = -1;

	/**
	 * set the specific column that is autosized when autosize of columns is
	 * true and autosize column is not off. By default the column that is
	 * auto-sized is the last one.
	 *
	 * @param column the column that will autosize column to available space.
	 */
	public void setAutoSizeColumn(int column)
	{
		autoSizeColumn = column;
	}

	/**
	 * With no explicit column and resizing on, the last view column takes the spare width. With
	 * AUTO_RESIZE_OFF and no explicit column, it returns -1, which matches no column.
	 */
	private int getResizeColumn()
	{
		if (autoSizeColumn == -1 && getAutoResizeMode() != AUTO_RESIZE_OFF)
		{
			return getColumnModel().getColumnCount() - 1;
		}
		return autoSizeColumn;
	}

	public int getVisibleRowCount()
	{
		return visibleRowCount;
	}

	public void setVisibleRowCount(int visibleRows)
	{
		this.visibleRowCount = visibleRows;
		revalidate();
	}

	public T getSelectedObject()
	{
		int row = super.getSelectedRow();
		if (row != -1)
		{
			return getObjectAtRow(row);
		}
		return null;
	}

	public Collection<T> getSelectedObjects()
	{
		List<T> objs = new ArrayList<>(super.getSelectedRowCount());
		for (int row : super.getSelectedRows())
		{
			objs.add(getObjectAtRow(row));
		}
		return objs;
	}


	/**
	 * row is a view index; it is mapped through the row sorter to the model index the model uses.
	 */
	public T getObjectAtRow(int row)
	{
			return model.getObjectAt(super.convertRowIndexToModel(row));
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component component = super.prepareRenderer(renderer, row, column);
		if (isCellSelected(row, column))
		{
			component.setBackground(getSelectionBackground());
		}
		else
		{
			Color bg = getBackground();
			if (row % 2 == 0)
			{
				bg = SwingUtil.blend(bg, bg.brighter());
			}
			component.setBackground(bg);
		}
		// A header edge being dragged means the user is sizing by hand. Automatic sizing then
		// stops until setAutoColumnSizes(true), and the next column absorbs the change.
		if (autoColumnSizes && getTableHeader().getResizingColumn() != null)
		{
			autoColumnSizes = false;
			setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);
		}
		if (autoColumnSizes && getTableHeader().getResizingColumn() == null && getTableHeader().getDraggedColumn() == null)
		{
			int rendererWidth = component.getPreferredSize().width;
			if (column == getResizeColumn())
			{
				int width = 0;
				for (int i = 0; i < getColumnCount(); i++)
				{
					if (i != getResizeColumn())
					{
						width += getColumnModel().getColumn(i).getPreferredWidth();
					}
				}
				// For example, a table 500 px wide whose other columns prefer 120 and 80, with
				// spacing 1 and padding 5, gives the resize column 500 - 200 - 1 - 10 = 289.
				rendererWidth = getAvailableWidth() - width - getIntercellSpacing().width - padding * 2;
				TableColumn tableColumn = getColumnModel().getColumn(column);
				tableColumn.setPreferredWidth(rendererWidth);
			}
			else
			{
				TableColumn tableColumn = getColumnModel().getColumn(column);
				// Other columns only grow: a 60 px cell with spacing 1 and padding 5 asks for 66,
				// but a column already preferring 80 stays at 80.
				int minWidth = Math.max(tableColumn.getMinWidth(), tableColumn.getPreferredWidth());
				int colwidth = Math.max(rendererWidth + getIntercellSpacing().width + padding, minWidth);
				tableColumn.setPreferredWidth(colwidth);
			}
			component.setEnabled(isEnabled());
			return component;
		}
		else
		{
			return component;
		}
	}

	private int getAvailableWidth()
	{
		return getSize().width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		if (autoColumnSizes && getAutoResizeMode() != AUTO_RESIZE_OFF)
		{
			return true;
		}
		return super.getScrollableTracksViewportWidth();
	}

	/**
	 * Every column of the model last passed to setColumnModel, in view order. showColumnSubset
	 * picks from this list, so hidden columns can come back.
	 */
	private List<TableColumn> all = new ArrayList<TableColumn>();

	@Override
	public void setColumnModel(TableColumnModel tcm)
	{
		super.setColumnModel(tcm);
		// JTable's constructor calls this override before field initializers run, when all is
		// still null.
		if (all != null)
		{
			all.clear();
			for (int i = 0; i < getColumnModel().getColumnCount(); i++)
			{
				all.add(getColumnModel().getColumn(i));
			}
		}
	}

	/**
	 * columns holds positions in all, not model indices, and null shows every column. Order
	 * follows all rather than the array, and super.setColumnModel is used so all keeps the full
	 * set.
	 */
	public void showColumnSubset(int[] columns)
	{
		TableColumnModel cm = createDefaultColumnModel();
		for (int i = 0; i < all.size(); i++)
		{
			if (columns == null || (isInArray(columns, i)))
			{
				cm.addColumn(all.get(i));
			}
		}
		super.setColumnModel(cm);
	}

	private boolean isInArray(int[] array, int value)
	{
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] == value)
			{
				return true;
			}
		}
		return false;
	}

	public void setSelectedObject(T entry)
	{
		int index = model.indexOf(entry);
		if (index == -1)
		{
			super.getSelectionModel().clearSelection();
		}
		else
		{
			int vindex = super.convertRowIndexToView(index);
			super.getSelectionModel().setSelectionInterval(vindex, vindex);
		}
	}

	public void setSelectedIndex(int index)
	{
		if (index == -1)
		{
			getSelectionModel().clearSelection();
		}
		else
		{
			getSelectionModel().setSelectionInterval(index, index);
		}
	}

	public void moveSelectedUp()
	{
		T e = getSelectedObject();
		if (e != null)
		{
			// The object moves one step in model order; with a sort active, the visible order
			// still follows the sort.
			int index = model.indexOf(e);
			if (index > 0)
			{
				model.removeObject(e);
				model.addObject(index - 1, e);
				setSelectedObject(e);
			}
		}
	}

	public void moveSelectedDown()
	{
		T e = getSelectedObject();
		if (e != null)
		{
			int index = model.indexOf(e);
			if (index < model.getRowCount() - 1)
			{
				model.removeObject(e);
				model.addObject(index + 1, e);
				setSelectedObject(e);
			}
		}
	}

	public Collection<T> removeSelected()
	{
		Collection<T> removed = getSelectedObjects();
		for (T e: removed)
		{
			// The view position is taken before removal, so afterwards the row that slides into it
			// is selected. Removing row 2 of 5 selects the former row 3; removing the last row
			// leaves nothing selected by this step.
			int index = convertRowIndexToView(model.indexOf(e));
			model.removeObject(e);
			if (index < getRowCount())
			{
				setSelectedIndex(index);
			}
		}
		return removed;
	}

	@Override
	public void setRowFilter(RowFilter filter)
	{
		((TableRowSorter) getRowSorter()).setRowFilter(filter);
	}

	protected TransferHandler createTransferHandler()
	{
		return new TableTransferHandler();
	}

	/**
	 * Columns are listed in view order as modelIndex=width, so two swapped columns of 120 and 80
	 * px give colsizes:1=120,0=80; which fromPersistString reads back.
	 */
	public String toPersistString()
	{
		StringBuilder sb = new StringBuilder("colsizes:");
		for (int i = 0; i < getColumnModel().getColumnCount(); i++)
		{
			TableColumn c = getColumnModel().getColumn(i);
			int mindex = convertColumnIndexToModel(i);
			if (i > 0)
			{
				sb.append(",");
			}
			sb.append("" + mindex + "=" + c.getWidth());
		}
		sb.append(";");
		return sb.toString();
	}

	/**
	 * Only a colsizes category is used, and only when its entry count equals the visible column
	 * count. Each model index is mapped to its current view position. A non-numeric index or width
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public void fromPersistString(String s)
	{
		if (s == null)
		{
			return;
		}
		String[] categories = s.split(";");
		for(String category: categories)
		{
			String type = StringUtils.stripFirstTrail(category, ":");
			String values = StringUtils.stripStart(category, ":");
			if (type.equals("colsizes"))
			{
				String[] vals = values.split(",");
				if (vals.length == getColumnModel().getColumnCount())
				{
					for (String val : vals)
					{
						String[] parts = val.split("=");
						int vIndex = convertColumnIndexToView(Integer.parseInt(parts[0]));
						if (vIndex != -1 && vIndex < getColumnModel().getColumnCount())
						{
							getColumnModel().getColumn(vIndex).setPreferredWidth(Integer.parseInt(parts[1]));
						}
					}
				}
			}
		}
	}

	/**
	 * Set when widths are requested with no rows; getPreferredSize then retries, and the
	 * calculation defers again while the table is still empty.
	 */
	boolean needsWidthCalculate = false;
	private boolean includeHeaderWidth;

	@Override
	public Dimension getPreferredSize()
	{
		if (needsWidthCalculate)
		{
			calculatePreferredColumnsWidths();
		}
		return super.getPreferredSize();
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		Dimension size = super.getPreferredScrollableViewportSize();
		// The height is the row count times the row height: 8 rows of 20 px give a 160 px
		// viewport.
		if (visibleRowCount != -1)
		{
			size.height = getRowHeight() * visibleRowCount;
		}
		return size;
	}

	public void calculatePreferredColumnsWidths()
	{
		// with no rows the calculation is deferred until the next getPreferredSize
		if (getRowCount() == 0)
		{
			needsWidthCalculate = true;
			return;
		}
		// Auto sizing is paused so that the prepareRenderer calls below only report widths instead
		// of adjusting columns themselves.
		boolean previousAutoColumnSizes = autoColumnSizes;
		autoColumnSizes = false;
		JTableHeader header = getTableHeader();
		TableColumnModel tcm = getColumnModel();
		for (int col = 0; col < getColumnCount(); col++)
		{
			TableColumn tc = tcm.getColumn(col);
			TableCellRenderer r = tc.getHeaderRenderer();
			if (r == null)
			{
				r = header.getDefaultRenderer();
			}
			// Header text widens columns only when includeHeaderWidth is set; otherwise this first
			// loop changes nothing.
			if (includeHeaderWidth)
			{
				int width = r.getTableCellRendererComponent(this, tcm.getColumn(col).getHeaderValue(), false, false, -1, col).getPreferredSize().width;
				if (width > tc.getPreferredWidth())
				{
					tc.setPreferredWidth(width);
				}
			}
		}

		for (int col = 0; col < getColumnCount(); col++)
		{
			TableColumn column = getColumnModel().getColumn(col);
			// Only the first 100 view rows are measured, which bounds the cost on large tables,
			// and widths only grow.
			for (int row = 0, n = Math.min(getRowCount(), 100); row < n; row++)
			{
				Component r = prepareRenderer(getCellRenderer(row, col), row, col);
				int width = r.getPreferredSize().width;
				if (width > column.getPreferredWidth())
				{
					column.setPreferredWidth(width);
				}
			}
		}
		autoColumnSizes = previousAutoColumnSizes;
		needsWidthCalculate = false;
	}

	public boolean isIncludeHeaderWidth()
	{
		return includeHeaderWidth;
	}

	public void setIncludeHeaderWidth(boolean includeHeaderWidth)
	{
		this.includeHeaderWidth = includeHeaderWidth;
	}

	/*
	 * Resizes and repaints when a sorted table's visible row count changes.
	 */
	@Override
	public void tableChanged(TableModelEvent e)
	{
		int oldRowCount = getRowCount();
		super.tableChanged(e);
		if (getRowSorter() != null)
		{
			if (getRowCount() != oldRowCount)
			{
				resizeAndRepaint();
			}
		}
	}

	/**
	 * Default TransferHandler for JTable.
	 */
	protected static class TableTransferHandler extends TransferHandler
	{
		/**
		 * Creates a <code>Transferable</code> with the selected cells as plain
		 * text and HTML, or <code>null</code> if there is nothing to transfer.
		 *
		 * @param c The component holding the data to be transfered.
		 * @return The representation of the data to be transfered.
		 *
		 */
		protected @Override
		Transferable createTransferable(JComponent c)
		{
			if (!(c instanceof JTable))
			{
				return null;
			}
			JTable table = (JTable) c;
			if (!table.getRowSelectionAllowed() && !table.getColumnSelectionAllowed())
			{
				return null;
			}

			int[] rows;
			// Without row selection every row is copied, so a column selection exports whole
			// columns; columns are handled the same way below.
			if (!table.getRowSelectionAllowed())
			{
				int rowCount = table.getRowCount();

				rows = new int[rowCount];
				for (int counter = 0; counter < rowCount; counter++)
				{
					rows[counter] = counter;
				}
			}
			else
			{
				rows = table.getSelectedRows();
			}

			int[] cols;
			if (!table.getColumnSelectionAllowed())
			{
				int colCount = table.getColumnCount();

				cols = new int[colCount];
				for (int counter = 0; counter < colCount; counter++)
				{
					cols[counter] = counter;
				}
			}
			else
			{
				cols = table.getSelectedColumns();
			}

			if (rows == null || cols == null || rows.length == 0 || cols.length == 0)
			{
				return null;
			}

			StringBuffer plainBuf = new StringBuffer();
			StringBuffer htmlBuf = new StringBuffer();

			htmlBuf.append("<html>\n<body>\n<table>\n");

			for (int row = 0; row < rows.length; row++)
			{
				htmlBuf.append("<tr>\n");
				for (int col = 0; col < cols.length; col++)
				{
					int viewRow = rows[row];
					int viewCol = cols[col];

					TableCellRenderer renderer = table.getCellRenderer(viewRow, viewCol);
					Object obj = table.getValueAt(viewRow, viewCol);
					Component comp = renderer.getTableCellRendererComponent(table, obj,
							false, false, viewRow, viewCol);
					String val;
					// Text is taken from the renderer's label or text component so the copy
					// matches what is shown, with toString as the fallback.
					if (comp instanceof JLabel)
					{
						val = ((JLabel) comp).getText();
					}
					else if (comp instanceof JTextComponent)
					{
						val = ((JTextComponent) comp).getText();
					}
					else
					{
						val = (obj != null ? obj.toString() : "");
					}

					plainBuf.append(val + "\t");
					htmlBuf.append("  <td>" + val + "</td>\n");
				}

				// we want a newline at the end of each line and not a tab
				plainBuf.deleteCharAt(plainBuf.length() - 1).append("\n");

				htmlBuf.append("</tr>\n");
			}

			// remove the last newline
			plainBuf.deleteCharAt(plainBuf.length() - 1);
			htmlBuf.append("</table>\n</body>\n</html>");

			return new BasicTransferable(plainBuf.toString(), htmlBuf.toString());
		}

		public @Override
		int getSourceActions(JComponent c)
		{
			return TransferHandler.COPY;
		}
	}
}
