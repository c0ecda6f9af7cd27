package com.brinovex.freeway.onramp.ui;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Confirmation dialogs whose default button is the negative answer, so Enter never confirms.
 */
public class MyOptionDialog {

	/**
	 * Like JOptionPane.showConfirmDialog: optionType is YES_NO_OPTION, YES_NO_CANCEL_OPTION or
	 * OK_CANCEL_OPTION and the result is YES_OPTION, NO_OPTION, CANCEL_OPTION or OK_OPTION; closing
	 * the dialog gives the last, most negative one. No (or Cancel for OK_CANCEL_OPTION) starts
	 * selected.
	 */
	public static int showNegativeConfirmDialog(Component parent, Object message, String title, int optionType) {
		String yes = UIManager.getString("OptionPane.yesButtonText");
		String no = UIManager.getString("OptionPane.noButtonText");
		String ok = UIManager.getString("OptionPane.okButtonText");
		String cancel = UIManager.getString("OptionPane.cancelButtonText");
		Object[] options;
		int[] results;
		if (optionType == JOptionPane.OK_CANCEL_OPTION) {
			options = new Object[] { ok, cancel };
			results = new int[] { JOptionPane.OK_OPTION, JOptionPane.CANCEL_OPTION };
		} else if (optionType == JOptionPane.YES_NO_CANCEL_OPTION) {
			options = new Object[] { yes, no, cancel };
			results = new int[] { JOptionPane.YES_OPTION, JOptionPane.NO_OPTION, JOptionPane.CANCEL_OPTION };
		} else {
			options = new Object[] { yes, no };
			results = new int[] { JOptionPane.YES_OPTION, JOptionPane.NO_OPTION };
		}
		int choice = JOptionPane.showOptionDialog(parent, message, title, optionType,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		return choice < 0 ? results[results.length - 1] : results[choice];
	}
}
