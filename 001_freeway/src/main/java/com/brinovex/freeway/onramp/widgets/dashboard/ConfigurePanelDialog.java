/*
 * A modal dialog that edits a DashboardPanel's title and its list of DashboardEntry items, which
 * are either probes or buttons. The constructor loads a copy of the panel's entries into a list
 * model, which an EditTable shows as type, name, description and format. The table's add action
 * asks for a type and builds the new entries. A probe comes from a ProbeChooser selection, and a
 * button comes from a small option dialog. onOK replaces the contents of the panel's entry list
 * with the model rows and sets the title. onCancel, the Escape key and the window close button
 * discard the copies and leave isOK false.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.citylibrary.utilities.ObjectUtils;
import com.brinovex.freeway.container.ProbeDefinition;
import com.brinovex.freeway.onramp.ui.EditTable;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.ui.ObjectTModel;
import com.brinovex.freeway.onramp.ui.PopupList;
import com.brinovex.freeway.onramp.widgets.dashboard.DashboardPanel.DashboardEntry;

import info.clearthought.layout.TableLayout;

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
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

public class ConfigurePanelDialog extends JDialog {
    private JPanel contentPane;
    private JButton buttonOK;
    private JButton buttonCancel;
    /**
     * The table that edits lmodel. Its add action is overridden in createUIComponents to build
     * probe or button entries.
     */
    private EditTable tableEntries;
    private JTextField fieldTitle;
    private boolean isOK;
    private DashboardPanel dpanel;
    /**
     * The backing list of entries, created in createUIComponents before the table. onOK copies its
     * rows back into the panel.
     */
    private ObjectLModel<DashboardEntry> lmodel;

    public ConfigurePanelDialog(DashboardPanel dashboardPanel) {
        // Owned by the currently focused window, so the modal dialog stays above whatever opened
        // it.
        super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        // Builds the widgets and lmodel, which the entry copy and title lines below depend on.
        $$$setupUI$$$();
        setContentPane(contentPane);
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);

        dpanel = dashboardPanel;
        // The table edits copies, so Cancel leaves the panel's entries as they were.
        lmodel.addAll((List<DashboardEntry>) ObjectUtils.fromByteArray(ObjectUtils.toByteArray(dpanel.config().entries)));
        fieldTitle.setText(dpanel.getTitle());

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

        // Closing the window is redirected to onCancel, so it behaves exactly like the Cancel
        // button.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });

        contentPane.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        setTitle("Configure Dashboard Panel");
        setupTable();
        pack();
        setLocationRelativeTo(FrameRegistry.getActiveWindow());
    }

    /**
     * Turns each probe picked in the chooser into a PROBE entry. It returns null when nothing was
     * picked, so no rows are added.
     */
    private Collection<DashboardEntry> addProbes() {
        Collection<ProbeDefinition> probes = new ProbeChooser().chooseMany();
        if (probes.isEmpty())
            return null;
        Collection<DashboardEntry> items = new LinkedList<DashboardEntry>();
        for(ProbeDefinition probe : probes) {
            final DashboardEntry entry = new DashboardEntry();
            // The entry name joins server and qualified name with "!". For example, server alpha
            // and name feed.price give "alpha!feed.price".
            entry.name = probe.server + "!" + probe.qualifiedName;
            entry.type = DashboardEntry.EntryType.PROBE;
            entry.description = probe.description;
            items.add(entry);
        }
        return items;
    }

    /**
     * Shows a form for one button entry with a name or action, a description and an input flag. It
     * returns that single entry, or null if the user does not press Add.
     */
    private Collection<DashboardEntry> addButtons() {
        // Two columns split the width 25/75, and three rows take their preferred heights. The "col
        // row" strings below place each label beside its field.
        JPanel p = new JPanel(
                new TableLayout(
                        new double[]{0.25, 0.75},
                        new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}
                )
        );
        JLabel nameLabel = new JLabel("Signal Name/Action");
        JTextField nameField = new JTextField();
        JLabel descriptionLabel = new JLabel("Description");
        JTextField descriptionField = new JTextField();
        JLabel enableInputLabel = new JLabel("Enable Input");
        JCheckBox enableInputBox = new JCheckBox();
        p.add(nameLabel, "0 0");
        p.add(nameField, "1 0");
        p.add(descriptionLabel, "0 1");
        p.add(descriptionField, "1 1");
        p.add(enableInputLabel, "0 2");
        p.add(enableInputBox, "1 2");
        int res = JOptionPane.showOptionDialog(this, p, "Add Button", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] {"Add", "Cancel"}, "Add");
        // Index 0 is the "Add" choice. Cancel returns 1, and closing the option dialog returns -1,
        // so both of those return null.
        if (res == 0) {
            final DashboardEntry entry = new DashboardEntry();
            entry.name = nameField.getText();
            entry.description = descriptionField.getText();
            entry.enableInput = enableInputBox.isSelected();
            entry.type = DashboardEntry.EntryType.BUTTON;
            return Collections.singleton(entry);
        }
        return null;
    }

    private void onOK() {
        // Clears and refills the panel's existing list instead of replacing it, so anything else
        // holding that list sees the new entries.
        dpanel.config().entries.clear();
        for(DashboardEntry e : lmodel) {
            dpanel.config().entries.add(e);
        }
        dpanel.setDashboardTitle(fieldTitle.getText());
        isOK = true;
        dispose();
    }

    private void onCancel() {
        isOK = false;
        dispose();
    }

    public boolean isOK() {
        return isOK;
    }

    private void setupTable() {

    }

    private void createUIComponents() {
        lmodel = new ObjectLModel<DashboardEntry>();
        // Columns map by index to type, name, description and format. The type is fixed when an
        // entry is created.
        ObjectTModel<DashboardEntry> tmodel = new ObjectTModel<DashboardEntry>(lmodel, new String[] {"Type", "Name", "Description", "Format"}) {

            @Override
            public Object getColumnValue(DashboardEntry entry, int columnIndex) {
                switch(columnIndex) {
                    case 0: return entry.type;
                    case 1: return entry.name;
                    case 2: return entry.description;
                    case 3: return entry.format;
                    default: return null;
                }
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // Column 0 (type) is read-only, and every other column can be edited.
                return columnIndex != 0;
            }

            @Override
            public boolean setColumnValue(DashboardEntry entry, Object aValue, int columnIndex) {
                switch(columnIndex) {
                    // A defensive refusal for the type column, which isCellEditable already
                    // blocks.
                    case 0: return false;
                    case 1: entry.name = aValue.toString(); break;
                    case 2: entry.description = aValue.toString(); break;
                    case 3: entry.format = aValue.toString(); break;
                }
                return true;
            }
        };
        tableEntries = new EditTable(tmodel) {
            @Override
            protected Collection createNew() {
                // The type menu is anchored at the first component of the table's button bar. If
                // the user picks neither choice, no entries are returned.
                String selection = new PopupList("Choose Type", new String[] {"Probe", "Button"}).choose(tableEntries.getButtons().getComponent(0));
                if ("Probe".equals(selection))
                    return addProbes();
                else if ("Button".equals(selection))
                    return addButtons();
                return null;
            }
        };
        // Selection is limited to one contiguous block of rows.
        tableEntries.getJTable().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    }

    // Builds the form layout generated by the UI designer
    private void $$$setupUI$$$() {
        // Runs first so that lmodel and tableEntries exist before the layout adds the table in row
        // 1.
        createUIComponents();
        JPanel panel = new JPanel();
        contentPane = panel;
        // Three stacked rows: the title field at the top, the growing entry table in the middle
        // and the OK/Cancel bar at the bottom.
        panel.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        Container buttonBar = new JPanel();
        buttonBar.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(buttonBar, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 1, null, null, null));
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
        Container titlePanel = new JPanel();
        titlePanel.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(titlePanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel titleLabel = new JLabel();
        titleLabel.setText("Title");
        titlePanel.add(titleLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JTextField titleField = new JTextField();
        fieldTitle = titleField;
        titlePanel.add(titleField, new GridConstraints(0, 1, 1, 2, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        panel.add(tableEntries, new GridConstraints(1, 0, 1, 1, 0, 3, 7, 7, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }
}
