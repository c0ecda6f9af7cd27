package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.OkCancelDialog;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * What the dashboard's modal dialogs share: their content shown with OK as the default button,
 * over the active window, and isOK() telling the caller, once the dialog is closed, whether OK
 * closed it.
 */
@SuppressWarnings("serial")
abstract class DashboardDialog extends OkCancelDialog {

	private boolean isOK;

	DashboardDialog(String title) {
		super(title, true);
	}

	/**
	 * Makes the content the dialog's, sizes the dialog and places it over the active window.
	 */
	void layOut(Container content) {
		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationRelativeTo(FrameRegistry.getActiveWindow());
	}

	/**
	 * Lays out the form above the table, which takes the room left.
	 */
	void layOut(Container form, Component table) {
		JPanel content = new JPanel(new BorderLayout());
		content.add(form, BorderLayout.NORTH);
		content.add(table, BorderLayout.CENTER);
		layOut(content);
	}

	/**
	 * Closes the dialog as closed with OK; a subclass writes its fields back first.
	 */
	@Override
	protected void onOK() {
		isOK = true;
		dispose();
	}

	/**
	 * True when the dialog was closed with OK.
	 */
	public boolean isOK() {
		return isOK;
	}

	/**
	 * An editable choice of the known servers, wide enough for a long name.
	 */
	static JComboBox<String> serverField() {
		JComboBox<String> field = new JComboBox<String>(JobListController.getSingleton().getServers());
		field.setEditable(true);
		field.setPrototypeDisplayValue("a server's name, long");
		return field;
	}

	/**
	 * The server name chosen or typed, trimmed; "" when none.
	 */
	static String serverName(JComboBox<String> field) {
		Object name = field.getSelectedItem();
		return name == null ? "" : name.toString().trim();
	}
}
