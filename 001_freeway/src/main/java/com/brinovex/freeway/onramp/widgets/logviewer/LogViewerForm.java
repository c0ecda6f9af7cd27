package com.brinovex.freeway.onramp.widgets.logviewer;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.brinovex.cityfront.common.util.SwingUtil;
import com.brinovex.citylibrary.utilities.DateUtils;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.messages.LogExceptionMessage;
import com.brinovex.freeway.messages.LogMessage;
import com.brinovex.freeway.messages.OrderLogMessage;
import com.brinovex.freeway.messages.PotentialTradeLogMessage;
import com.brinovex.freeway.messages.TradeLogMessage;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.ui.ComboBoxListModel;
import com.brinovex.freeway.onramp.ui.JSearchField;
import com.brinovex.freeway.onramp.ui.JSearchRowFilter;
import com.brinovex.freeway.onramp.ui.MyTableCellRenderer;
import com.brinovex.freeway.onramp.ui.ObjectJTable;
import com.brinovex.freeway.onramp.ui.SeparatorCellRenderer;
import com.brinovex.freeway.onramp.ui.docking.DockableCloseAction;
import com.brinovex.freeway.onramp.ui.docking.DockingView;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;
import com.brinovex.freeway.onramp.widgets.bookdepth.BookDepthController;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;
import com.brinovex.freeway.onramp.widgets.potentialtrade.PotentialTradeController;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableRowSorter;

import org.flexdock.view.View;

public class LogViewerForm {
    private JToggleButton pauseToggleButton;
    private JComboBox jobComboBox;
    private JCheckBox errorsCheckBox;
    private JCheckBox ordersCheckBox;
    private JCheckBox tradesCheckBox;
    private JPanel mainPanel;
    private JCheckBox allCheckBox;
    private ObjectJTable<LogMessage> logViewerTable;
    private JSearchField searchTextField;
    private JButton cloneButton;
    private JComboBox serverComboBox;

    private final LogViewerController controller;
    private TableRowSorter sorter;
    private View view;
    private LogViewerConfiguration config;
    private boolean needsUpdate;

    public LogViewerForm(final LogViewerController logViewerController) {
        controller = logViewerController;

        $$$setupUI$$$();

        allCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (allCheckBox.isSelected()) {
                    errorsCheckBox.setSelected(false);
                    ordersCheckBox.setSelected(false);
                    tradesCheckBox.setSelected(false);
                }
                updateFilter();
            }
        });

        tradesCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (tradesCheckBox.isSelected()) allCheckBox.setSelected(false);
                updateFilter();
            }
        });

        ordersCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (ordersCheckBox.isSelected()) allCheckBox.setSelected(false);
                updateFilter();
            }
        });

        errorsCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (errorsCheckBox.isSelected()) allCheckBox.setSelected(false);
                updateFilter();
            }
        });

        jobComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateFilter();
            }
        });
        jobComboBox.setRenderer(new SeparatorCellRenderer());

        serverComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateFilter();
            }
        });
        serverComboBox.setRenderer(new SeparatorCellRenderer());

        searchTextField.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateFilter();
            }
        });

        cloneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                logViewerController.newLogViewerView();
            }
        });
    }

    public void start(LogViewerConfiguration config) {
        start(config, null);
    }

    public void start(LogViewerConfiguration config, Point clickLocation) {
        this.config = config;

        mainPanel.setMinimumSize(new Dimension(0, 400));

        logViewerTable.setModel(new LogViewerTableModel(controller.getModel().getLogMessages()));
        setupTable();

        view = new DockingView(config.persistenceId, "Log Viewer", "Log");
        view.setContentPane(mainPanel);
        String title;
        if(!"All".equals(config.jobId) && !StringUtils.isEmpty(config.jobId)) {
            title = "Log '"+config.jobId+"'";
        } else {
            title = "Log";
        }
        view.setTitle(title, true);

        Action close = new DockableCloseAction(view) {
            public void actionPerformed(ActionEvent evt) {
                Settings.current().logViewers.remove(LogViewerForm.this.config);
                super.actionPerformed(evt);
            }
        };
        if (!config.isDefault()) {
            view.addAction(close);
        }

        Dimension mainPanelSize = new Dimension(1000, 400);
        mainPanel.setPreferredSize(mainPanelSize);
        LayoutController.dock(view, SwingUtil.getCenterPoint(clickLocation != null ? clickLocation : new Point(0, 0), mainPanelSize.width, mainPanelSize.height));

        jobComboBox.setModel(new ComboBoxListModel(controller.getModel().jobs));

        serverComboBox.setModel(new ComboBoxListModel(JobListController.getSingleton().getModel().servers));

        // each control restored below fires updateFilter(), which writes all the controls into config
        final String searchText = config.searchText;
        final boolean allEvents = config.allEvents, errorEvents = config.errorEvents, orderEvents = config.orderEvents, tradeEvents = config.tradeEvents;
        if (config.jobId != null) {
            jobComboBox.setSelectedItem(config.jobId);
            if (!config.jobId.equals(jobComboBox.getSelectedItem())) {
                needsUpdate = true;
            }
        }
        if (searchText != null) {
            searchTextField.setText(searchText);
        }
        allCheckBox.setSelected(allEvents);
        errorsCheckBox.setSelected(errorEvents);
        ordersCheckBox.setSelected(orderEvents);
        tradesCheckBox.setSelected(tradeEvents);

        Settings.current().logViewers.add(config);
    }

    private void setupTable() {
        sorter = new TableRowSorter<LogViewerTableModel>((LogViewerTableModel) logViewerTable.getModel());

        logViewerTable.setFillsViewportHeight(true);
        logViewerTable.setRowSorter(sorter);
        logViewerTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount() == 2) {
                    int row = logViewerTable.rowAtPoint(e.getPoint());
                    showMessageDetail(row == -1 ? null : logViewerTable.getObjectAtRow(row), e.isShiftDown());
                }
            }
        });
        logViewerTable.getColumnModel().getColumn(LogViewerTableModel.TIME).setCellRenderer(new MyTableCellRenderer() {
            @Override
            public void setValue(Object value) {
                super.setValue(DateUtils.formatUSecs((Long) value));
            }
        });

        logViewerTable.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if(e.getType() == TableModelEvent.INSERT) {
                    maybeScrollToBottom();
                }
            }
        });

        JPopupMenu contextMenu = new JPopupMenu();

        JMenuItem clear = new JMenuItem("Clear");
        clear.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.model.clearLog();
            }
        });
        contextMenu.add(clear);

        logViewerTable.setComponentPopupMenu(contextMenu);
    }

    private void showMessageDetail(LogMessage lm, boolean shiftDown) {
        if(lm == null) return;
        if(lm instanceof LogExceptionMessage) {
            showLogExceptionDetail((LogExceptionMessage) lm);
            return;
        }

        if(shiftDown && lm instanceof PotentialTradeLogMessage) {
            PotentialTradeController.getSingleton().handle((PotentialTradeLogMessage) lm);
            return;
        }

        if(shiftDown) {
            String[] parts = lm.text.split(" ");
            Set<String> idSymbols = new HashSet<String>();
            for(String part : parts) {
                String[] symbols = part.split(",");
                for(String symbol : symbols) {
                    if(symbol.contains("-")) {
                        symbol = StringUtils.stripTrail(symbol, ")");
                        symbol = StringUtils.stripStart(symbol, "(");
                        idSymbols.add(symbol);
                    }
                }
            }
            if(!idSymbols.isEmpty()) {
                for(String idSymbol : idSymbols) {
                    BookDepthController.getSingleton().showBookDepth(lm.machine, idSymbol);
                }
                return;
            }
        }

        JTextArea ta = new JTextArea();
        ta.setWrapStyleWord(true);
        ta.setLineWrap(true);
        ta.setRows(20);
        ta.setColumns(80);
        ta.setText(lm.text);
        ta.setCaretPosition(0);
        ta.setEditable(false);
        JOptionPane.showMessageDialog(mainPanel, new JScrollPane(ta), "Detail", JOptionPane.ERROR_MESSAGE);
    }

    private void showLogExceptionDetail(LogExceptionMessage lem) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        pw.append("An exception occurred in job '" + lem.jobId + "'\n");
        pw.append("At " + new Date(lem.time) + "\n\n");
        lem.exception.printStackTrace(pw);

        pw.flush();
        sw.flush();
        JTextArea ta = new JTextArea();
        ta.setRows(20);
        ta.setColumns(80);
        ta.setText(sw.toString());
        ta.setCaretPosition(0);
        ta.setEditable(false);
        JOptionPane.showMessageDialog(mainPanel, new JScrollPane(ta), "Exception", JOptionPane.ERROR_MESSAGE);
    }

    private boolean scrollInProgress;
    private void maybeScrollToBottom() {
        if(!pauseToggleButton.isSelected()) {
            if(!scrollInProgress && hasNewRows) {
                scrollInProgress = true;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        logViewerTable.scrollRectToVisible(logViewerTable.getCellRect(logViewerTable.getRowCount() - 1, 0, true));
                        scrollInProgress = false;
                        hasNewRows = false;
                    }
                });
            }
        }
    }

    private boolean hasNewRows;
    private void updateFilter() {
        final boolean all = allCheckBox.isSelected();
        final boolean errors = errorsCheckBox.isSelected();
        final boolean orders = ordersCheckBox.isSelected();
        final boolean trades = tradesCheckBox.isSelected();
        if(needsUpdate && controller.getModel().jobs.contains(config.jobId)) {
            needsUpdate = false;
            jobComboBox.setSelectedItem(config.jobId);
            return;
        } else {
            if(!all && !errors && !orders && !trades) {
                allCheckBox.setSelected(true);
                return;
            }
        }

        Object selectedJob = jobComboBox.getSelectedItem();
        final String jobid = selectedJob != null ? selectedJob.toString() : "All";
        if(!needsUpdate && config != null) {
            config.allEvents = all;
            config.orderEvents = orders;
            config.tradeEvents = trades;
            config.errorEvents = errors;
            config.jobId = jobid;
            config.searchText = searchTextField.getText();
        }

        Object selectedServer = serverComboBox.getSelectedItem();
        final String serverid = selectedServer != null ? selectedServer.toString() : "All";

        String title;
        if(!"All".equals(jobid) && !StringUtils.isEmpty(jobid)) {
            title = "Log '"+jobid+"'";
        } else {
            title = "Log";
        }
        if(!needsUpdate) {
            view.setTitle(title, true);
        }

        RowFilter filter = new RowFilter<LogViewerTableModel, Integer>() {
            String search = searchTextField.getText().trim().toLowerCase();
            Pattern pattern = JSearchRowFilter.simpleRegEx(search);

            @Override
            public boolean include(Entry<? extends LogViewerTableModel, ? extends Integer> entry) {
                boolean include = checkInclude(entry);
                if(include) hasNewRows = true;
                return include;
            }

            private boolean checkInclude(Entry<? extends LogViewerTableModel, ? extends Integer> entry) {
                LogMessage lm = entry.getModel().getObjectAt(entry.getIdentifier());

                if(!"All".equals(jobid)) {
                    if(!lm.jobId.equals(jobid) && !lm.jobId.startsWith(jobid+".")) {
                        return false;
                    }
                }

                if(!"All".equals(serverid)) {
                    if(!lm.machine.equals(serverid)) {
                        return false;
                    }
                }

                if(!"".equals(search)) {
                    if(!pattern.matcher(lm.text).matches()) {
                        return false;
                    }
                }

                if(all) return true;

                if(errors) {
                    if(lm.isError()) return true;
                }

                if(orders) {
                    if(lm instanceof OrderLogMessage) return true;
                    if(lm instanceof PotentialTradeLogMessage) return true;
                }

                if(trades) {
                    if(lm instanceof TradeLogMessage) return true;
                }

                return false;
            }
        };
        sorter.setRowFilter(filter);

        maybeScrollToBottom();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 9, new Insets(2, 2, 2, 2), -1, -1, false, false));
        mainPanel.add(panel1, BorderLayout.NORTH);
        jobComboBox = new JComboBox();
        panel1.add(jobComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tradesCheckBox = new JCheckBox();
        tradesCheckBox.setText("Trades");
        panel1.add(tradesCheckBox, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        ordersCheckBox = new JCheckBox();
        ordersCheckBox.setText("Orders");
        panel1.add(ordersCheckBox, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        errorsCheckBox = new JCheckBox();
        errorsCheckBox.setText("Errors");
        panel1.add(errorsCheckBox, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        pauseToggleButton = new JToggleButton();
        pauseToggleButton.setText("Pause Scroll");
        pauseToggleButton.setLabel("Pause Scroll");
        panel1.add(pauseToggleButton, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        allCheckBox = new JCheckBox();
        allCheckBox.setText("All");
        panel1.add(allCheckBox, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        searchTextField = new JSearchField();
        searchTextField.setColumns(10);
        panel1.add(searchTextField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        cloneButton = new JButton();
        cloneButton.setText("Clone");
        panel1.add(cloneButton, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        serverComboBox = new JComboBox();
        panel1.add(serverComboBox, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        mainPanel.add(scrollPane1, BorderLayout.CENTER);
        logViewerTable = new ObjectJTable<LogMessage>();
        logViewerTable.setAutoResizeMode(1);
        logViewerTable.setFillsViewportHeight(true);
        logViewerTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        scrollPane1.setViewportView(logViewerTable);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }
}
