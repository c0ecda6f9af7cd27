/*
 * Shows a GridTableModel as a Swing table whose columns come from spec strings of the form
 * name|label|format, with a leading blank column for the row identifier. setupTable turns the
 * specs into a column model with per-column renderers and editors, plus a row sorter, and runs
 * again whenever the model reports a structure change. Cells the model holds as pending edits are
 * drawn bold on a blended background. Button columns send a user signal, built from the row's
 * current values, to the dashboard controller.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.cityfront.common.util.SwingUtil;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.widgets.configure.InstrumentDialog;
import com.brinovex.freeway.onramp.widgets.configure.MatcherEditorDialog;
import com.brinovex.freeway.onramp.widgets.dashboard.DashboardController;
import com.brinovex.freeway.onramp.widgets.dashboard.formatters.FormatterFactory;
import com.brinovex.freeway.onramp.widgets.grids.GridsModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

public class GridTable extends ObjectJTable<GridsModel.GridRow>
{
    /**
     * Grid taken from the model at construction; it supplies the default column list and the
     * column names written into button signals.
     */
    private GridsModel.GridModel gridModel;
    private Font normal = Font.decode("dialog");
    private Font bold = this.normal.deriveFont(Font.BOLD);
    private String[] columns;
    /**
     * Tint blended into the background of changed cells, two brightening steps above the selection
     * background.
     */
    final Color changed = SwingUtil.brighter(SwingUtil.brighter(getSelectionBackground()));
    private boolean editable;

    public GridTable(GridTableModel model)
    {
        this(model, null);
    }

    /**
     * Null or empty columns means every grid column is shown under its own name. Column
     * auto-creation is off because setupTable builds the column model itself, and gridModel must
     * be assigned before setColumns or setupTable would return early.
     */
    public GridTable(GridTableModel model, String[] columns)
    {
        super(model);
        setColumnSelectionAllowed(true);
        setAutoCreateColumnsFromModel(false);
        setIncludeHeaderWidth(true);

        this.gridModel = model().gridModel;
        setColumns(columns);
    }

    public void setColumns(String[] columns)
    {
        setupTable(columns);
    }

    @Override
    public void setModel(TableModel dataModel)
    {
        // Rejecting other models keeps the cast in model() valid, which setupTable,
        // fireSignalFromButton and prepareRenderer rely on.
        if (!(dataModel instanceof GridTableModel))
            throw new IllegalArgumentException("model is not a GridTableModel");
        super.setModel(dataModel);
    }

    private void setupTable(String[] columns)
    {
        // The raw spec, possibly null, is stored before the fallback below, so a later structure
        // change falls back to the grid's then-current columns again. Until gridModel is set, a
        // call only records the spec.
        this.columns = columns;
        if (this.gridModel == null)
            return;
        if (StringUtils.isEmpty(columns))
            columns = this.gridModel.columns;
        TableColumnModel columnModel = new DefaultTableColumnModel();
        // always have blank column for selection and row number
        TableColumn tc = new TableColumn(0);
        tc.setHeaderValue("");
        columnModel.addColumn(tc);
        for (String spec : columns)
        {
            // Example: qty||checkbox gives column qty, an empty label replaced by qty, and format
            // checkbox; a spec with four or more parts leaves format null.
            String[] parts = spec.split("\\|");
            int index = model().gridModel.findColumn(parts[0]);
            String label = (parts.length > 1) ? parts[1] : parts[0];
            if (StringUtils.isEmpty(label))
                label = parts[0];
            String format = null;
            if (parts.length == 3)
                format = parts[2];
            TableCellRenderer cellRenderer = createCellRenderer(format);
            TableCellEditor cellEditor = createCellEditor(format);
            // add 1 to index since model has extra 0 column
            TableColumn col = new TableColumn(index >= 0 ? index + 1 : index, 0, cellRenderer, cellEditor);
            col.setHeaderValue(label);
            columnModel.addColumn(col);
        }

        // make sorter that sorts numbers and strings
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(getModel())
        {
            // Nulls sort first, Doubles numerically, Strings lexically, and Strings before other
            // types. Other values of one type follow their natural order; mixed ones order by
            // type name.
            Comparator comparator = new Comparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    // Example: null, "b", 2.0, "a", 1.0 sort to null, "a", "b", 1.0, 2.0.
                    if (o1 == null && o2 == null)
                        return 0;
                    if (o1 == null)
                        return -1;
                    if (o2 == null)
                        return 1;
                    if (o1 instanceof Double && o2 instanceof Double)
                        return Double.compare((Double)o1, (Double)o2);
                    if (o1 instanceof String && o2 instanceof String)
                        return ((String)o1).compareTo((String)o2);
                    // make strings less than numbers
                    if (o1 instanceof String)
                        return -1;
                    if (o2 instanceof String)
                        return 1;
                    // Values of different non-String classes, such as an Integer and a Double,
                    // fall through to class-name order, so java.lang.Double sorts before
                    // java.lang.Integer.
                    if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
                        return ((Comparable)o1).compareTo(o2);
                    return o1.getClass().getName().compareTo(o2.getClass().getName());
                }
            };

            @Override
            public Comparator<?> getComparator(int column)
            {
                return comparator;
            }

            @Override
            protected boolean useToString(int column)
            {
                // Returning false makes the sorter hand raw cell values to the comparator instead
                // of their toString text, so the Double and null cases above apply.
                return false;
            }
        };
        // Each rebuild installs a fresh sorter, so any earlier sort keys and the setSortsOnUpdates
        // setting are discarded.
        setRowSorter(sorter);

        setColumnModel(columnModel);
        calculatePreferredColumnsWidths();
    }

    private GridTableModel model()
    {
        return (GridTableModel)getModel();
    }

    public void setUseLargeFonts(boolean largeFonts)
    {
        if (largeFonts)
        {
            // Only the true case acts; passing false leaves the current font in place. Row height
            // is set to the point size, and the overridden setFont also refreshes the normal and
            // bold fonts used by prepareRenderer.
            Font largeFont = Font.decode("dialog").deriveFont(36.0f);
            setFont(largeFont);
            getTableHeader().setFont(getFont());
            setRowHeight(getFont().getSize());
        }
    }

    public void setSortsOnUpdates(boolean sortOnUpdates)
    {
        ((TableRowSorter)getRowSorter()).setSortsOnUpdates(sortOnUpdates);
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public boolean isEditable()
    {
        return this.editable;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        TableColumn tc = getColumnModel().getColumn(column);
        // Button columns accept editing even when the table is not editable, since a click reaches
        // the button only through its editor. Otherwise the row-identifier column (model index 0)
        // and unmatched columns (index -1) never edit.
        if (tc.getCellEditor() instanceof ButtonCellEditor)
            return true;
        return this.editable && (tc.getModelIndex() > 0);
    }

    // the value may be raw or modified
    //  signal;row=<row>;<name0>=<value0>;<name1>=<value1>...
    protected void fireSignalFromButton(int row, String signal)
    {
        // Example: signal refresh on row r7 with visible columns bid and ask gives
        // refresh;row=r7;bid=1.5;ask=1.6; with values read through getColumnValue, so pending
        // edits replace grid values. Only columns present in the column model are included, in
        // their view order, and the loop starts at 1 to skip the blank row column.
        StringBuilder sb = new StringBuilder();
        sb.append(signal + ";");
        GridsModel.GridRow gridRow = getObjectAtRow(row);
        sb.append("row=" + gridRow.row + ";");
        TableColumnModel colModel = getColumnModel();
        for (int i = 1; i < getColumnCount(); ++i)
        {
            int modelIndex = colModel.getColumn(i).getModelIndex();
            if (modelIndex <= 0)
                continue;
            // model index is one past the grid column index
            sb.append("" + gridModel.columns[modelIndex - 1] + "=" + model().getColumnValue(gridRow, modelIndex) + ";");
        }
        DashboardController.getSingleton().sendUserSignal(sb.toString());
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        // get model column
        int index = convertColumnIndexToModel(column);

        Component c = super.prepareRenderer(renderer, row, column);

        // see if value has changed

        GridsModel.GridRow gridRow = getObjectAtRow(row);
        // isChanged takes the model index, so moving view columns does not move the highlight. The
        // font is set on every call because renderer components are reused across cells, and the
        // tint is blended over whatever background the renderer chose, selected or not.
        boolean isChanged = model().isChanged(gridRow.row, index);
        c.setFont(isChanged ? this.bold : this.normal);
        if (isChanged)
        {
            c.setBackground(SwingUtil.blend(this.changed, c.getBackground()));
        }
        return c;
    }

    @Override
    public void setFont(Font font)
    {
        // Keeps the normal and bold fonts in step with the table font so rendered cells follow
        // every font change, including setUseLargeFonts.
        super.setFont(font);
        this.normal = font;
        this.bold = font.deriveFont(Font.BOLD);
    }

    protected TableCellRenderer createCellRenderer(String format)
    {
        // A null renderer makes the column fall back to the table's default renderer for its
        // column class.
        if (format == null)
            return null;
        if (format.startsWith("button:"))
        {
            // button:text or button:signal,text
            String[] parts = format.substring(format.indexOf(":") + 1).split(",");
            return new ButtonCellRenderer(parts.length > 1 ? parts[1] : parts[0]);
        }
        if (format.equals("checkbox"))
            return new CheckBoxCellRenderer();
        // Every other non-null format is passed to FormatterFactory.
        return new FormatterCellRenderer(FormatterFactory.get(format));
    }

    protected TableCellEditor createCellEditor(String format)
    {
        // Null and unrecognised formats return no editor, which leaves the table's default editor
        // for the column class.
        if (format == null)
            return null;
        if ("instruments".equals(format))
            return new DialogCellEditor(new MatcherEditorDialog());
        if ("instrument".equals(format))
            return new DialogCellEditor(new InstrumentDialog());
        if (format.startsWith("button:"))
            return new ButtonCellEditor(format);
        if (format.startsWith("choice:"))
            return ChoiceVariableUI.createEditor(format);
        if (format.startsWith("choices:"))
            return ChoicesVariableUI.createEditor(format);

        if (format.equals("checkbox"))
        {
            JCheckBox cb = new JCheckBox();
            cb.setHorizontalAlignment(SwingConstants.CENTER);
            return new DefaultCellEditor(cb);
        }

        return null;
    }

    @Override
    public Component prepareEditor(TableCellEditor ed, int row, int col)
    {
        Component c = super.prepareEditor(ed, row, col);
        // Selecting all text lets typing replace the old value; the font is copied so editors
        // match a large-font table.
        if (c instanceof JTextComponent)
            ((JTextComponent)c).selectAll();
        c.setFont(this.getFont());
        return c;
    }

    /**
     * Turns a click on a button cell into one signal: editing starts when the cell is clicked, the
     * button's action stops editing, and JTable then reads getCellEditorValue, which sends the
     * signal. isPushed marks that editing began in this cell and was not ended from outside.
     */
    private class ButtonCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        protected JButton button = new JButton();
        private boolean isPushed;
        private int row;
        private final String signal;

        public ButtonCellEditor(String format)
        {
            this.button.setOpaque(true);
            this.button.setHorizontalAlignment(SwingConstants.CENTER);
            this.button.setContentAreaFilled(true);
            this.button.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    ButtonCellEditor.this.fireEditingStopped();
                }
            });

            format = StringUtils.afterDelim(format, "button:");
            String[] parts = format.split(",");
            this.button.setText(parts.length > 1 ? parts[1] : parts[0]);
            // button:refresh,Refresh sends refresh; with one part, as in button:Go, the text
            // doubles as the signal.
            this.signal = parts[0];
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            if (isSelected)
            {
                this.button.setForeground(table.getSelectionForeground());
                this.button.setBackground(table.getSelectionBackground());
            }
            else
            {
                this.button.setForeground(table.getForeground());
                this.button.setBackground(table.getBackground());
            }
            // Arms the signal and remembers the view row for fireSignalFromButton.
            this.isPushed = true;
            this.row = row;
            return this.button;
        }

        @Override
        public Object getCellEditorValue()
        {
            // Returns null, which GridTableModel.setColumnValue ignores, so a click never records
            // a change; clearing the flag keeps a second read from resending.
            if (this.isPushed)
            {
                // fire signal
                fireSignalFromButton(this.row, this.signal);
            }
            this.isPushed = false;
            return null;
        }

        @Override
        public boolean stopCellEditing()
        {
            // Clearing first means editing ended from outside, such as by clicking another cell,
            // still makes JTable read the value but sends nothing; the button's own action calls
            // fireEditingStopped directly and keeps the flag set.
            this.isPushed = false;
            return super.stopCellEditing();
        }

        @Override
        protected void fireEditingStopped()
        {
            super.fireEditingStopped();
        }
    }

    /**
     * Adds a non-opaque button, carrying the label parsed from the format, to the PanelRenderer
     * panel; it only draws, while clicks are handled by ButtonCellEditor.
     */
    private class ButtonCellRenderer extends PanelRenderer implements TableCellRenderer
    {
        private final JButton button;

        public ButtonCellRenderer(String text)
        {
            this.button = new JButton(text);
            this.button.setOpaque(false);
            add(this.button);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e)
    {
        // super runs first so the table has taken in the event before columns and sorter are
        // rebuilt; GridTableModel.structureChanged sends this header-row event.
        super.tableChanged(e);
        // Columns are rebuilt from the stored spec.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) // table structure changed
            setupTable(this.columns);
    }
}
