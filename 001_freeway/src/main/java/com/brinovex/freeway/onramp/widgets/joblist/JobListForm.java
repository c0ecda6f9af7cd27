/*
 * Builds the "Jobs" docking view: a toolbar of job actions, a filter bar, a job table and a status
 * line, with each action handed to JobListController or NewJobController for the selected table
 * rows. The constructor lays out the widgets and wires the buttons, but the table itself is
 * created in start(), so start() must run before any button, onInitialLoad() or setLogonStatus()
 * is used. The table's row filter combines the search field, the "Hide Non-Active" box and the
 * server combo box. Grouping, column detail and open groups are mirrored into Settings so they
 * survive a save and load, and the nested renderers draw status circles, formatted times and a
 * warning icon on job ids.
 */
package com.brinovex.freeway.onramp.widgets.joblist;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.ui.CircleIcon;
import com.brinovex.freeway.onramp.ui.ComboBoxListModel;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.GroupingTable;
import com.brinovex.freeway.onramp.ui.JSearchField;
import com.brinovex.freeway.onramp.ui.JSearchRowFilter;
import com.brinovex.freeway.onramp.ui.MyFileChooser;
import com.brinovex.freeway.onramp.ui.MyOptionDialog;
import com.brinovex.freeway.onramp.ui.MyTableCellRenderer;
import com.brinovex.freeway.onramp.ui.ObjectJTable;
import com.brinovex.freeway.onramp.ui.SeparatorCellRenderer;
import com.brinovex.freeway.onramp.ui.ServerStatusLabel;
import com.brinovex.freeway.onramp.ui.docking.DockingView;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;
import com.brinovex.freeway.onramp.ui.images.Images;
import com.brinovex.freeway.onramp.widgets.newjob.NewJobController;
import com.brinovex.freeway.onramp.widgets.notifier.Notifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ProgressMonitor;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.flexdock.docking.DockingManager;
import org.flexdock.docking.activation.ActiveDockableTracker;
import org.flexdock.view.View;

public class JobListForm implements JobListView {
    private JPanel mainPanel;
    private JPanel menuPanel;
    private JButton newJobButton;
    private JButton uploadJobButton;
    private JButton startSelectedButton;
    private JButton stopSelectedButton;
    private JButton removeJobButton;
    private JScrollPane tableScrollPane;
    JButton configureJobButton;
    private JLabel statusBarLabel;
    private ServerStatusLabel connectionLabel;
    private JButton windowsButton;
    private JPanel statusBarPanel;
    private JToggleButton detailsButton;
    private JCheckBox hideNonActiveButton;
    private JSearchField fieldFilter;
    private JComboBox fieldServer;
    private JCheckBox useGroupsButton;
    private JButton cloneButton;
    /**
     * Null until start() builds it; every listener reads this field when it fires rather than
     * capturing it, so they work once start() has run.
     */
    private GroupingTable<JobListEntry> jobListTable;

    /**
     * Shared singleton; all job actions (start, stop, configure, remove, upload) go through it,
     * keyed by server and job id.
     */
    private JobListController controller;

    /**
     * Written by setConnectionStatus; the shown code only stores it and passes it to the status
     * label.
     */
    private boolean connected;

    public JobListForm() {
        // Must run first, since every listener below is attached to a component this call creates.
        $$$setupUI$$$();
        controller = JobListController.getSingleton();

        startSelectedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each multi-row action follows the same rule: with no rows selected it shows the
                // red status message instead of acting.
                if (jobListTable.getSelectedRowCount() == 0) {
                    setStatusSelectOneOrMoreRows();
                } else {
                    for (JobListEntry entry : jobListTable.getSelectedObjects()) {
                        // One controller call per selected row, identified by the server and job
                        // id from the row's status.
                        controller.startJob(entry.status.server, entry.status.jobid);
                    }
                }
            }
        });
        stopSelectedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jobListTable.getSelectedRowCount() == 0) {
                    setStatusSelectOneOrMoreRows();
                } else {
                    for (JobListEntry entry : jobListTable.getSelectedObjects()) {
                        controller.stopJob(entry.status.server, entry.status.jobid);
                    }
                }
            }
        });
        newJobButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewJob();
            }
        });
        uploadJobButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                uploadJob();
            }
        });
        configureJobButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (jobListTable.getSelectedRowCount() == 0) {
                    setStatusSelectOneOrMoreRows();
                } else {
                    for (JobListEntry entry : jobListTable.getSelectedObjects()) {
                        // Opens a separate configure dialog for each selected row, so selecting
                        // three rows opens three dialogs.
                        controller.newConfigureJobDialog(entry.status.server, entry.status.jobid);
                    }
                }

            }
        });
        removeJobButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The count goes into the prompt, so selecting 3 rows asks "remove these 3 jobs?".
                int count = jobListTable.getSelectedRowCount();
                if (count == 0) {
                    setStatusSelectOneOrMoreRows();
                } else {
                    // Only a NO_OPTION answer skips the removal; any other return value from the
                    // dialog goes on to remove every selected row.
                    if (MyOptionDialog.showNegativeConfirmDialog(mainPanel,
                            "Are you sure you want to remove these " + count + " jobs?", "Confirm Removal",
                            JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    } else {
                        for (JobListEntry entry : jobListTable.getSelectedObjects()) {
                            controller.removeJob(entry.status.server, entry.status.jobid);
                        }
                    }
                }
            }
        });
        cloneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int count = jobListTable.getSelectedRowCount();
                if (count == 0) {
                    setStatusSelectOneOrMoreRows();
                } else {
                    // Cloning takes server and job name from the job's setup, but the job id
                    // from its status.
                    for (JobListEntry entry : jobListTable.getSelectedObjects()) {
                        NewJobController.getSingleton().createJob(entry.setup.getServer(), entry.setup.getJobName(),
                                true, entry.status.jobid);
                    }
                }
            }
        });
        windowsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Shows the registry's window menu anchored on this button.
                FrameRegistry.showMenu(windowsButton);
            }
        });

        statusBarPanel.setBackground(Color.white);
        detailsButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A selected toggle passes a null subset, an unselected one passes
                // SUMMARY_COLUMNS; the toggle starts selected, as set in the layout code.
                if (detailsButton.isSelected()) {
                    jobListTable.showColumnSubset(null);
                } else {
                    jobListTable.showColumnSubset(JobListTableModel.SUMMARY_COLUMNS);
                }
                // Recorded on every change so the next save keeps the choice; onInitialLoad reads
                // it back.
                Settings.current().jobDetailsOn = detailsButton.isSelected();
            }
        });

        statusBarLabel.setText("");
        useGroupsButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Grouping follows the check box directly and, like the details toggle, its state
                // is copied into Settings.
                jobListTable.setGroupsEnabled(useGroupsButton.isSelected());
                Settings.current().jobGroupsOn = useGroupsButton.isSelected();
            }
        });

        // In mini mode these two buttons are hidden; start() hides the details toggle again and
        // also turns grouping off.
        if (OnRampController.getController().isMini()) {
            uploadJobButton.setVisible(false);
            detailsButton.setVisible(false);
        }

    }

    /**
     * Every action message is shown in red; setStatusClear only empties the text, and each message
     * sets the colour again.
     */
    private void setStatusSelectOneOrMoreRows() {
        statusBarLabel.setForeground(Color.RED);
        statusBarLabel.setText("You must select one or more rows.");
    }

    private void setStatusSelectSingleRow() {
        statusBarLabel.setForeground(Color.RED);
        statusBarLabel.setText("You must select a single row.");
    }

    private void setStatusClear() {
        statusBarLabel.setText("");
    }

    /**
     * Creates the table over the controller's shared table model, installs the row filter, docks
     * the view and registers for settings events; call it once, after construction and before
     * onInitialLoad.
     */
    public void start() {
        jobListTable = new GroupingTable<JobListEntry>(controller.getModel().jobListTableModel) {
            @Override
            protected String getGroupForElement(JobListEntry element) {
                // Rows whose setup has an empty group, as StringUtils.isEmpty judges it, all fall
                // under one "No Group" heading.
                String group = element.setup.getGroup();
                if (StringUtils.isEmpty(group)) {
                    return "No Group";
                }
                return group;

            }

            // While the table is disabled, as setLogonStatus does on logout, no tooltips are
            // shown.
            public String getToolTipText() {
                if (!isEnabled()) {
                    return null;
                }
                return super.getToolTipText();

            }

        };

        // The filter reads the search field, the hide check box and the server combo box on every
        // call, so a change to any of them only needs doUpdate() to re-run it.
        final JSearchRowFilter<JobListTableModel, Integer> filter = new JSearchRowFilter<JobListTableModel, Integer>(
                fieldFilter, jobListTable) {
            @Override
            public boolean include(RowFilter.Entry<? extends JobListTableModel, ? extends Integer> entry) {
                // The base search match is applied first; a row it rejects never reaches the
                // checks below.
                boolean include = super.include(entry);
                if (!include) {
                    return false;
                }
                JobListEntry e = entry.getModel().getObjectAt(entry.getIdentifier());
                // With "Hide Non-Active" checked only STOPPED rows are dropped; FAILED, PAUSED and
                // other states stay visible.
                if (hideNonActiveButton.isSelected() && (e.status.system == IJob.SystemStatus.STOPPED)) {
                    return false;
                }
                // "All" in the combo box passes every row that survived the checks above.
                if ("All".equals(fieldServer.getSelectedItem())) {
                    return true;
                }
                // Otherwise the row's server must equal the selected item exactly; a row from
                // server A is hidden while server B is selected.
                return (e.status.server.equals(fieldServer.getSelectedItem()));
            }
        };

        if (OnRampController.getController().isMini()) {
            detailsButton.setVisible(false);
        }

        // Both filter controls re-run the filter by hand, since changing them does not alter the
        // table's data.
        hideNonActiveButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                filter.doUpdate();
            }
        });
        // The combo box lists the controller model's servers, so it updates as that list does; the
        // separator renderer draws separator entries.
        fieldServer.setModel(new ComboBoxListModel(controller.getModel().servers));
        fieldServer.setRenderer(new SeparatorCellRenderer());

        fieldServer.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                filter.doUpdate();
            }
        });
        // The table is placed in the scroll pane built by the layout code, since it did not exist
        // when that code ran.
        tableScrollPane.getViewport().add(jobListTable);
        // Start out showing disconnected until the controller reports otherwise.
        setConnectionStatus(false);
        // Renderers and listeners are attached only now, after the table exists.
        setupTable();

        // Restores the saved grouping choice; this fires the check box listener, which applies it
        // to the table and writes it back to Settings.
        useGroupsButton.setSelected(Settings.current().jobGroupsOn);

        // In mini mode grouping is forced off after the restore; the listener then stores false in
        // Settings as well.
        if (OnRampController.getController().isMini()) {
            useGroupsButton.setSelected(false);
            useGroupsButton.setVisible(false);
        }

        // The view id "Jobs" is the key the docking calls below use to find and display it.
        View view = new DockingView("Jobs", "Configured Jobs", "Jobs");
        view.setContentPane(mainPanel);
        LayoutController.dock(view);

        // Deferred to a later event so activation happens after the dock call has been processed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ActiveDockableTracker.requestDockableActivation(DockingManager.getDockable("Jobs").getComponent(), true);
            }
        });

        // Hooks into the two-pass save and load cycle; only pass 2 of the save and pass 2 of the
        // load do anything here.
        Settings.addListener(new Settings.SettingsListener() {
            public void beforeSavePass1() {
            }

            public void beforeSavePass2() {
                // Before saving, the table's currently open group names are copied into Settings
                // as a list.
                Settings.current().jobGroupsOpen = StringUtils.asList(jobListTable.getOpenGroups());
            }

            public void beforeLoad() {
            }

            public void afterLoadPass1() {
            }

            // After loading settings the Jobs view is displayed again, later on the event thread.
            public void afterLoadPass2() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        DockingManager.display("Jobs");
                    }
                });
            }
        });
    }

    /**
     * Applies settings that start() does not: open groups and the details toggle; the table must
     * already exist.
     */
    public void onInitialLoad() {
        // Open groups are stored as a list and handed to the table as a String array.
        jobListTable.setOpenGroups(
                StringUtils.toList(Settings.current().jobGroupsOpen).toArray(new String[0]));
        // Called directly because setSelected in start() fires no listener when the state did not
        // change, so the table might never have been told.
        jobListTable.setGroupsEnabled(useGroupsButton.isSelected());
        // A saved true matches the toggle's initial state and fires no listener, so the columns
        // are only switched when the saved value is false.
        detailsButton.setSelected(Settings.current().jobDetailsOn);
    }

    /**
     * Column indices are positions in the column model as built from JobListTableModel, so its
     * column constants name them.
     */
    private void setupTable() {

        // The column model positions match JobListTableModel's column constants, so each renderer
        // is attached to the column those constants name.
        jobListTable.getColumnModel().getColumn(JobListTableModel.ID).setCellRenderer(new JobIdRenderer());
        jobListTable.getColumnModel().getColumn(JobListTableModel.SYSTEM_STATUS).setCellRenderer(new SystemStatusRenderer());
        jobListTable.getColumnModel().getColumn(JobListTableModel.USER_STATUS).setCellRenderer(new UserStatusRenderer());

        // All five timing columns share one formatting renderer type, each with its own instance.
        jobListTable.getColumnModel().getColumn(JobListTableModel.RESPONSE_TIME_AVG).setCellRenderer(new ResponseTimeRenderer());
        jobListTable.getColumnModel().getColumn(JobListTableModel.RESPONSE_TIME_99).setCellRenderer(new ResponseTimeRenderer());
        jobListTable.getColumnModel().getColumn(JobListTableModel.PROCESS_TIME_AVG).setCellRenderer(new ResponseTimeRenderer());
        jobListTable.getColumnModel().getColumn(JobListTableModel.PROCESS_TIME_99).setCellRenderer(new ResponseTimeRenderer());
        jobListTable.getColumnModel().getColumn(JobListTableModel.TIMER_LAG_AVG).setCellRenderer(new ResponseTimeRenderer());

        // CPU time uses the same three-decimal format, with no percent sign added.
        jobListTable.getColumnModel().getColumn(JobListTableModel.CPU_TIME).setCellRenderer(new PercentRenderer());

        // Any change in selection removes a stale "select rows" message.
        jobListTable.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                setStatusClear();
            }
        });

        jobListTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click is ignored while the table is disabled, and does nothing if no
                // single row object is selected.
                if (jobListTable.isEnabled() && e.getClickCount() == 2) {
                    JobListEntry entry = jobListTable.getSelectedObject(); // note: this uses the view selected rows,
                                                                           // which is what the table uses also
                    if (entry != null) {
                        controller.newConfigureJobDialog(entry.status.server, entry.status.jobid);
                    }
                }
            }
        });

        // Keeps the sort order applied when rows are updated, not only when rows are added or
        // removed.
        jobListTable.setSortsOnUpdates(true);
    }

    /**
     * Each row of the table is {status value, circle colour, tooltip}; a status missing from it
     * gets the gray default and an empty tooltip.
     */
    static class SystemStatusRenderer extends CircleCellRenderer {
        SystemStatusRenderer() {
            super(new Object[][] {
                    new Object[] { IJob.SystemStatus.STARTED, Color.GREEN, "Started" },
                    new Object[] { IJob.SystemStatus.STOPPED, Color.BLACK, "Stopped" },
                    new Object[] { IJob.SystemStatus.FAILED, Color.RED, "Failed" },
                    new Object[] { IJob.SystemStatus.WARNING, Color.YELLOW, "Warning" },
                    new Object[] { IJob.SystemStatus.PAUSED, Color.BLUE, "Paused" },
                    new Object[] { IJob.SystemStatus.REMOVED, Color.WHITE, "Removed" },
            }, Color.GRAY);
        }
    }

    /**
     * Same scheme for the user status; values other than these four fall back to gray.
     */
    static class UserStatusRenderer extends CircleCellRenderer {
        UserStatusRenderer() {
            super(new Object[][] {
                    new Object[] { IJob.UserStatus.OK, Color.GREEN, "OK" },
                    new Object[] { IJob.UserStatus.ERROR, Color.RED, "Error" },
                    new Object[] { IJob.UserStatus.WARNING, Color.YELLOW, "Warning" },
                    new Object[] { IJob.UserStatus.ACTIVITY, Color.ORANGE, "Activity" },
            }, Color.GRAY);
        }
    }

    /**
     * Draws no text, only a centred circle whose colour and tooltip are looked up in colorMap by
     * the cell value.
     */
    static class CircleCellRenderer extends MyTableCellRenderer {

        final Color defaultColor;
        final Object[][] colorMap;
        /**
         * One icon is shared by every cell; its colour is reset on each render call before the
         * label is painted.
         */
        CircleIcon icon = new CircleIcon();

        public CircleCellRenderer(Object[][] colorMap, Color defaultColor) {
            super();
            this.colorMap = colorMap;
            this.defaultColor = defaultColor;
            setIcon(icon);
            setHorizontalAlignment(CENTER);
            setVerticalAlignment(CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // An empty string is passed up so the label carries only the icon, never the status
            // text.
            JLabel label = (JLabel) super
                    .getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
            // The default colour and an empty tooltip are set first, because the same label is
            // reused for every cell and would otherwise keep the previous cell's values.
            icon.setColor(defaultColor);
            label.setToolTipText("");
            // Linear scan using equals; the first matching entry wins, and a null cell value
            // matches none because the comparison is called on the map key.
            for (Object[] entry : colorMap) {
                if (entry[0].equals(value)) {
                    icon.setColor((Color) entry[1]);
                    label.setToolTipText((String) entry[2]);
                    break;
                }
            }
            return label;
        }
    }

    final static class ResponseTimeRenderer extends MyTableCellRenderer {
        /**
         * Always three decimals with no grouping: 12.3456 shows as "12.346" and 0.5 as "0.500".
         */
        private DecimalFormat format = new DecimalFormat("###0.000");

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            return super
                    .getTableCellRendererComponent(table, format.format(value), isSelected, hasFocus, row, column);
        }
    }
    /**
     * Same pattern as the response time renderer, so 45.2 shows as "45.200".
     */
    final static class PercentRenderer extends MyTableCellRenderer {
        private DecimalFormat format = new DecimalFormat("###0.000");

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            return super
                    .getTableCellRendererComponent(table, format.format(value), isSelected, hasFocus, row, column);
        }
    }

    /**
     * Shows the job id and adds a warning icon when the job's setup declares no permissions.
     */
    static class JobIdRenderer extends MyTableCellRenderer {
        ImageIcon icon = Images.getIcon("warning.png");

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // The table must be an ObjectJTable, since the row's entry is fetched through it using
            // the row index passed in.
            JobListEntry entry = (JobListEntry) ((ObjectJTable) table).getObjectAtRow(row);
            JLabel label = (JLabel) super
                    .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The setup is looked up again from the controller model by server and job id, not
            // taken from the entry.
            JobSetup setup = JobListController.getSingleton().getModel().getJobType(entry.status.server, entry.status.jobid);
            // A missing setup gets no warning; only a setup that is found but whose permissions
            // are null does.
            if (setup != null && setup.permissions == null) {
                label.setIcon(icon);
                label.setHorizontalTextPosition(JLabel.RIGHT);
                label.setToolTipText("job does not declare PERMISSIONS");
            } else {
                // Icon and tooltip are cleared for other rows because this label is reused across
                // cells.
                label.setIcon(null);
                label.setToolTipText(null);
            }
            return label;
        }
    }

    private void createNewJob() {
        NewJobController.getSingleton().showDialog();
    }

    /**
     * Files picked in the last fully successful upload, preselected the next time the chooser
     * opens.
     */
    private File[] lastUploadFiles = null;

    private void uploadJob() {
        // Starts in the last upload directory from Settings, falling back to the user's home when
        // it is unset or no longer exists.
        File directory = Settings.current().lastUploadDirectory != null ? new File(
                Settings.current().lastUploadDirectory) : null;
        if (directory == null || !directory.exists()) {
            directory = new File(System.getProperty("user.home"));
        }
        MyFileChooser chooser = new MyFileChooser(directory);
        chooser.setDialogTitle("Upload Job To Server");
        class JavaFileFilter extends FileFilter {
            public boolean accept(File f) {
                // Since && binds tighter than ||, the "$" test applies only to .class files,
                // hiding class files whose names contain "$" while allowing .java, .jar and
                // .dashboard files and any directory.
                return f.isDirectory() ||
                        f.getName().endsWith(".java") ||
                        f.getName().endsWith(".class") && !f.getName().contains("$") ||
                        f.getName().endsWith(".jar") ||
                        f.getName().endsWith(".dashboard");
            }

            public String getDescription() {
                return "Java source file, class file, template, or jar";
            }
        }
        chooser.setFileFilter(new JavaFileFilter());
        chooser.setCurrentDirectory(directory);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Only the filter above is offered, and several files can be picked at once.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(true);
        if (lastUploadFiles != null && lastUploadFiles.length > 0) {
            chooser.setSelectedFiles(lastUploadFiles);
        }
        if (chooser.showDialog(mainPanel, "Upload") == JFileChooser.APPROVE_OPTION) {
            final File[] files = chooser.getSelectedFiles();
            // The monitor's range runs from 0 to the number of files, moved one step per file.
            final ProgressMonitor pm = new ProgressMonitor(uploadJobButton, "Uploading Jobs/Jars/Templates...", null, 0,
                    files.length);
            SwingWorker sw = new SwingWorker() {
                protected Object doInBackground() throws Exception {
                    int count = 0;
                    for (File file : files) {
                        pm.setNote("" + file);
                        // Progress is raised before each upload, so with 3 files it reads 1, 2, 3
                        // as each upload starts; reaching the maximum closes the monitor.
                        pm.setProgress(++count);
                        // Uploads run one after another on the worker thread; the first one that
                        // throws stops the loop.
                        controller.uploadJob(file);
                    }
                    // Reached only when every upload returned normally, so a failed batch leaves
                    // the previous selection for next time.
                    lastUploadFiles = files;
                    return null;
                }

                // A failed upload ends the batch; the user is told which failure ended it.
                protected void done() {
                    // get() rethrows any failure from doInBackground, wrapped, so this is where
                    // the worker's exception surfaces.
                    try {
                        get();
                    } catch (Exception e) {
                        pm.close();
                        // The wrapped cause is reported when there is one, otherwise the exception
                        // itself.
                        Notifier.notifyAsError("unable to upload file", e.getCause() != null ? e.getCause() : e);
                    }
                }
            };
            sw.execute();
        }
        // Runs whether the dialog was approved or cancelled, so the directory last browsed is
        // always remembered.
        directory = chooser.getCurrentDirectory();
        if (directory != null) {
            Settings.current().lastUploadDirectory = directory.getAbsolutePath();
        }
    }

    /**
     * Only updates the label; job actions are enabled or disabled by setLogonStatus, not by this.
     */
    public void setConnectionStatus(boolean connected) {
        this.connected = connected;
        connectionLabel.setConnected(connected);
    }

    /**
     * Turns every job action and the table on or off together; the window menu, the filter
     * controls and the details and grouping toggles stay usable.
     */
    public void setLogonStatus(boolean loggedin) {
        jobListTable.setEnabled(loggedin);
        newJobButton.setEnabled(loggedin);
        cloneButton.setEnabled(loggedin);
        uploadJobButton.setEnabled(loggedin);
        startSelectedButton.setEnabled(loggedin);
        stopSelectedButton.setEnabled(loggedin);
        removeJobButton.setEnabled(loggedin);
        configureJobButton.setEnabled(loggedin);
        connectionLabel.setLoggedIn(loggedin);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        menuPanel = new JPanel();
        // Toolbar is one row of ten cells: connection label in column 0, details toggle 1, New 2,
        // Clone 3, Upload 4, Start 5, Stop 6, Configure 7, Remove 8 and the window menu 9.
        menuPanel.setLayout(new GridLayoutManager(1, 10, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(menuPanel, BorderLayout.NORTH);
        newJobButton = new JButton();
        newJobButton.setToolTipText("Create new job instance");
        newJobButton.setText("New");
        menuPanel.add(newJobButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        uploadJobButton = new JButton();
        uploadJobButton.setToolTipText("Upload a job, jar, bundle, etc.");
        uploadJobButton.setText("Upload");
        menuPanel.add(uploadJobButton, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        startSelectedButton = new JButton();
        startSelectedButton.setToolTipText("Start selected job(s)");
        startSelectedButton.setText("Start");
        menuPanel.add(startSelectedButton, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        stopSelectedButton = new JButton();
        stopSelectedButton.setToolTipText("Stop selected job(s)");
        stopSelectedButton.setText("Stop");
        menuPanel.add(stopSelectedButton, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        configureJobButton = new JButton();
        configureJobButton.setToolTipText("Configure selected job(s)");
        configureJobButton.setText("Configure");
        menuPanel.add(configureJobButton, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        removeJobButton = new JButton();
        removeJobButton.setToolTipText("Remove selected job(s)");
        removeJobButton.setText("Remove");
        menuPanel.add(removeJobButton, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        connectionLabel = new ServerStatusLabel();
        menuPanel.add(connectionLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        windowsButton = new JButton();
        windowsButton.setText("");
        windowsButton.setIcon(new ImageIcon(
                getClass().getResource("/com/brinovex/freeway/onramp/ui/images/window.png")));
        menuPanel.add(windowsButton, new GridConstraints(0, 9, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        detailsButton = new JToggleButton();
        detailsButton.setText("");
        detailsButton.setSelected(true);
        // 2 is SwingConstants.LEFT.
        detailsButton.setHorizontalAlignment(2);
        detailsButton
                .setIcon(new ImageIcon(getClass().getResource("/com/brinovex/freeway/onramp/ui/images/view_details.png")));
        menuPanel.add(detailsButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null, null, null));
        cloneButton = new JButton();
        cloneButton.setToolTipText("Clone selected job(s)");
        cloneButton.setText("Clone");
        menuPanel.add(cloneButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        // Centre area with two rows: the filter bar on row 0 and the table's scroll pane on row 1.
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, BorderLayout.CENTER);
        final JPanel panel2 = new JPanel();
        // Filter bar cells: search field 0, Hide Non-Active 1, Group Jobs 2, a stretching spacer
        // 3, the "Filter By Server" label 4 and the server combo box 5.
        panel2.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        fieldFilter = new JSearchField();
        fieldFilter.setText("");
        panel2.add(fieldFilter, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        hideNonActiveButton = new JCheckBox();
        hideNonActiveButton.setText("Hide Non-Active");
        panel2.add(hideNonActiveButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Filter By Server");
        panel2.add(label1, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        fieldServer = new JComboBox();
        panel2.add(fieldServer, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        // The spacer wants to grow, pushing the server label and combo box to the right edge.
        final Spacer spacer1 = new Spacer();
        panel2.add(spacer1, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        useGroupsButton = new JCheckBox();
        useGroupsButton.setText("Group Jobs");
        panel2.add(useGroupsButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tableScrollPane = new JScrollPane();
        // Only this cell wants to grow in both directions, so the table takes any extra height and
        // width.
        panel1.add(tableScrollPane, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null));
        statusBarPanel = new JPanel();
        statusBarPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(statusBarPanel, BorderLayout.SOUTH);
        statusBarLabel = new JLabel();
        // A single space here; the constructor then sets the text to empty once layout is done.
        statusBarLabel.setText(" ");
        statusBarPanel.add(statusBarLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // The root panel, the same one start() places into the docking view.
        return mainPanel;
    }
}
