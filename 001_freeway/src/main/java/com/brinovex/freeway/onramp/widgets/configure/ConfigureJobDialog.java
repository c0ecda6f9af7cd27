/*
 * Builds and drives a Swing dialog for editing one job's variables on a server. The constructor
 * lays out the form and points two tables at the model's single variable list. Row filters then
 * split that list: system variables go to the upper table and the rest to the lower, and the
 * Simple Mode box hides entries in both. OK and Apply hand edits to the controller to send to the
 * server. OK, Cancel, Escape and the window cross each dispose the dialog, and a window-closed
 * listener then stops the controller. Start and Stop act through the job-list singleton, and
 * updateJobStatus re-reads the job's status to enable or disable Apply.
 */
package com.brinovex.freeway.onramp.widgets.configure;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.api.JobPermission;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.Variable;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableRowSorter;

public class ConfigureJobDialog extends JDialog {
	private JPanel contentPane;
	private JButton buttonOK;
	private JButton buttonCancel;
	private JButton applyButton;
	private ConfigureJTable systemVarsTable;
	private ConfigureJTable jobVarsTable;
	private JButton buttonHelp;
	private JLabel jobStatus;
	private JButton buttonStart;
	private JButton buttonStop;
	private JButton btnPermissions;
	private JPanel properties;
	private JCheckBox simpleMode;

	private final ConfigureJobController controller;
	private final ConfigureJobModel model;
	/**
	 * Shared by every instance: the content pane of the most recently built dialog, used to place
	 * a new dialog over it while it is still on screen.
	 */
	private static Component last;
	
	public ConfigureJobDialog(ConfigureJobController controller) {
		// The owner is whichever window had keyboard focus when the dialog was built; that can be
		// null if no window of this application is active.
		super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
		this.controller = controller;
		this.model = controller.model;
		
		// Must run before anything else touches the fields, since it creates the tables, buttons
		// and checkbox that the rest of the constructor wires up.
		$$$setupUI$$$();
		
		// Both tables wrap the same model.vars list, so which rows each one shows is decided only
		// by the row filters below.
		systemVarsTable.setModel(new VariablesTableModel(model.vars));
		jobVarsTable.setModel(new VariablesTableModel(model.vars));

		systemVarsTable.setVisibleRowCount(10);
		jobVarsTable.setVisibleRowCount(10);
		
		// The cast holds because setModel just installed a VariablesTableModel; the sorters are
		// what apply the row filters, and the Simple Mode listener refreshes them.
		systemVarsTable.setRowSorter(new TableRowSorter<VariablesTableModel>((VariablesTableModel)systemVarsTable.getModel()));
		jobVarsTable.setRowSorter(new TableRowSorter<VariablesTableModel>((VariablesTableModel)jobVarsTable.getModel()));
		systemVarsTable.setRowFilter(new RowFilter<VariablesTableModel, Integer>() {

			@Override
			public boolean include(javax.swing.RowFilter.Entry<? extends VariablesTableModel, ? extends Integer> entry) {
				// getIdentifier is the model row index, so this is the Variable at that position
				// in model.vars.
				Variable var = entry.getModel().getObjectAt(entry.getIdentifier());				
				String varname = var.name;
				// A row shows only if it is a system variable and either Simple Mode is off, or
				// its name is flagged for simple mode and it is not advanced; a flagged name that
				// is marked advanced is still hidden when the box is ticked.
				return JobSetup.isSystemVariable(varname) && 
						(!simpleMode.isSelected() || (JobSetup.isShowInSimpleMode(varname) && !var.advanced)); 
			} });
		jobVarsTable.setRowFilter(new RowFilter<VariablesTableModel, Integer>() {
			public boolean include(javax.swing.RowFilter.Entry<? extends VariablesTableModel, ? extends Integer> entry) {
				Variable var = entry.getModel().getObjectAt(entry.getIdentifier());
				String varname = var.name;
				// The job table is the complement of the system table: every non-system variable
				// shows, except advanced ones in Simple Mode; no simple-mode name list is
				// consulted here.
				if(JobSetup.isSystemVariable(varname)) {
					return false;
				}
				else {
					if(!simpleMode.isSelected()) {
						return true;
					}
					return !var.advanced;
				}
			}
		});

		// Don't show the server prefix if there's only one server.
		if(JobListController.getSingleton().getServers().length == 1) {
			// Example: jobId "feed" gives "Configure - feed" with one server and "Configure -
			// srv!feed" with several, the same server!jobId form that updateJobStatus uses as its
			// status key.
			setTitle("Configure - " + model.jobId);
		}
		else {
			setTitle("Configure - " + model.server + "!" + model.jobId);			
		}

		setContentPane(contentPane);
		// Pressing Enter triggers OK, which applies and then closes.
		getRootPane().setDefaultButton(buttonOK);

		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOK();
			}
		});

		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
		
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onApply();
			}
		});

		buttonStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Start and Stop act at once through the job-list controller, whether or not edits
				// in the tables have been applied.
				JobListController.getSingleton().startJob(model.server, model.jobId);
			}
		});

		buttonStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JobListController.getSingleton().stopJob(model.server, model.jobId);
			}
		});

		// call onCancel() when cross is clicked
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE the cross reaches onCancel here; its dispose then fires
		// windowClosed, which stops the controller.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onCancel();
			}
			public void windowClosed(WindowEvent e) {
				controller.stop();
			}
		});

		// If the job type is missing, the user is told and the dialog is disposed before the
		// Escape binding, positioning, registration and the remaining listeners are set up.
		JobSetup setup = JobListController.getSingleton().getModel().getJobType(model.server, model.jobId);
		if(setup == null) {
			JOptionPane.showMessageDialog(FrameRegistry.getActiveWindow(), 
					"The job '" + model.jobId + "' was not loaded properly into the server and cannot be configured.");
			this.dispose();
			return;
		}
		// Adds the version when there is one, e.g. "Configure - feed Version 2".
		if(!StringUtils.isEmpty(setup.getVersion())) {
			setTitle(getTitle() + " Version " + setup.getVersion());
		}

		// call onCancel() on ESCAPE
		contentPane.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		pack();
		// Centres on the owner first; if the previous dialog is still showing, the block below
		// centres over it instead.
		setLocationRelativeTo(getOwner());

		FrameRegistry.register(this, "configurejob");

		if(last != null && last.isShowing()) {
			this.setLocationRelativeTo(last);
		}
		// Remembered so that the next dialog opens over this one.
		last = contentPane;

		buttonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The setup is looked up again at click time. Without a URL, one is built from the
				// fixed host, a path holding the job name after stripTrail, and the version as the
				// fragment.
				JobSetup setup = JobListController.getSingleton().getModel().getJobType(model.server, model.jobId);
				if(StringUtils.isEmpty(setup.getUrl())) {
					try {
						ConfigureJobDialog.openUrl(
								new URI("http", "vendor.example", 
										"/algostore/" + StringUtils.stripTrail(setup.getJobName(), "."), 
										setup.getVersion()).toString());
					} catch (URISyntaxException e) {
						// A malformed URI is only printed, and no browser opens.
						e.printStackTrace();
					}
				}
				else {
					ConfigureJobDialog.openUrl(setup.getUrl());
				}
			}
		});
		btnPermissions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				StringBuilder s = new StringBuilder("<html>The job declares the following permissions:<br>");
				// Lists each declared permission on its own HTML line; the button is disabled
				// below when the list is null, so this only runs for a non-null list.
				for(JobPermission p : controller.model.setup.permissions) {
					s.append(p + "<br>");
				}
				JOptionPane.showMessageDialog(btnPermissions, s, "Permissions", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		if(controller.model.setup.permissions == null) {
			btnPermissions.setEnabled(false);
			btnPermissions.setToolTipText("The job does not declare PERMISSIONS");
		}
		simpleMode.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				// Stores the choice through the controller, then makes both sorters re-run their
				// filters, which read simpleMode.isSelected() directly.
				controller.setSimpleMode(simpleMode.isSelected());
				systemVarsTable.getRowSorter().allRowsChanged();
				jobVarsTable.getRowSorter().allRowsChanged();
			}
		});
		// Fires the listener above only when the stored mode differs from the box's unselected
		// start state.
		simpleMode.setSelected(controller.isSimpleMode());
		updateJobStatus();
	}

	public static void openUrl(String url) {
	    // Does nothing when the desktop or its browse action is unsupported; a bad URL or a failed
	    // browse is only printed.
	    Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
	    if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
	        try {
	            desktop.browse(new URI(url));
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Applies first and then closes; the result of onApply is not checked.
	 */
	private void onOK() {
		onApply();
		dispose();
	}

	private void onCancel() {
		dispose();
	}

	/**
	 * Always returns true, whatever the controller does with the changes.
	 */
	private boolean onApply() {
		controller.sendChangesToServer();
		return true;
	}

	private void createUIComponents() {
		// Placeholder models over empty lists, so the tables exist for the layout code; the
		// constructor replaces them with models over model.vars.
		systemVarsTable = new ConfigureJTable(new VariablesTableModel(new ObjectLModel<Variable>()));
		jobVarsTable = new ConfigureJTable(new VariablesTableModel(new ObjectLModel<Variable>()));
	}
	
	public void updateJobStatus() {
		// Apply is disabled only while the job is STARTED and its setup does not allow dynamic
		// configuration; any other status, null included, enables it.
		IJob.SystemStatus status = JobListController.getSingleton().getModel().getSystemStatus(model.server+"!"+model.jobId);
		jobStatus.setText("Job status is " + status);
		if(status == IJob.SystemStatus.STARTED && !controller.model.setup.allowsDynamicConfiguration()) {
			applyButton.setEnabled(false);
		}
		else {
			applyButton.setEnabled(true);
		}
	}

	// builds the form layout
	private void $$$setupUI$$$() {
		createUIComponents();
		JPanel rootPanel = new JPanel();
		contentPane = rootPanel;
		// Two rows and one column: the editing area sits in row 0 and the button bar in row 1.
		rootPanel.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1, true, false));
		Container buttonBar = new JPanel();
		// Button bar columns run Help 0, Permissions 1, Start 2, Stop 3, Simple Mode 4, spacer 5
		// and the OK/Apply/Cancel group 6.
		buttonBar.setLayout(new GridLayoutManager(1, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
		rootPanel.add(buttonBar, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 1, null, null, null));
		// The spacer takes the spare width, so the dialog buttons stay at the right edge.
		buttonBar.add(new Spacer(), new GridConstraints(0, 5, 1, 1, 0, 1, 6, 1, null, null, null));
		Container dialogButtons = new JPanel();
		dialogButtons.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
		buttonBar.add(dialogButtons, new GridConstraints(0, 6, 1, 1, 0, 3, 3, 3, null, null, null));
		JButton okButton = new JButton();
		buttonOK = okButton;
		okButton.setText("OK");
		dialogButtons.add(okButton, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
		JButton cancelButton = new JButton();
		buttonCancel = cancelButton;
		cancelButton.setText("Cancel");
		dialogButtons.add(cancelButton, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));
		JButton applyBtn = new JButton();
		applyButton = applyBtn;
		applyBtn.setText("Apply");
		// Apply sits in column 1, between OK at 0 and Cancel at 2, although it is created last.
		dialogButtons.add(applyBtn, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
		JButton helpButton = new JButton();
		buttonHelp = helpButton;
		helpButton.setText("Help");
		buttonBar.add(helpButton, new GridConstraints(0, 0, 1, 1, 0, 1, 3, 0, null, null, null));
		JButton startButton = new JButton();
		buttonStart = startButton;
		startButton.setText("Start");
		buttonBar.add(startButton, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));
		JButton stopButton = new JButton();
		buttonStop = stopButton;
		stopButton.setText("Stop");
		buttonBar.add(stopButton, new GridConstraints(0, 3, 1, 1, 0, 1, 3, 0, null, null, null));
		JButton permissionsButton = new JButton();
		btnPermissions = permissionsButton;
		permissionsButton.setText("Permissions");
		buttonBar.add(permissionsButton, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
		JCheckBox simpleModeBox = new JCheckBox();
		simpleMode = simpleModeBox;
		simpleModeBox.setText("Simple Mode");
		buttonBar.add(simpleModeBox, new GridConstraints(0, 4, 1, 1, 8, 0, 3, 0, null, null, null));
		Container mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
		rootPanel.add(mainPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
		JPanel propertiesPanel = new JPanel();
		properties = propertiesPanel;
		propertiesPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
		mainPanel.add(propertiesPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
		JScrollPane systemScroll = new JScrollPane();
		propertiesPanel.add(systemScroll, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
		systemScroll.setBorder(BorderFactory.createTitledBorder(null, "System Defined", 0, 0, null, null));
		// Only the system table gets the 600 by 400 preferred viewport; terminateEditOnFocusLost
		// stops a cell edit when focus leaves the table, e.g. for OK, so the typed value is not
		// left in the editor.
		systemVarsTable.setPreferredScrollableViewportSize(new Dimension(600, 400));
		systemVarsTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		systemScroll.setViewportView(systemVarsTable);
		JScrollPane jobScroll = new JScrollPane();
		propertiesPanel.add(jobScroll, new GridConstraints(1, 0, 1, 1, 0, 3, 7, 7, null, null, null));
		jobScroll.setBorder(BorderFactory.createTitledBorder(null, "Job Defined", 0, 0, null, null));
		jobVarsTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		jobScroll.setViewportView(jobVarsTable);
		Container statusPanel = new JPanel();
		statusPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
		mainPanel.add(statusPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
		statusPanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
		JLabel statusLabel = new JLabel();
		jobStatus = statusLabel;
		// The placeholder text is overwritten by updateJobStatus at the end of the constructor.
		statusLabel.setText("Label");
		statusPanel.add(statusLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
	}

	/**
	 * Returns the root panel built by the layout method, the same panel installed as the content
	 * pane.
	 */
	public JComponent $$$getRootComponent$$$() {
		return contentPane;
	}
}
