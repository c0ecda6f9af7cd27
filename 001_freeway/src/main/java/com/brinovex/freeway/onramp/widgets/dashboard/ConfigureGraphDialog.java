/*
 * Runs a modal Swing dialog that edits a DashboardGraph's settings: title, chart type, time range,
 * range-axis options, color set, legend and the list of probes with an optional color for each.
 * The constructor builds the form through $$$setupUI$$$, which first calls createUIComponents to
 * create the list model and the editable table. It then copies the graph's current config() values
 * into the controls and loads the probes, sorted by name, as GraphEntry rows. OK writes every
 * control back into that same config object, rebuilds the probe set and color map from the rows,
 * and disposes. Cancel, the window's close box and Escape only dispose, and isOK() reports which
 * path closed the dialog.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.container.ProbeDefinition;
import com.brinovex.freeway.onramp.ui.ChoiceVariableUI;
import com.brinovex.freeway.onramp.ui.EditTable;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.ui.ObjectTModel;
import com.brinovex.freeway.onramp.widgets.probes.ProbesController;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class ConfigureGraphDialog extends JDialog
{
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    /**
     * Editable probe table built in createUIComponents over lmodel. Column 3 (Color) is the only
     * column the user can change.
     */
    private EditTable tableEntries;

    private JTextField fieldTitle;
    private JRadioButton fieldLine;
    private JRadioButton fieldBar;
    private JRadioButton fieldPie;
    private JRadioButton fieldAll;
    private JRadioButton fieldLastHour;
    private JRadioButton fieldLast15;
    private JRadioButton fieldLast5;
    private JCheckBox fieldMultipleRanges;
    private JTextField fieldRangeGroups;
    private JRadioButton fieldStackedBar;
    private JRadioButton fieldClusteredBar;
    private GraphColorSetChooser fieldColorSet;
    private JCheckBox fieldLegend;

    /**
     * Graph being configured. onOK mutates the object returned by its config() in place, and
     * nothing else in the dialog writes to it, so a cancelled dialog leaves the configuration as
     * it was.
     */
    private DashboardGraph dgraph;
    /**
     * Starts false and becomes true only in onOK, so a close by any other route reads as not OK.
     */
    private boolean isOK;

    /**
     * One GraphEntry per table row. It is created in createUIComponents, which has to run before
     * the constructor adds rows to it.
     */
    private ObjectLModel<GraphEntry> lmodel;

    public ConfigureGraphDialog(DashboardGraph dashboardGraph) {
        // Parents the dialog to whichever window has focus when it is constructed.
        super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        // Must come first, because it creates contentPane, the buttons, every field and lmodel,
        // and everything below dereferences them.
        $$$setupUI$$$();
        setContentPane(contentPane);
        // Modal, so showing the dialog blocks the caller until onOK or onCancel calls dispose().
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);

        dgraph = dashboardGraph;
        fieldTitle.setText(dgraph.getTitle());

        buttonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });

        // The switch has no default branch, so a type without a case here leaves every type button
        // unselected; onOK's if chain then matches nothing and keeps config.type unchanged.
        switch (dgraph.config().type)
        {
            case LINE: fieldLine.setSelected(true); break;
            case STACKED_BAR: fieldStackedBar.setSelected(true); break;
            case CLUSTERED_BAR: fieldClusteredBar.setSelected(true); break;
            case BAR: fieldBar.setSelected(true); break;
            case PIE: fieldPie.setSelected(true); break;

        }

        // Same pattern as the type switch: with no matching case no range button is selected, and
        // onOK leaves config.range as it was.
        switch (dgraph.config().range)
        {
            case ALL: fieldAll.setSelected(true); break;
            case LAST60: fieldLastHour.setSelected(true); break;
            case LAST15: fieldLast15.setSelected(true); break;
            case LAST5: fieldLast5.setSelected(true); break;
        }

        fieldMultipleRanges.setSelected(dgraph.config().multipleRangeAxis);
        fieldRangeGroups.setText(dgraph.config().rangeGroups);

        // The color set travels as text in both directions; onOK reads it back with getText().
        fieldColorSet.setText(dgraph.config().colorSet);
        fieldLegend.setSelected(dgraph.config().legend);

        buttonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });

        // call onCancel() when cross is clicked
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });

        // call onCancel() on ESCAPE
        contentPane.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Probe names are copied into a list and sorted, so rows appear alphabetically whatever
        // order config.probes iterates in. For example, stored names {"b", "a"} become rows a, b.
        ArrayList<String> sorted = new ArrayList<>();
        for (String pname : dgraph.config().probes)
            sorted.add(pname);

        Collections.sort(sorted);

        // Each name is resolved to its ProbeDefinition through the ProbesController model. Its
        // color comes from colorMap under the same name, which gives null for a probe that has no
        // map entry.
        for (String pname : sorted)
            lmodel.addElement(new GraphEntry(ProbesController.getSingleton().getModel().getProbe(pname),
                                             dgraph.config().colorMap.get(pname)));

        setTitle("Configure Dashboard Graph");
        // Sizes the dialog to its components' preferred sizes after every control has been filled,
        // then centres it on the active window.
        pack();
        setLocationRelativeTo(FrameRegistry.getActiveWindow());
    }

    /**
     * Writes the title through setDashboardTitle; all other settings go directly into the shared
     * config object.
     */
    private void onOK() {
        dgraph.setDashboardTitle(fieldTitle.getText());

        DashboardGraph.GraphConfiguration config = dgraph.config();

        // A fresh map and list replace the old ones rather than being edited, so probes deleted
        // from the table drop out of both the probe set and the color map.
        Map<String, String>   colorMap = new HashMap<>();
        ArrayList<String>       sorted = new ArrayList<>();

        for (GraphEntry e : lmodel)
        {
            // Rows are keyed by getFullyQualifiedName(), the same form of name the constructor
            // read from config.probes.
            sorted.add(e.probe.getFullyQualifiedName());

            // Only colors that StringUtils.isEmpty does not treat as empty get a map entry, so the
            // map holds just the rows that have a chosen color.
            if (!StringUtils.isEmpty(e.color))
                colorMap.put(e.probe.getFullyQualifiedName(), e.color);
        }

        // The sorted list is wrapped in a LinkedHashSet, which keeps the sorted order and drops
        // duplicate names. For example, rows c, a, c become {a, c}.
        Collections.sort(sorted);

        config.probes = new LinkedHashSet<>(sorted);
        config.colorMap = colorMap;

        // These are independent ifs rather than an else chain. The ButtonGroup lets at most one
        // type button be selected, so at most one assignment fires, and none fires if nothing is
        // selected.
        if (fieldLine.isSelected())
            config.type = DashboardGraph.GraphConfiguration.Type.LINE;

        if (fieldStackedBar.isSelected())
            config.type = DashboardGraph.GraphConfiguration.Type.STACKED_BAR;

        if (fieldClusteredBar.isSelected())
            config.type = DashboardGraph.GraphConfiguration.Type.CLUSTERED_BAR;

        if (fieldBar.isSelected())
            config.type = DashboardGraph.GraphConfiguration.Type.BAR;

        if (fieldPie.isSelected())
            config.type = DashboardGraph.GraphConfiguration.Type.PIE;

        // The range buttons follow the same rule, using their own ButtonGroup.
        if (fieldAll.isSelected())
            config.range = DashboardGraph.GraphConfiguration.Range.ALL;

        if (fieldLastHour.isSelected())
            config.range = DashboardGraph.GraphConfiguration.Range.LAST60;

        if (fieldLast15.isSelected())
            config.range = DashboardGraph.GraphConfiguration.Range.LAST15;

        if (fieldLast5.isSelected())
            config.range = DashboardGraph.GraphConfiguration.Range.LAST5;

        config.multipleRangeAxis = fieldMultipleRanges.isSelected();
        // Range groups are stored as the raw field text; no parsing happens here.
        config.rangeGroups = fieldRangeGroups.getText();

        config.colorSet = fieldColorSet.getText();
        config.legend = fieldLegend.isSelected();

        // Set before dispose() so that isOK() already reads true when the modal call returns.
        isOK = true;
        dispose();
    }

    /**
     * Shared by the Cancel button, the window close box and the Escape key. It never touches the
     * configuration.
     */
    private void onCancel() {
        isOK = false;
        dispose();
    }

    public boolean isOK() {
        return isOK;
    }


    /**
     * Table row pairing a probe with its color string. The color stays mutable so that the table
     * editor can change it in place.
     */
    private static class GraphEntry
    {
        ProbeDefinition probe;
        String          color;

        GraphEntry(ProbeDefinition probe, String color)
        {
            this.probe = probe;
            this.color = color;
        }

        /**
         * Hashing and equality use only the probe, so two entries for the same probe compare equal
         * even when their colors differ.
         */
        public int hashCode() {
            return probe.hashCode();
        }

        public boolean equals(Object o) {
            return (o instanceof GraphEntry) && (probe.equals(((GraphEntry)o).probe));
        }
    }

    /**
     * Called from $$$setupUI$$$ before layout. It builds lmodel, a table model over it and the
     * EditTable that displays it.
     */
    private void createUIComponents() {
        lmodel = new ObjectLModel<>();
        // Columns 0 to 3 map to server, qualified name, description and color; any other index
        // yields null.
        ObjectTModel<GraphEntry> tmodel = new ObjectTModel<GraphEntry>(lmodel, new String[] { "Server", "Name", "Description", "Color" })
        {
            public Object getColumnValue(GraphEntry entry, int columnIndex)
            {
                switch (columnIndex)
                {
                    case 0: return entry.probe.server;
                    case 1: return entry.probe.qualifiedName;
                    case 2: return entry.probe.description;
                    case 3: return entry.color;
                }

                return null;
            }

            // Only the Color column is editable; the probe identity columns are read-only.
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                if (columnIndex == 3)
                    return true;

                return false;
            }

            public boolean setColumnValue(GraphEntry object, Object aValue, int columnIndex)
            {
                if (columnIndex == 3)
                {
                    // Stores the editor's value as a string, or null if the value is null. The
                    // method returns true only for column 3.
                    object.color = (aValue == null) ? null : aValue.toString();
                    return true;
                }

                return false;
            }
        };

        tableEntries = new EditTable(tmodel)
        {
            @Override
            protected Collection<GraphEntry> createNew()
            {
                // Opens a ProbeChooser and returns null when nothing was chosen. Otherwise it
                // returns one new entry for each chosen probe.
                Collection<ProbeDefinition> probes = new ProbeChooser().chooseMany();

                if (probes.isEmpty())
                    return null;

                Collection<GraphEntry> entries = new LinkedList<>();

                // New rows start with an empty color, so onOK stores no color for them until the
                // user picks one.
                for (ProbeDefinition pdef : probes)
                    entries.add(new GraphEntry(pdef, ""));

                return entries;
            }
        };

        // Restricts selection to one contiguous block of rows.
        tableEntries.getJTable().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // One choice specification drives both the editor and the renderer of column 3, so the
        // colors offered for editing and the colors displayed come from the same list.
        String colors = "choice:ANNOTATION;BLACK;RED;GREEN;BLUE;GRAY;DARK_GRAY;LIGHT_GRAY;ORANGE;PINK;CYAN;MAGENTA;YELLOW;WHITE";

        tableEntries.getJTable().getColumnModel().getColumn(3).setCellEditor(ChoiceVariableUI.createEditor(colors));
        tableEntries.getJTable().getColumnModel().getColumn(3).setCellRenderer(ChoiceVariableUI.createRenderer(colors));

        // Column 2, the description, is the column that takes up spare width.
        tableEntries.setAutoSizeColumn(2);
    }

    // Builds the form layout: settings on top, probe table in the middle, OK/Cancel at the bottom
    private void $$$setupUI$$$() {
        // Must run before the layout code, because tableEntries has to exist before it is added to
        // tablePanel.
        createUIComponents();
        Container rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JPanel mainPanel = new JPanel();
        contentPane = mainPanel;
        // Three rows in one column: settings in row 0, the probe table in row 1, the OK/Cancel bar
        // in row 2.
        mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        rootPanel.add(mainPanel, new GridConstraints(0, 0, 1, 1, 0, 0, 3, 3, null, null, null));

        Container buttonBar = new JPanel();
        buttonBar.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(buttonBar, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 1, null, null, null));
        // The spacer in column 0 takes the free width, which pushes the buttons to the right edge.
        buttonBar.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));
        Container buttonPanel = new JPanel();
        // The true flag gives both columns the same width, so OK and Cancel have equal widths.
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

        Container tablePanel = new JPanel();
        tablePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(tablePanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        tablePanel.add(tableEntries, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));

        Container settingsPanel = new JPanel();
        // Seven rows: title, type, range, the multiple-range checkbox, range groups, color set and
        // legend.
        settingsPanel.setLayout(new GridLayoutManager(7, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(settingsPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel titleLabel = new JLabel();
        titleLabel.setText("Title");
        settingsPanel.add(titleLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JTextField titleField = new JTextField();
        fieldTitle = titleField;
        settingsPanel.add(titleField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        JLabel typeLabel = new JLabel();
        typeLabel.setText("Type");
        settingsPanel.add(typeLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        Container typePanel = new JPanel();
        // The buttons are added out of order; their column indexes place them as Line, Stacked
        // Bar, Clustered Bar, Bar, Pie, followed by a spacer in column 5.
        typePanel.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        settingsPanel.add(typePanel, new GridConstraints(1, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        JRadioButton barButton = new JRadioButton();
        fieldBar = barButton;
        barButton.setText("Bar");
        typePanel.add(barButton, new GridConstraints(0, 3, 1, 1, 8, 0, 3, 0, null, null, null));
        JRadioButton pieButton = new JRadioButton();
        fieldPie = pieButton;
        pieButton.setText("Pie");
        typePanel.add(pieButton, new GridConstraints(0, 4, 1, 1, 8, 0, 3, 0, null, null, null));
        JRadioButton lineButton = new JRadioButton();
        fieldLine = lineButton;
        lineButton.setText("Line");
        typePanel.add(lineButton, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        typePanel.add(new Spacer(), new GridConstraints(0, 5, 1, 1, 0, 1, 6, 1, null, null, null));
        JRadioButton stackedBarButton = new JRadioButton();
        fieldStackedBar = stackedBarButton;
        stackedBarButton.setText("Stacked Bar");
        typePanel.add(stackedBarButton, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));
        JRadioButton clusteredBarButton = new JRadioButton();
        fieldClusteredBar = clusteredBarButton;
        clusteredBarButton.setText("Clustered Bar");
        typePanel.add(clusteredBarButton, new GridConstraints(0, 2, 1, 1, 8, 0, 3, 0, null, null, null));

        JLabel rangeLabel = new JLabel();
        rangeLabel.setText("Range");
        settingsPanel.add(rangeLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        Container rangePanel = new JPanel();
        rangePanel.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1, false, false));
        settingsPanel.add(rangePanel, new GridConstraints(2, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        JRadioButton allButton = new JRadioButton();
        fieldAll = allButton;
        allButton.setText("All");
        rangePanel.add(allButton, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        rangePanel.add(new Spacer(), new GridConstraints(0, 4, 1, 1, 0, 1, 6, 1, null, null, null));
        JRadioButton lastHourButton = new JRadioButton();
        fieldLastHour = lastHourButton;
        lastHourButton.setText("Last Hour");
        rangePanel.add(lastHourButton, new GridConstraints(0, 1, 1, 1, 8, 0, 3, 0, null, null, null));
        JRadioButton last15Button = new JRadioButton();
        fieldLast15 = last15Button;
        last15Button.setText("Last 15 mins");
        rangePanel.add(last15Button, new GridConstraints(0, 2, 1, 1, 8, 0, 3, 0, null, null, null));
        JRadioButton last5Button = new JRadioButton();
        fieldLast5 = last5Button;
        last5Button.setText("Last 5 mins");
        rangePanel.add(last5Button, new GridConstraints(0, 3, 1, 1, 8, 0, 3, 0, null, null, null));

        JLabel rangeGroupsLabel = new JLabel();
        rangeGroupsLabel.setText("Range Groups");
        settingsPanel.add(rangeGroupsLabel, new GridConstraints(4, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JTextField rangeGroupsField = new JTextField();
        fieldRangeGroups = rangeGroupsField;
        settingsPanel.add(rangeGroupsField, new GridConstraints(4, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JCheckBox multipleRangesBox = new JCheckBox();
        fieldMultipleRanges = multipleRangesBox;
        multipleRangesBox.setText("Use Multiple Range Axis");
        // The checkbox spans both columns of row 3 and has no separate label.
        settingsPanel.add(multipleRangesBox, new GridConstraints(3, 0, 1, 2, 8, 0, 3, 0, null, null, null));

        JLabel colorSetLabel = new JLabel();
        colorSetLabel.setText("Color Set");
        settingsPanel.add(colorSetLabel, new GridConstraints(5, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        GraphColorSetChooser colorSetChooser = new GraphColorSetChooser();
        fieldColorSet = colorSetChooser;
        settingsPanel.add(colorSetChooser, new GridConstraints(5, 1, 1, 1, 8, 1, 2, 0, null, null, null));
        JCheckBox legendBox = new JCheckBox();
        fieldLegend = legendBox;
        legendBox.setText("Show Legend");
        settingsPanel.add(legendBox, new GridConstraints(6, 0, 1, 2, 8, 0, 3, 0, null, null, null));

        // These groups make the type buttons and the range buttons mutually exclusive. That is the
        // at-most-one-selected rule that onOK's if chains depend on.
        ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(lineButton);
        typeGroup.add(barButton);
        typeGroup.add(pieButton);
        typeGroup.add(stackedBarButton);
        typeGroup.add(clusteredBarButton);
        ButtonGroup rangeGroup = new ButtonGroup();
        rangeGroup.add(allButton);
        rangeGroup.add(last15Button);
        rangeGroup.add(lastHourButton);
        rangeGroup.add(last5Button);
    }
}
