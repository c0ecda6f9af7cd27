package com.brinovex.freeway.onramp.ui;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Confirmation dialogs whose default button is the negative answer, so Enter never confirms.
 */
public class MyOptionDialog {

	/**
	 * A yes/no question (callers pass YES_NO_OPTION) answered YES_OPTION or NO_OPTION; No starts
	 * selected, and closing the dialog answers NO_OPTION.
	 */
	public static int showNegativeConfirmDialog(Component parent, Object message, String title, int optionType) {
		Object[] options = { UIManager.getString("OptionPane.yesButtonText"), UIManager.getString("OptionPane.noButtonText") };
		int choice = JOptionPane.showOptionDialog(parent, message, title, optionType,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		return choice == 0 ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
	}
}
