/*
 * A modal Swing dialog that edits the configuration of a Dashboard3DPlot: its title, the X, Y and
 * Z axis labels, auto-refresh, color set, plot type, legend flag and a table of series. The
 * constructor builds the form through $$$setupUI$$$, which first calls createUIComponents to
 * create the series model and table, and then loads the plot's current values into the widgets. OK
 * writes every widget back into plot.config() and sets isOK, while Cancel, the window's close
 * button and Escape leave the configuration untouched and clear it. Because the dialog is modal, a
 * caller can read isOK() once it closes to learn whether changes were applied.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.freeway.onramp.ui.ChoiceVariableUI;
import com.brinovex.freeway.onramp.ui.EditTable;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.JMultiButton;
import com.brinovex.freeway.onramp.ui.SimpleTModel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class Configure3DPlotDialog extends JDialog {

	private JPanel  contentPane;
	private JButton buttonOK;
	private JButton buttonCancel;
	private JTextField fieldTitle;
	private EditTable tableSeries;
	private JTextField fieldXLabel;
	private JTextField fieldYLabel;
	private JCheckBox  fieldAutoRefresh;
	private GraphColorSetChooser fieldColorSet;
	private JTextField fieldZLabel;
	private JMultiButton fieldPlotType;
	private JCheckBox  fieldLegend;
	
	/**
	 * Holds the rows shown in tableSeries. It is created in createUIComponents, so it already
	 * exists when the constructor fills it.
	 */
	private SimpleTModel<Dashboard3DPlot.ThreeDPlotConfiguration.Series> modelSeries;

	private final Dashboard3DPlot plot;
	/**
	 * Stays false until onOK runs; onCancel sets it back to false.
	 */
	private boolean            isOK;
		
	public Configure3DPlotDialog( Dashboard3DPlot plot ) {
		// The owner is the window that holds keyboard focus when the dialog is constructed.
		super( KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() );
		// This must run first, because it creates contentPane, the buttons, the fields and
		// modelSeries, which every later line uses.
		$$$setupUI$$$();
		
		setContentPane(contentPane);
		setModal(true);
		getRootPane().setDefaultButton(buttonOK);

		this.plot = plot;
		// A null series list leaves the table empty. Each row is a new Series built from the
		// plot's entry, so table edits change those new objects rather than the plot's own list
		// until OK replaces it.
		if( plot.config().series != null )
			for( Dashboard3DPlot.ThreeDPlotConfiguration.Series s : plot.config().series )
				modelSeries.addObject( new Dashboard3DPlot.ThreeDPlotConfiguration.Series( s ) );

		buttonOK.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				onOK();
			}
		});

		buttonCancel.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				onCancel();
			}
		});

		// call onCancel() when cross is clicked
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent e ) {
				onCancel();
			}
		});

		// call onCancel() on ESCAPE
		contentPane.registerKeyboardAction( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				onCancel();
			}
		}, KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );

		// plot.config().plotType must be non-null here, since name() is called on it a few lines
		// below.
		fieldTitle.setText( plot.config().title );
		fieldXLabel.setText( plot.config().xLabel );
		fieldYLabel.setText( plot.config().yLabel );
		fieldZLabel.setText( plot.config().zLabel );
		fieldAutoRefresh.setSelected( plot.config().autoRefresh );
		fieldColorSet.setText( plot.config().colorSet );
		// The choices are set from the enum before selecting by name, so the selected name is one
		// of the offered choices.
		fieldPlotType.setChoices( Dashboard3DPlot.ThreeDPlotConfiguration.PlotType.class );
		fieldPlotType.setSelected( plot.config().plotType.name() );
		fieldLegend.setSelected( plot.config().legend );
				
		setTitle( "Configure 3D Plot" );
        setMinimumSize(new Dimension(400, 300));
		// pack() runs after the minimum size is set, and the dialog is placed afterwards so that
		// positioning uses its final size.
		pack();

        setLocationRelativeTo( FrameRegistry.getActiveWindow() );

	}

	/**
	 * The title goes through setDashboardTitle, not a config field. The series list is replaced by
	 * a new LinkedList of the model's rows in table order. PlotType.valueOf throws
	 * IllegalArgumentException unless the selected text exactly matches a constant name.
	 */
	private void onOK() {
		
		plot.setDashboardTitle( fieldTitle.getText() );
		plot.config().series = new LinkedList<>(modelSeries.getAll() );
		plot.config().xLabel = fieldXLabel.getText();
		plot.config().yLabel = fieldYLabel.getText();
		plot.config().zLabel = fieldZLabel.getText();
		plot.config().autoRefresh = fieldAutoRefresh.isSelected();
		plot.config().colorSet = fieldColorSet.getText();
		plot.config().plotType = Dashboard3DPlot.ThreeDPlotConfiguration.PlotType.valueOf( fieldPlotType.getSelected() );
		plot.config().legend = fieldLegend.isSelected();
		
		isOK = true;
		
		dispose();
		
	}

	/**
	 * Discards all edits, including table edits, which only touched the copied Series rows.
	 */
	private void onCancel() {
		isOK = false;
		dispose();
	}
	
	public boolean isOK() {
		return isOK;
	}

    /**
     * Creates the components the layout code needs before it runs. Column indexes in
     * getColumnValue and setColumnValue must match the header order: 0 Label, 1 Grid, 2 X, 3 Y, 4
     * Z, 5 Color.
     */
    private void createUIComponents() {
		
		modelSeries = new SimpleTModel<Dashboard3DPlot.ThreeDPlotConfiguration.Series>( new String[]{ "Label", "Grid", "X", "Y", "Z", "Color" } ) {

			@Override
			public Object getColumnValue( Dashboard3DPlot.ThreeDPlotConfiguration.Series object, int columnIndex ) {
				switch( columnIndex ) {
					case 0: return object.label;
					case 1: return object.grid;
					case 2: return object.x;
					case 3: return object.y;
					case 4: return object.z;
					case 5: return object.color;
				}
				return null;
			}

			@Override
			public boolean setColumnValue( Dashboard3DPlot.ThreeDPlotConfiguration.Series object, Object aValue, int columnIndex ) {
				switch( columnIndex ) {
					case 0: object.label = aValue.toString(); break;
					case 1: object.grid = aValue.toString(); break;
					case 2: object.x = aValue.toString(); break;
					case 3: object.y = aValue.toString(); break;
					case 4: object.z = aValue.toString(); break;
					case 5: object.color = aValue.toString(); break;
				}
				return true;
			}

			@Override
			public boolean isCellEditable( int rowIndex, int columnIndex ) {
				return true;
			}

		};
		
		tableSeries = new EditTable( modelSeries ) {
			
			@Override
			protected Collection createNew() {
				return Collections.singleton( new Dashboard3DPlot.ThreeDPlotConfiguration.Series() );
			}
			
		};
		
		// The same choice list drives both the editor and the renderer of column 5, so the Color
		// column shows and accepts only these names. The index 5 must change if the column order
		// does.
		String colors = "choice:ANNOTATION;BLACK;RED;GREEN;BLUE;GRAY;DARK_GRAY;LIGHT_GRAY;ORANGE;PINK;CYAN;MAGENTA;YELLOW;WHITE";
		
		tableSeries.getJTable().getColumnModel().getColumn( 5 ).setCellEditor( ChoiceVariableUI.createEditor( colors ) );
		tableSeries.getJTable().getColumnModel().getColumn( 5 ).setCellRenderer( ChoiceVariableUI.createRenderer( colors ) );

	}

	// builds the form layout
	private void $$$setupUI$$$() {
		// tableSeries must exist before it is added to mainPanel further down.
		createUIComponents();
		JPanel panel = new JPanel();
		contentPane = panel;
		// Two rows: row 0 holds the main panel, row 1 the button bar.
		panel.setLayout( new GridLayoutManager( 2, 1, new Insets( 10, 10, 10, 10 ), -1, -1, false, false ) );

		Container buttonBar = new JPanel();
		buttonBar.setLayout( new GridLayoutManager( 1, 2, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
		panel.add( buttonBar, new GridConstraints( 1, 0, 1, 1, 0, 3, 3, 1, null, null, null ) );
		// The spacer in column 0 grows and pushes the button panel to the right edge.
		buttonBar.add( new Spacer(), new GridConstraints( 0, 0, 1, 1, 0, 1, 6, 1, null, null, null ) );

		Container buttonPanel = new JPanel();
		// The true flag makes the columns the same width, so OK and Cancel get equal widths.
		buttonPanel.setLayout( new GridLayoutManager( 1, 2, new Insets( 0, 0, 0, 0 ), -1, -1, true, false ) );
		buttonBar.add( buttonPanel, new GridConstraints( 0, 1, 1, 1, 0, 3, 3, 3, null, null, null ) );

		JButton okButton = new JButton();
		buttonOK = okButton;
		okButton.setText( "OK" );
		buttonPanel.add( okButton, new GridConstraints( 0, 0, 1, 1, 0, 1, 3, 0, null, null, null ) );

		JButton cancelButton = new JButton();
		buttonCancel = cancelButton;
		cancelButton.setText( "Cancel" );
		buttonPanel.add( cancelButton, new GridConstraints( 0, 1, 1, 1, 0, 1, 3, 0, null, null, null ) );

		Container mainPanel = new JPanel();
		mainPanel.setLayout( new GridLayoutManager( 3, 1, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
		panel.add( mainPanel, new GridConstraints( 0, 0, 1, 1, 0, 3, 3, 3, null, null, null ) );

		Container fieldsPanel = new JPanel();
		// Eight rows: 0 title, 1 to 3 axis labels, 4 color set, 5 legend, 6 type, 7 auto-refresh.
		// Components are added out of order, but each one's row comes from its GridConstraints,
		// not from the order of the add calls.
		fieldsPanel.setLayout( new GridLayoutManager( 8, 2, new Insets( 0, 0, 0, 0 ), -1, -1, false, false ) );
		mainPanel.add( fieldsPanel, new GridConstraints( 0, 0, 1, 1, 0, 3, 3, 3, null, null, null ) );

		JLabel titleLabel = new JLabel();
		titleLabel.setText( "Title" );
		fieldsPanel.add( titleLabel, new GridConstraints( 0, 0, 1, 1, 8, 0, 0, 0, null, null, null ) );

		JTextField titleField = new JTextField();
		fieldTitle = titleField;
		titleField.setColumns( 40 );
		fieldsPanel.add( titleField, new GridConstraints( 0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension( 150, -1 ), null ) );

		JTextField xLabelField = new JTextField();
		fieldXLabel = xLabelField;
		fieldsPanel.add( xLabelField, new GridConstraints( 1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension( 150, -1 ), null ) );

		JTextField yLabelField = new JTextField();
		fieldYLabel = yLabelField;
		fieldsPanel.add( yLabelField, new GridConstraints( 2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension( 150, -1 ), null ) );

		JLabel xLabelLabel = new JLabel();
		xLabelLabel.setText( "X Label" );
		fieldsPanel.add( xLabelLabel, new GridConstraints( 1, 0, 1, 1, 8, 0, 0, 0, null, null, null ) );

		JLabel yLabelLabel = new JLabel();
		yLabelLabel.setText( "Y Label" );
		fieldsPanel.add( yLabelLabel, new GridConstraints( 2, 0, 1, 1, 8, 0, 0, 0, null, null, null ) );

		JCheckBox autoRefreshBox = new JCheckBox();
		fieldAutoRefresh = autoRefreshBox;
		autoRefreshBox.setText( "Auto-Refresh" );
		fieldsPanel.add( autoRefreshBox, new GridConstraints( 7, 0, 1, 2, 8, 0, 3, 0, null, null, null ) );

		JLabel colorSetLabel = new JLabel();
		colorSetLabel.setText( "Color Set" );
		fieldsPanel.add( colorSetLabel, new GridConstraints( 4, 0, 1, 1, 8, 0, 0, 0, null, null, null ) );

		GraphColorSetChooser colorSetChooser = new GraphColorSetChooser();
		fieldColorSet = colorSetChooser;
		fieldsPanel.add( colorSetChooser, new GridConstraints( 4, 1, 1, 1, 0, 1, 7, 3, null, null, null ) );

		JTextField zLabelField = new JTextField();
		fieldZLabel = zLabelField;
		fieldsPanel.add( zLabelField, new GridConstraints( 3, 1, 1, 1, 8, 1, 6, 0, null, new Dimension( 150, -1 ), null ) );

		JLabel zLabelLabel = new JLabel();
		zLabelLabel.setText( "Z Label" );
		fieldsPanel.add( zLabelLabel, new GridConstraints( 3, 0, 1, 1, 8, 0, 0, 0, null, null, null ) );

		JMultiButton plotTypeButton = new JMultiButton();
		fieldPlotType = plotTypeButton;
		fieldsPanel.add( plotTypeButton, new GridConstraints( 6, 1, 1, 1, 0, 1, 7, 3, null, null, null ) );

		JLabel typeLabel = new JLabel();
		typeLabel.setText( "Type" );
		fieldsPanel.add( typeLabel, new GridConstraints( 6, 0, 1, 1, 8, 0, 0, 0, null, null, null ) );

		JCheckBox legendBox = new JCheckBox();
		fieldLegend = legendBox;
		legendBox.setText( "Show Legend" );
		fieldsPanel.add( legendBox, new GridConstraints( 5, 0, 1, 2, 8, 0, 3, 0, null, null, null ) );

		// The spacer in row 2 sits below the table and takes the leftover vertical space.
		mainPanel.add( new Spacer(), new GridConstraints( 2, 0, 1, 1, 0, 2, 1, 6, null, null, null ) );

		JComponent seriesTable = this.tableSeries;
		// The table sits in row 1, between the fields and the spacer, and can grow in both
		// directions.
		mainPanel.add( seriesTable, new GridConstraints( 1, 0, 1, 1, 0, 3, 7, 7, null, null, null ) );
		seriesTable.setBorder( BorderFactory.createTitledBorder( null, "Series", 0, 0, null, null ) );

		// Links each label to its field, so assistive tools announce the label with the field.
		titleLabel.setLabelFor( titleField );
		xLabelLabel.setLabelFor( xLabelField );
		yLabelLabel.setLabelFor( yLabelField );
		colorSetLabel.setLabelFor( colorSetChooser );
		zLabelLabel.setLabelFor( zLabelField );
	}

	/**
	 * Returns the panel built by $$$setupUI$$$, which the constructor also installs as the content
	 * pane.
	 */
	public JComponent $$$getRootComponent$$$() {
		return contentPane;
	}

}
