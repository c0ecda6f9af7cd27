/*
 * Shows the rows of one ObjectTModel either as a single sortable flat table or as a vertical stack
 * of collapsible sections, one per group name returned by the subclass's getGroupForElement. Each
 * section table views the whole shared model through its own row sorter. That sorter's filter
 * keeps only the section's group, then applies the optional outer row filter. Sections are created
 * as inserted or updated rows reveal new group names, and they are kept in alphabetical order
 * among this component's children. Selection events and clicks from the inner tables are re-fired
 * to this component's own listeners.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * A table that creates groups based upon an abstract method 
 * that can be overridden by a subclass
 */
public abstract class GroupingTable<T> extends JComponent implements Scrollable, RowFilterable
{
    /**
     * Shared by the flat table and every section table; each of them builds its own sorter over
     * it.
     */
    private final ObjectTModel<T> model;
    private final TableColumnModel columnModel;
    private boolean groupsEnabled = true;
    /**
     * Shown when groups are disabled; it also supplies the column model given to sections and the
     * row height used for scrolling.
     */
    private final ObjectJTable<T> noGroupsTable;
    private Set<ListSelectionListener> selectionListeners = new HashSet<ListSelectionListener>();
    /**
     * Names of groups that already have a section; cleared whenever the mode changes so sections
     * are rebuilt from scratch.
     */
    private Set<String> groups = new HashSet<String>();
    /**
     * Read on each include call by every section's row filter, so it takes effect in sections once
     * setRowFilter makes their sorters re-run.
     */
    private RowFilter filter;
    /**
     * Set while a plain click clears the other sections' selections, so those clears don't start
     * the same sweep again.
     */
    boolean groupSelectChanging = false;
    /**
     * Read when a sorter is built, so changing it affects only sorters created afterwards.
     */
    private boolean sortsOnUpdates = true;
    /**
     * Last subset given to showColumnSubset, kept so it can be applied again after switching
     * modes.
     */
    private int[] columnSubset;
    /**
     * Hands the clicks on the flat and section tables to this component's own mouse listeners
     * (e.g. a double-click), since the tables, having listeners of their own, keep them.
     */
    private final MouseListener clickForwarder = new MouseAdapter()
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            // Converts the event into this component's coordinates before its listeners see it.
            MouseEvent converted = SwingUtilities.convertMouseEvent(e.getComponent(), e, GroupingTable.this);
            for (MouseListener l : getMouseListeners())
            {
                l.mouseClicked(converted);
            }
        }
    };

    public GroupingTable(ObjectTModel<T> model)
    {
        this.model = model;
        noGroupsTable = new ObjectJTable<T>(model);
        noGroupsTable.setName("NoGroups");
        
        TableRowSorter<ObjectTModel<T>> sorter = new TableRowSorter<ObjectTModel<T>>(model); 
        sorter.setSortsOnUpdates(sortsOnUpdates);        
        noGroupsTable.setRowSorter(sorter);
        noGroupsTable.addMouseListener(clickForwarder);
        
        // Selection changes in the flat table reach this component's listeners unchanged.
        noGroupsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                fireListSelectionChanged(e);
            }
        });
        columnModel = noGroupsTable.getColumnModel();
        model.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.UPDATE)
                {
                    // A whole-table change (last row Integer.MAX_VALUE, or the header row of a
                    // structure change) covers every row the model has now.
                    int lastRow = e.getFirstRow() == TableModelEvent.HEADER_ROW ? Integer.MAX_VALUE : e.getLastRow();
                    // Clamps the range to real rows: HEADER_ROW is -1, so the start becomes 0, and
                    // the end is cut to the last row. Only inserts open sections; updates just
                    // create any missing ones.
                    addNewGroups(Math.max(e.getFirstRow(), 0), Math.min(lastRow, model.getRowCount() - 1), e.getType() == TableModelEvent.INSERT);
                }
            }
        });
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Builds the starting sections and opens every one that holds a row. An empty model gives
        // the range 0..-1 and no sections.
        addNewGroups(0,model.getRowCount()-1, true);
    }

    protected abstract String getGroupForElement(T element);

    public void setGroupsEnabled(boolean enabled)
    {
        if (enabled != groupsEnabled)
        {
            // The section tables about to be discarded stop listening to the shared models.
            for (GroupSection section : getGroupSections())
            {
                model.removeTableModelListener(section.table);
                section.table.getColumnModel().removeColumnModelListener(section.table);
                section.table.getColumnModel().removeColumnModelListener(section.table.getTableHeader());
            }
            groupsEnabled = enabled;
            removeAll();
            // With the names cleared, addNewGroups treats every group as new and builds fresh
            // sections.
            groups.clear();
            if (!enabled)
            {
                add(noGroupsTable.getTableHeader());
                add(noGroupsTable);
            }
            else
            {
                // newRow is false, so rebuilt sections are not opened here and keep the state
                // their header starts with.
                addNewGroups(0,model.getRowCount()-1, false);
            }            
            // Applies the saved column subset again to the tables that are now present.
            showColumnSubset(columnSubset);
            revalidate();
            repaint();
        }
    }

    /**
     * Walks rows firstRow..lastRow inclusive and makes a section for each group name not yet seen.
     * Does nothing in flat mode or when lastRow < firstRow.
     */
    protected void addNewGroups(int firstRow, int lastRow, boolean newRow)
    {
        if (!groupsEnabled)
        {
            return;
        }
        for (int i = firstRow; i <= lastRow; i++)
        {
            String group = getGroupForElement(model.getObjectAt(i));
            // Set.add is true only the first time a name appears, so each group gets one section.
            if (groups.add(group))
            {
                GroupSection section = new GroupSection(group);
                // Children are kept sorted by GroupSection.compareTo, so the search yields the
                // insertion point. Example: children [A, C] and new B give -2, and abs(-2) - 1 = 1
                // places B between them.
                int index = Arrays.binarySearch(getComponents(), section);
                if (index < 0)
                {
                    add(section, (Math.abs(index) - 1));
                    revalidate();
                    repaint();
                }
            }

            // An inserted row opens its group's section so the new row can be seen.
            if (newRow)
            {
                GroupSection section = getGroupSection(group);
                section.setOpen(true);
            }
        }
    }

    public int getSelectedRowCount()
    {
        if (!groupsEnabled)
        {
            return noGroupsTable.getSelectedRowCount();
        }
        // Grouped mode sums the selections of all section tables.
        int count = 0;
        for (GroupingTable.GroupSection section : getGroupSections())
        {
            count += section.table.getSelectedRowCount();
        }
        return count;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        noGroupsTable.setEnabled(enabled);
        for (GroupSection section : getGroupSections())
        {
            section.getTable().setEnabled(enabled);
        }
    }        

    /**
     * In grouped mode addNewGroups adds nothing but sections, so every child casts to
     * GroupSection. In flat mode the children are the flat table and its header, so an empty list
     * is returned instead.
     */
    private Collection<GroupSection> getGroupSections()
    {
        if (!groupsEnabled)
        {
            return Collections.EMPTY_LIST;
        }
        List<GroupSection> sections = new ArrayList<GroupSection>(getComponentCount());
        for (Component c : getComponents())
        {
            sections.add(((GroupSection) c));
        }
        return sections;
    }

    /**
     * Linear search by exact name; returns null when no section has it, which is always the case
     * in flat mode.
     */
    private GroupSection getGroupSection(String group)
    {
        for (GroupSection section : getGroupSections())
        {
            if (section.getGroup().equals(group))
            {
                return section;
            }
        }
        return null;
    }

    public Collection<T> getSelectedObjects()
    {
        if (!groupsEnabled)
        {
            return noGroupsTable.getSelectedObjects();
        }
        // Joins each section's selection in child order, which is alphabetical by group.
        Collection<T> objs = new LinkedList<T>();

        for (GroupingTable.GroupSection section : getGroupSections())
        {
            objs.addAll(section.table.getSelectedObjects());
        }
        return objs;
    }

    public String[] getOpenGroups()
    {
        // Always empty in flat mode, since there are no sections.
        List<String> open = new LinkedList<String>();
        for (GroupingTable.GroupSection section : getGroupSections())
        {
            if (section.isOpen())
            {
                open.add(section.getGroup());
            }
        }
        return open.toArray(new String[open.size()]);
    }

    public void setOpenGroups(String[] list)
    {
        // Each section is opened when its name is in the list and closed otherwise; names with no
        // section have no effect.
        for (GroupingTable.GroupSection section : getGroupSections())
        {
            section.setOpen(StringUtils.arrayContains(list, section.getGroup()));
        }
    }

    public TableColumnModel getColumnModel()
    {
        return columnModel;
    }

    public T getSelectedObject()
    {
        // Takes the first selected object, or null when nothing is selected; in grouped mode it
        // comes from the alphabetically first section with a selection.
        Collection<T> objs = getSelectedObjects();
        if (objs.size() == 0)
        {
            return null;
        }
        return objs.iterator().next();
    }

    public void addListSelectionListener(ListSelectionListener listener)
    {
        selectionListeners.add(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener)
    {
        selectionListeners.remove(listener);
    }

    protected void fireListSelectionChanged(ListSelectionEvent e)
    {
        // Passes the inner table's event on as is, so its source is that table's selection model.
        for (ListSelectionListener l : selectionListeners)
        {
            l.valueChanged(e);
        }
    }

    @Override
    public void setRowFilter(RowFilter filter)
    {
        // Stored first because the section filters read this field.
        this.filter = filter;
        RowSorter sorter = noGroupsTable.getRowSorter();
        if (sorter instanceof TableRowSorter)
        {
            ((TableRowSorter)sorter).setRowFilter(filter);
        }
        // Setting a section's own filter again makes its sorter re-run it, and that filter now
        // sees the new outer filter.
        for (GroupSection section : getGroupSections())
        {
            TableRowSorter rowSorter = (TableRowSorter) section.table.getRowSorter();
            rowSorter.setRowFilter(rowSorter.getRowFilter());
        }
    }

    public void showColumnSubset(int[] columns)
    {
        // Applies the subset to the flat table, then points every section at the flat table's
        // column model so all tables show the same columns.
        noGroupsTable.showColumnSubset(columns);
        TableColumnModel tableColumnModel = noGroupsTable.getColumnModel();
        for (GroupingTable.GroupSection section : getGroupSections())
        {
            section.table.setColumnModel(tableColumnModel);
        }
        columnSubset = columns;
    }
    
    public void setSortsOnUpdates(boolean sortsOnUpdates)
    {
        this.sortsOnUpdates = sortsOnUpdates;
    }

    /**
     * One group's block: the group header, the table's column header and the table, stacked
     * vertically. The header's open property shows or hides the other two.
     */
    public class GroupSection extends JComponent implements Comparable<GroupingTable<T>.GroupSection>
    {
        private final GroupTable table;
        private final GroupHeader header;
        private final String group;

        GroupSection(String group)
        {
            this.group = group;
            // Each section table views the whole model; the sorter below narrows it to this group.
            table = new GroupTable(this, model);
            table.setName(group);
            table.setEnabled(GroupingTable.this.isEnabled());
            // Columns come from the shared column model rather than being rebuilt from the table
            // model.
            table.setAutoCreateColumnsFromModel(false);
            table.setColumnModel(columnModel);
            table.addMouseListener(clickForwarder);

            table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    GroupingTable.this.fireListSelectionChanged(e);
                }
            });
            header = createGroupHeader(this);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            add(header);
            add(table.getTableHeader());
            add(table);
            TableRowSorter<ObjectTModel<T>> sorter = new TableRowSorter<ObjectTModel<T>>(model); 
            sorter.setSortsOnUpdates(sortsOnUpdates);
            // Keeps a row only when its element maps to this group and, if an outer filter is set,
            // that filter accepts it too. A row of group B is dropped by section A before the
            // outer filter is asked.
            sorter.setRowFilter(new RowFilter<ObjectTModel<T>, Integer>()
            {
                public boolean include(Entry<? extends ObjectTModel<T>, ? extends Integer> entry)
                {
                    T obj = entry.getModel().getObjectAt(entry.getIdentifier());
                    boolean ingroup = group.equals(getGroupForElement(obj));
                    if (filter != null && ingroup)
                    {
                        return filter.include(entry);
                    }
                    return ingroup;
                }
            });
            table.setRowSorter(sorter);

            header.addPropertyChangeListener("open", new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    // Closing hides the column header and the rows, leaving only the group header.
                    table.getTableHeader().setVisible(header.isOpen());
                    table.setVisible(header.isOpen());
                    repaint();
                    revalidate();
                }
            });
        }

        /**
         * Orders sections by group name; the binary search in addNewGroups relies on this order.
         */
        public int compareTo(GroupSection o)
        {
            return group.compareTo(o.group);
        }

        public String getGroup()
        {
            return group;
        }

        public GroupTable<T> getTable()
        {
            return table;
        }

        public GroupingTable getGroupingTable()
        {
            return GroupingTable.this;
        }

        public boolean isOpen()
        {
            return header.isOpen();
        }

        public void setOpen(boolean open)
        {
            header.setOpen(open);
        }
    }

    /**
     * Hook for subclasses that need a different header for a section.
     */
    protected GroupHeader createGroupHeader(GroupSection section)
    {
        return new GroupHeader(section);
    }

    /**
     * A section's table; it knows its section, so it can clear the other sections' selections and
     * skip layout while the section is closed.
     */
    class GroupTable<T> extends ObjectJTable<T>
    {
        private GroupSection section;
        private boolean selectionChanging = false;

        public GroupTable(GroupSection section, ObjectTModel<T> model)
        {
            super(model);
            this.section = section;
        }

        /**
         * Only allow a single section's table to have a selection
         */
        public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
        {
            // Blocks re-entry on this table while a change is under way.
            if (selectionChanging)
            {
                return;
            }
            selectionChanging = true;

            // Only a plain click clears the other sections. A toggle or extend click keeps their
            // selections, so a selection can then span several sections.
            if (!extend && !toggle && !groupSelectChanging)
            {
                groupSelectChanging = true;
                for (GroupSection gs : getGroupSections())
                {
                    if (gs != section)
                    {
                        gs.getTable().clearSelection();
                    }
                }
                groupSelectChanging = false;
            }
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
            selectionChanging = false;
        }

        @Override
        public void columnMarginChanged(ChangeEvent e)
        {
            // Any active editor is removed before the columns, which the tables share, are
            // resized.
            if (isEditing())
            {
                removeEditor();
            }
            TableColumn resizingColumn = null;

            if (tableHeader != null)
            {
                resizingColumn = tableHeader.getResizingColumn();
            }

            // Cache the new size
            if (resizingColumn != null && autoResizeMode == AUTO_RESIZE_OFF)
            {
                resizingColumn.setPreferredWidth(resizingColumn.getWidth());
            }

            resizeAndRepaint();
        }

        private boolean doingLayout = false;

        @Override
        public void doLayout()
        {
            if (!section.header.isOpen())
            {
                return; //don't bother with it
            }
            // guard against re-entrant layout
            if (doingLayout)
            {
                return;
            }
            doingLayout = true;
            super.doLayout();
            doingLayout = false;
        }
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    /**
     * Scrolling uses the flat table's row height in both modes: one row per unit step, ten rows
     * per block.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return noGroupsTable.getRowHeight();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return noGroupsTable.getRowHeight() * 10;
    }

    /**
     * The width follows the viewport so the tables stretch to fit it. The height does not, so the
     * stack keeps its own height and scrolls vertically.
     */
    public boolean getScrollableTracksViewportWidth()
    {
        return true;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    public boolean isGroupsEnabled()
    {
        return groupsEnabled;
    }
}
