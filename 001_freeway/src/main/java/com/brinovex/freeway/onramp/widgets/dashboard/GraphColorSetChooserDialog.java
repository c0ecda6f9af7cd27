/*
 * A modal dialog for picking a graph color set, either the default one or five custom colors.
 * setConfiguration() seeds the checkbox and the five color fields from a configuration string. OK
 * rebuilds the string from the fields, while Cancel, Escape or closing the window leave it as
 * seeded, and getConfiguration() hands it back after the dialog closes. Ticking the default
 * checkbox disables the five color fields. The custom string uses the same bg, cbg, l, cl and g
 * keys that GraphColorSet parses.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.JColorChooser;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class GraphColorSetChooserDialog extends JDialog {
	
	private JPanel contentPane;
	private JButton buttonOK;
	private JButton buttonCancel;

	/**
	 * Color fields for background, content background, label, content label and grid, matching the
	 * GraphColorSet keys bg, cbg, l, cl and g.
	 */
	private JColorChooser fieldBG;
	private JColorChooser fieldCBG;
	private JColorChooser fieldL;
	private JColorChooser fieldCL;
	private JColorChooser fieldG;
	private JCheckBox useDefaultColorSet;
	
	/**
	 * The result read by getConfiguration(); setConfiguration() sets it, and only OK overwrites
	 * it.
	 */
	private String config;
	
	public GraphColorSetChooserDialog( Component parent ) {
		
		// Must run first, because it creates every component that the lines below attach listeners
		// to.
		$$$setupUI$$$();

		setContentPane( contentPane );
		// Modal, so the caller's setVisible(true) blocks until dispose() is called.
		setModal( true );
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton( buttonOK );

		buttonOK.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				onOK();
			}
		} );

		buttonCancel.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				onCancel();
			}
		} );

		// call onCancel() when cross is clicked
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				onCancel();
			}
		} );

		// call onCancel() on ESCAPE
		contentPane.registerKeyboardAction( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				onCancel();
			}
		}, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		
		// A ticked box disables all five color fields and an unticked one enables them; the
		// listener reacts only when the selection actually changes.
		useDefaultColorSet.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged( ItemEvent e ) {
				
				boolean isSelected = useDefaultColorSet.isSelected();
				
				fieldBG.setEnabled( !isSelected );
				fieldCBG.setEnabled( !isSelected );
				fieldL.setEnabled( !isSelected );
				fieldCL.setEnabled( !isSelected );
				fieldG.setEnabled( !isSelected );
				
			}
		} );

		setTitle( "Graph Color Set Selection" );

		// Sizes the dialog before it is placed, since centering on the parent needs the final
		// size.
		pack();

		FrameRegistry.register( this, "GraphColorSetChooser" );

		setLocationRelativeTo( parent );

	}

	private void onOK() {
		// Choosing the default gives the string default, which GraphColorSet.get() maps to the
		// registered default set.
		if ( useDefaultColorSet.isSelected() ) {
			config = "default";
		} else {
			// Builds key=value pairs joined by semicolons, such as
			// bg=<background>;cbg=...;g=<grid>, with each field's selected color turned into text
			// by string concatenation.
			config =
					"bg=" + fieldBG.getSelectedColor() + ";" +
					"cbg=" + fieldCBG.getSelectedColor() + ";" +
					"l=" + fieldL.getSelectedColor() + ";" +
					"cl=" + fieldCL.getSelectedColor() + ";" +
					"g=" + fieldG.getSelectedColor();
		}
		dispose();
	}

	private void onCancel() {
		// Leaves config as setConfiguration() stored it, so the caller gets back the value it
		// passed in.
		dispose();
	}

	public void setConfiguration( String config ) {
		
		this.config = config;
		
		// Exactly default ticks the box; any other string is parsed into the five fields.
		if ( "default".equals( config ) ) {
			// Ticking the box from its initial unticked state fires the listener, which disables
			// the color fields.
			useDefaultColorSet.setSelected( true );
		} else {
			
			// A fresh dialog is already unticked, so no event fires and the fields stay enabled.
			useDefaultColorSet.setSelected( false );
			
			Properties props = StringUtils.getProperties( config );
			
			// A missing key passes null to the field.
			fieldBG.setSelectedColor( props.getProperty( "bg" ) );
			fieldCBG.setSelectedColor( props.getProperty( "cbg" ) );
			fieldL.setSelectedColor( props.getProperty( "l" ) );
			fieldCL.setSelectedColor( props.getProperty( "cl" ) );
			fieldG.setSelectedColor( props.getProperty( "g" ) );
			
		}

	}
	
	public String getConfiguration() {
		return config;
	}

	private void $$$setupUI$$$() {
		contentPane = new JPanel();
		// Content grid: row 0 holds the default checkbox, row 1 the color rows and row 2 the
		// buttons.
		contentPane.setLayout( new GridLayoutManager( 3, 1, new Insets( 10, 10, 10, 10 ), -1, -1 ) );
		final JPanel panel1 = new JPanel();
		panel1.setLayout( new GridLayoutManager( 1, 2, new Insets( 0, 0, 0, 0 ), -1, -1 ) );
		contentPane.add( panel1, new GridConstraints( 2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null ) );
		final Spacer spacer1 = new Spacer();
		// The spacer in column 0 takes the spare width, which pushes the buttons to the right.
		panel1.add( spacer1, new GridConstraints( 0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null ) );
		final JPanel panel2 = new JPanel();
		// The true flag makes OK and Cancel the same width.
		panel2.setLayout( new GridLayoutManager( 1, 2, new Insets( 0, 0, 0, 0 ), -1, -1, true, false ) );
		panel1.add( panel2, new GridConstraints( 0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null ) );
		buttonOK = new JButton();
		buttonOK.setText( "OK" );
		panel2.add( buttonOK, new GridConstraints( 0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null ) );
		buttonCancel = new JButton();
		buttonCancel.setText( "Cancel" );
		panel2.add( buttonCancel, new GridConstraints( 0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null ) );
		final JPanel panel3 = new JPanel();
		// Six rows: five label and color-field rows, plus a spacer in row 5 that takes the spare
		// height.
		panel3.setLayout( new GridLayoutManager( 6, 2, new Insets( 0, 0, 0, 0 ), -1, -1 ) );
		contentPane.add( panel3, new GridConstraints( 1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null ) );
		final JLabel label1 = new JLabel();
		label1.setText( "Background" );
		panel3.add( label1, new GridConstraints( 0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null ) );
		final Spacer spacer2 = new Spacer();
		panel3.add( spacer2, new GridConstraints( 5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null ) );
		final JLabel label2 = new JLabel();
		label2.setText( "Content Background" );
		panel3.add( label2, new GridConstraints( 1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null ) );
		final JLabel label3 = new JLabel();
		label3.setText( "Label" );
		panel3.add( label3, new GridConstraints( 2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null ) );
		final JLabel label4 = new JLabel();
		label4.setText( "Content Label" );
		panel3.add( label4, new GridConstraints( 3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null ) );
		final JLabel label5 = new JLabel();
		label5.setText( "Grid" );
		panel3.add( label5, new GridConstraints( 4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null ) );
		fieldBG = new JColorChooser();
		// The color fields sit in column 1, beside the labels in column 0, and may grow
		// horizontally.
		panel3.add( fieldBG, new GridConstraints( 0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null ) );
		fieldCBG = new JColorChooser();
		panel3.add( fieldCBG, new GridConstraints( 1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null ) );
		fieldL = new JColorChooser();
		panel3.add( fieldL, new GridConstraints( 2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null ) );
		fieldCL = new JColorChooser();
		panel3.add( fieldCL, new GridConstraints( 3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null ) );
		fieldG = new JColorChooser();
		panel3.add( fieldG, new GridConstraints( 4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null ) );
		useDefaultColorSet = new JCheckBox();
		useDefaultColorSet.setText( "Use Default Color Set" );
		contentPane.add( useDefaultColorSet, new GridConstraints( 0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null ) );
	}

	/**
	 * @noinspection ALL
	 */
	public JComponent $$$getRootComponent$$$() {
		// Returns the panel built by the setup method.
		return contentPane;
	}
	
}
