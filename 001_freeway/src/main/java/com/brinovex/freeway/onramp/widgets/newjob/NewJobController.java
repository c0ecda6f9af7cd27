/*
 * Builds a modeless "New Job" dialog with two tabs: job types read from the job list model, and
 * the servers' jars together with the pending bundles. Create takes each selected job type with
 * the chosen server to createJob, which hands the request to the job list controller. Removing a
 * jar also goes to that controller, after a confirmation. The controller is one shared instance
 * and keeps no state of its own between dialogs.
 */
package com.brinovex.freeway.onramp.widgets.newjob;

import com.brinovex.freeway.jobstore.JobDescriptionEntry;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.MyOptionDialog;
import com.brinovex.freeway.onramp.ui.ObjectJTable;
import com.brinovex.freeway.onramp.ui.ObjectTModel;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;
import com.brinovex.freeway.onramp.widgets.joblist.JobListModel;

import java.awt.BorderLayout;
import java.awt.Dialog.ModalityType;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Creates job instances: "New" opens a dialog listing the job types of the servers (and their
 * uploaded jars), "Clone" creates one directly from an existing instance.
 */
public class NewJobController {

	private static final NewJobController instance = new NewJobController();

	public static NewJobController getSingleton() {
		return instance;
	}

	private NewJobController() {
	}

	/**
	 * Asks server for a new instance of jobName. With cloneFrom (a job id on that server) the
	 * instance starts with that job's variables; with autoConfigure its configure dialog opens
	 * once the instance appears in the job list.
	 */
	public void createJob(String server, String jobName, boolean autoConfigure, String cloneFrom) {
		// Nothing is kept here; the job list controller carries the request from this point.
		JobListController.getSingleton().newJobInstance(server, jobName, autoConfigure, cloneFrom);
	}

	/**
	 * The dialog follows the job list model, so job types and jars that arrive while it is open
	 * are listed at once.
	 */
	public void showDialog() {
		final JobListModel model = JobListController.getSingleton().getModel();
		// The dialog is modeless, so the other windows stay usable while it is open; its owner,
		// the active window, is also what it is centered over at the end.
		final JDialog dialog = new JDialog(FrameRegistry.getActiveWindow(), "New Job", ModalityType.MODELESS);
		dialog.setIconImage(ClientController.getController().getApplicationIcon().getImage());
		// Closing from the window frame disposes the dialog, the same as Close and a successful
		// Create do.
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Rows come from the model's job descriptions; column 0 is the job name, 1 the version,
		// and any other index the description.
		final ObjectJTable<JobDescriptionEntry> types = new ObjectJTable<JobDescriptionEntry>(
				new ObjectTModel<JobDescriptionEntry>(model.getJobDescriptions(),
						new String[] { "Job", "Version", "Description" }) {
					@Override
					public Object getColumnValue(JobDescriptionEntry object, int columnIndex) {
						switch (columnIndex) {
						case 0:
							return object.jobName;
						case 1:
							return object.version;
						default:
							return object.description;
						}
					}
				});
		// The server list is read from the job list controller once, when the dialog is built.
		final JComboBox<String> server = new JComboBox<String>(JobListController.getSingleton().getServers());
		final JCheckBox configure = new JCheckBox("Configure after creating", true);
		final JButton create = new JButton("Create");
		// One listener serves the Create button, Enter through the default button and a
		// double-click on the table; the double-click passes a null event, so the body must not
		// read it.
		final ActionListener createAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (types.getSelectedRowCount() == 0) {
					JOptionPane.showMessageDialog(dialog, "Select one or more job types.");
					return;
				}
				// With no server selected the model's server is used. For example, three selected
				// rows and server S1 give three createJob calls to S1, each with no job to clone.
				String target = server.getSelectedItem() != null ? (String) server.getSelectedItem() : model.getServer();
				for (JobDescriptionEntry entry : types.getSelectedObjects())
					createJob(target, entry.jobName, configure.isSelected(), null);
				// The dialog closes only after a request was sent for every selected row; with no
				// row selected the message is shown and it stays open.
				dialog.dispose();
			}
		};
		create.addActionListener(createAction);
		types.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click count of 2 is a double-click; its first click has already selected the
				// row, so the selection holds the type that was clicked.
				if (e.getClickCount() == 2)
					createAction.actionPerformed(null);
			}
		});

		JPanel serverPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		serverPanel.add(new JLabel("Server"));
		serverPanel.add(server);
		serverPanel.add(configure);
		JPanel typesPanel = new JPanel(new BorderLayout());
		typesPanel.add(serverPanel, BorderLayout.NORTH);
		typesPanel.add(new JScrollPane(types), BorderLayout.CENTER);

		// The jar list follows the model's jars; the selected value is cast to String when it is
		// removed.
		final JList jars = new JList(model.getJars());
		final JButton removeJar = new JButton("Remove Jar");
		removeJar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object jar = jars.getSelectedValue();
				// Nothing is removed unless a jar is selected and the user answers Yes.
				if (jar != null && MyOptionDialog.showNegativeConfirmDialog(dialog, "Remove " + jar + " from the servers?",
						"Confirm Removal", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					JobListController.getSingleton().removeJobJar((String) jar);
			}
		});
		// The pending bundles are only listed; three rows are visible before the list scrolls.
		JList pending = new JList(model.getPendingBundles());
		pending.setVisibleRowCount(3);
		JScrollPane pendingPane = new JScrollPane(pending);
		pendingPane.setBorder(BorderFactory.createTitledBorder("Pending Bundles"));
		JPanel jarButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jarButtons.add(removeJar);
		JPanel jarsPanel = new JPanel(new BorderLayout());
		jarsPanel.add(new JScrollPane(jars), BorderLayout.CENTER);
		// The Remove button sits above the jar list and the pending bundles below it.
		jarsPanel.add(jarButtons, BorderLayout.NORTH);
		jarsPanel.add(pendingPane, BorderLayout.SOUTH);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Job Types", typesPanel);
		tabs.addTab("Jars", jarsPanel);

		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(create);
		buttons.add(close);

		dialog.getContentPane().add(tabs, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter anywhere in the dialog runs Create.
		dialog.getRootPane().setDefaultButton(create);
		dialog.setSize(600, 400);
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}
}
