/*
 * Shows the text that a job logged as a potential trade in a modal information dialog, headed by
 * the job id, the machine and the formatted time of the message.
 */
package com.brinovex.freeway.onramp.widgets.potentialtrade;

import com.brinovex.citylibrary.utilities.DateUtils;
import com.brinovex.freeway.messages.PotentialTradeLogMessage;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a potential trade that a job logged.
 */
public class PotentialTradeController {

	private static final PotentialTradeController instance = new PotentialTradeController();

	private PotentialTradeController() {
	}

	public static PotentialTradeController getSingleton() {
		return instance;
	}

	/**
	 * Shows the trade's job, server, time and text in a dialog.
	 */
	public void handle(PotentialTradeLogMessage message) {
		JTextArea ta = new JTextArea();
		ta.setWrapStyleWord(true);
		ta.setLineWrap(true);
		// Wrapping at word boundaries in 10 rows of 60 columns sizes the scroll pane; longer text
		// scrolls.
		ta.setRows(10);
		ta.setColumns(60);
		ta.setText("Job '" + message.jobId + "' on " + message.machine + " at " + DateUtils.formatUSecs(message.us) + "\n\n" + message.text);
		// The caret is set back to 0 so the view opens at the top and not at the end of the text.
		ta.setCaretPosition(0);
		ta.setEditable(false);
		// The parent is the window that has the keyboard focus; the call blocks until the user
		// closes the dialog.
		JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), new JScrollPane(ta), "Potential Trade", JOptionPane.INFORMATION_MESSAGE);
	}
}
