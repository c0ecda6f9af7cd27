/*
 * Keeps the instrument service's active-symbol set in step with the stored activeSymbols setting,
 * and offers a dialog to pick the set. start applies the stored value at once and again after each
 * settings load, and before each save it writes the current set back. An empty setting leaves the
 * service's set untouched on load; it is what gets saved when every symbol is active. selectActive
 * changes the service only when the user confirms.
 */
package com.brinovex.freeway.onramp.widgets.symbols;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.services.InstrumentService;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.JMultiButton;
import com.brinovex.freeway.onramp.ui.VerticalFillLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedHashSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SymbolsController {
	private static final SymbolsController instance = new SymbolsController();

	public final static SymbolsController getSingleton() {
		return instance;
	}

	private SymbolsController() {
	}

	public void start() {
		Settings.addListener(new Settings.SettingsListener() {
			public void afterLoadPass1() {
			}

			// Pass 2 applies the loaded value; an empty string skips the call.
			public void afterLoadPass2() {
				if (!StringUtils.isEmpty(Settings.current().activeSymbols)) {
					InstrumentService.getSingleton().setActiveSymbols(StringUtils.toSet(Settings.current().activeSymbols));
				}
			}

			public void beforeLoad() {
			}

			public void beforeSavePass1() {
			}

			public void beforeSavePass2() {
				// Both sets being equal means every symbol is active, which is saved as the empty
				// string.
				if (InstrumentService.getSingleton().getAllSymbols().equals(InstrumentService.getSingleton().getActiveSymbols())) {
					Settings.current().activeSymbols = "";
				} else {
					// An empty active set is saved as a lone separator, not as "", which the next load
					// would read as every symbol; the load reads it back as no symbol.
					Settings.current().activeSymbols = InstrumentService.getSingleton().getActiveSymbols().isEmpty() ? "," : StringUtils.asList(InstrumentService.getSingleton().getActiveSymbols());
				}
			}
		});
		// Applies the value already in the settings, since the listener only covers loads that
		// happen later.
		if (!StringUtils.isEmpty(Settings.current().activeSymbols)) {
			InstrumentService.getSingleton().setActiveSymbols(StringUtils.toSet(Settings.current().activeSymbols));
		}
	}

	/**
	 * Blocks until the dialog closes, because the dialog from createDialog is modal.
	 */
	public void selectActive() {
		final JMultiButton list = new JMultiButton();
		list.setAllowMultipleSelection(true);
		list.setChoices(StringUtils.toArray(InstrumentService.getSingleton().getAllSymbols()));
		list.setSelected(StringUtils.toArray(InstrumentService.getSingleton().getActiveSymbols()));
		// Caps the width at 400 pixels while leaving the height free.
		list.setMaximumSize(new Dimension(400, Integer.MAX_VALUE));
		final JPanel panel = new JPanel(new VerticalFillLayout());
		panel.add(list);
		JButton clear = new JButton("Clear");
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				list.setSelected(new String[0]);
			}
		});
		panel.add(clear);
		// "Cancel" is the initial option, and closing the window leaves a value that is not
		// "Select", so the active set stays as it was.
		JOptionPane optionPane = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, new Object[]{"Select", "Cancel"}, "Cancel");
		JDialog dialog = optionPane.createDialog("Select Active Symbols");
		dialog.pack();
		dialog.setIconImage(ClientController.getController().getApplicationIcon().getImage());
		dialog.setLocationRelativeTo(FrameRegistry.getActiveWindow());
		dialog.setVisible(true);
		if("Select".equals(optionPane.getValue())) {
			// LinkedHashSet keeps the order in which the list reports its selections.
			InstrumentService.getSingleton().setActiveSymbols(new LinkedHashSet<String>(Arrays.asList(list.getAllSelected())));
		}
	}


}
