/*
 * Builds a fixed-size modal box showing the application's name and icon from ClientController,
 * plus the running Java version and vendor. The OK button, the Enter key and the window's close
 * button all dispose it.
 */
package com.brinovex.freeway.onramp.widgets.about;

import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.ui.FrameRegistry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The "About" box of the Windows menu: application name and icon, and the Java runtime.
 */
@SuppressWarnings("serial")
public class AboutDialog extends JDialog {

	public AboutDialog() {
		// APPLICATION_MODAL blocks input to every other window of the application until this box
		// is disposed.
		super(FrameRegistry.getActiveWindow(), "About", ModalityType.APPLICATION_MODAL);
		ClientController controller = ClientController.getController();
		setIconImage(controller.getApplicationIcon().getImage());

		// The html prefix makes the label draw the name in bold and break the line; the version
		// and vendor are read from the running JVM's system properties.
		JLabel text = new JLabel("<html><b>BrinoVex " + controller.ApplicationName() + "</b><br>"
				+ "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")</html>",
				controller.getApplicationIcon(), JLabel.LEFT);
		text.setIconTextGap(12);
		text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);

		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		// pack must run before setLocationRelativeTo, which centres by the dialog's size; with no
		// owner, Swing centres it on the screen.
		pack();
		setLocationRelativeTo(getOwner());
	}
}
