/*
 * A modal dialog that edits the display settings of a DashboardGrid: its grid name, title, four
 * boolean options and a list of columns. The constructor copies the current values out of
 * grid.config() into the form, and onOK writes them back. The column list is held in config as a
 * single string. columnsFromString parses that string into editable table rows, and
 * columnsToString turns the rows back into a string on OK. Cancel, Escape and the window close
 * button all end in onCancel. That path disposes without touching the config, and isOK() then
 * reports false.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.ui.EditTable;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.SimpleTModel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class ConfigureGridDialog extends JDialog {
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    private JTextField fieldGridName;
    private JTextField fieldTitle;
    private JCheckBox fieldAutoFit;
    private JCheckBox fieldEditable;
    private JCheckBox fieldSortOnUpdates;
    private EditTable tableColumns;
    private JCheckBox fieldLargeFonts;
    /**
     * Row model for the columns table, built in createUIComponents. Its rows are the ColumnEntry
     * objects parsed from the config string.
     */
    private SimpleTModel<ColumnEntry> tmodel;
    private final DashboardGrid grid;
    /**
     * Set true only by onOK and false by onCancel, so it stays false unless the user confirmed.
     */
    private boolean isOK;

    public ConfigureGridDialog(DashboardGrid grid) {
        // Uses whichever window has focus as the owner, so the modal dialog stays in front of it.
        super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        // Must run before anything else in the constructor, because it creates every widget and
        // tmodel that the following lines use.
        $$$setupUI$$$();
        setContentPane(contentPane);
        // Being modal means setVisible blocks until dispose is called from onOK or onCancel, so
        // isOK() can be read right after showing.
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);

        this.grid = grid;

        buttonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });

        buttonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });

        // The default close action is disabled so that closing the window takes the same path as
        // Cancel and leaves isOK false.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });

        // Escape triggers Cancel whenever focus is anywhere inside the content pane.
        contentPane.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        fieldTitle.setText(grid.config().title);
        fieldGridName.setText(grid.config().gridName);
        fieldAutoFit.setSelected(grid.config().autoFit);
        fieldEditable.setSelected(grid.config().editable);
        fieldSortOnUpdates.setSelected(grid.config().sortOnUpdates);
        fieldLargeFonts.setSelected(grid.config().largeFonts);
        // The stored column string becomes one editable row per column, parsed as described at
        // columnsFromString.
        tmodel.addAll(columnsFromString(grid.config().columns));

        setTitle("Configure Dashboard Grid");
        setMinimumSize(new Dimension(400, 300));
        pack();
        setLocationRelativeTo(FrameRegistry.getActiveWindow());
    }

    private void onOK() {
        // The title goes through the grid's own setter. The other values are assigned straight
        // into the config object.
        grid.setDashboardTitle(fieldTitle.getText());
        grid.config().gridName = fieldGridName.getText();
        grid.config().columns = columnsToString();
        grid.config().autoFit = fieldAutoFit.isSelected();
        grid.config().editable = fieldEditable.isSelected();
        grid.config().sortOnUpdates = fieldSortOnUpdates.isSelected();
        grid.config().largeFonts = fieldLargeFonts.isSelected();
        isOK = true;
        dispose();
    }

    /**
     * Serialises the table rows as comma-separated quoted name|label|format triples and drops rows
     * with an empty name. For example, rows (price, Price, 0.00) and (qty, "", "") give
     * "price|Price|0.00","qty||" with each triple in double quotes.
     */
    private String columnsToString() {
        StringBuilder sb = new StringBuilder();
        for(ColumnEntry e : tmodel) {
            // A row added with the table's new-row action starts with no name, so it is dropped
            // here unless the user typed one.
            if (StringUtils.isEmpty(e.name))
                continue;
            // A comma is written only between kept entries, so skipped rows leave no empty slots.
            if (sb.length() > 0)
                sb.append(",");
            sb.append("\"");
            sb.append(e.name + "|" + e.label + "|" + e.format);
            sb.append("\"");
        }
        return sb.toString();
    }

    /**
     * Inverse of columnsToString: each CSV element is split on the pipe character into name, label
     * and format. Label and format keep their "" defaults when they are missing.
     */
    private Collection<ColumnEntry> columnsFromString(String columns) {
        Collection<ColumnEntry> c = new LinkedList<ColumnEntry>();
        String[] cols = StringUtils.splitCSV(columns);
        for(String col : cols) {
            if (StringUtils.isEmpty(col))
                continue;
            // The pipe is escaped because split takes a regex. String.split also drops trailing
            // empty pieces, so "qty||" yields just ["qty"], and the length checks below leave
            // label and format as "".
            String[] parts = col.split("\\|");
            ColumnEntry e = new ColumnEntry();
            e.name = parts[0];
            if (parts.length > 1)
                e.label = parts[1];
            if (parts.length > 2)
                e.format = parts[2];
            c.add(e);
        }
        return c;
    }

    private void onCancel() {
        isOK = false;
        dispose();
    }

    public boolean isOK() {
        return isOK;
    }

    /**
     * Called first by $$$setupUI$$$ so that tmodel and tableColumns exist before the layout adds
     * the table. The three model columns map by index to name, label and format.
     */
    private void createUIComponents() {
        tmodel = new SimpleTModel<ColumnEntry>(new String[] {"Name", "Label", "Format"}) {
            @Override
            public Object getColumnValue(ColumnEntry object, int columnIndex) {
                switch(columnIndex) {
                    case 0: return object.name;
                    case 1: return object.label;
                    case 2: return object.format;
                }
                return null;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Every cell of every row can be edited, including the name.
                return true;
            }

            @Override
            public boolean setColumnValue(ColumnEntry object, Object aValue, int columnIndex) {
                switch(columnIndex) {
                    // Each edited value is stored through toString, so all three fields hold
                    // strings.
                    case 0: object.name = aValue.toString(); break;
                    case 1: object.label = aValue.toString(); break;
                    case 2: object.format = aValue.toString(); break;
                }
                return true;
            }
        };

        tableColumns = new EditTable<ColumnEntry>(tmodel) {
            @Override
            protected Collection<ColumnEntry> createNew() {
                // The table's add action inserts one blank ColumnEntry, with label and format ""
                // and no name.
                return Collections.singleton(new ColumnEntry());
            }
        };

    }

    // Builds the form layout generated by the UI designer
    private void $$$setupUI$$$() {
        // Creates the custom table and its model before any panel is built, because the layout
        // below adds tableColumns directly.
        createUIComponents();
        JPanel panel = new JPanel();
        contentPane = panel;
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        Container buttonBar = new JPanel();
        buttonBar.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(buttonBar, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 1, null, null, null));
        buttonBar.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));
        Container buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        buttonBar.add(buttonPanel, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        JButton okButton = new JButton();
        buttonOK = okButton;
        okButton.setText("OK");
        buttonPanel.add(okButton, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
        JButton cancelButton = new JButton();
        buttonCancel = cancelButton;
        cancelButton.setText("Cancel");
        buttonPanel.add(cancelButton, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
        Container mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(mainPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        Container fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayoutManager(6, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(fieldsPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel gridNameLabel = new JLabel();
        gridNameLabel.setText("Grid Name");
        fieldsPanel.add(gridNameLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JTextField gridNameField = new JTextField();
        fieldGridName = gridNameField;
        gridNameField.setColumns(20);
        fieldsPanel.add(gridNameField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel titleLabel = new JLabel();
        titleLabel.setText("Title");
        fieldsPanel.add(titleLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JTextField titleField = new JTextField();
        fieldTitle = titleField;
        titleField.setColumns(40);
        fieldsPanel.add(titleField, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JCheckBox autoFitBox = new JCheckBox();
        fieldAutoFit = autoFitBox;
        autoFitBox.setText("Auto-Fit Table");
        // Auto-Fit sits at grid row 3 and Editable at row 2, so on screen Editable appears above
        // Auto-Fit despite the order here.
        fieldsPanel.add(autoFitBox, new GridConstraints(3, 0, 1, 2, 8, 0, 3, 0, null, null, null));
        JCheckBox editableBox = new JCheckBox();
        fieldEditable = editableBox;
        editableBox.setText("Editable");
        fieldsPanel.add(editableBox, new GridConstraints(2, 0, 1, 2, 8, 0, 3, 0, null, null, null));
        JCheckBox sortOnUpdatesBox = new JCheckBox();
        fieldSortOnUpdates = sortOnUpdatesBox;
        sortOnUpdatesBox.setText("Sort On Updates");
        fieldsPanel.add(sortOnUpdatesBox, new GridConstraints(4, 0, 1, 2, 8, 0, 7, 0, null, null, null));
        JCheckBox largeFontsBox = new JCheckBox();
        fieldLargeFonts = largeFontsBox;
        largeFontsBox.setText("Large Fonts");
        fieldsPanel.add(largeFontsBox, new GridConstraints(5, 0, 1, 2, 8, 0, 3, 0, null, null, null));
        mainPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
        JComponent columnsTable = this.tableColumns;
        // The columns table takes row 1 of the main panel and can grow both ways. The spacer in
        // row 2 takes up the remaining height.
        mainPanel.add(columnsTable, new GridConstraints(1, 0, 1, 1, 0, 3, 7, 7, null, null, null));
        columnsTable.setBorder(BorderFactory.createTitledBorder(null, "Columns", 0, 0, null, null));
        gridNameLabel.setLabelFor(gridNameField);
        titleLabel.setLabelFor(titleField);
    }

    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * One row of the columns table and one name|label|format triple of the config string.
     */
    private static class ColumnEntry {
        public String name;
        /**
         * Label and format default to "" rather than null, so serialising a new row never writes
         * the text "null" into the column string.
         */
        public String label = "";
        public String format = "";
    }
}
