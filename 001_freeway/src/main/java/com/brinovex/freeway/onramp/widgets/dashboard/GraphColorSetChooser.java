/*
 * A read-only text field whose action opens the modal color set dialog, seeded with the current
 * text, and afterwards shows the configuration the dialog returns.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.freeway.onramp.ui.JActionField;

public class GraphColorSetChooser extends JActionField {

	private String config = "default";

	public GraphColorSetChooser() {
		setEditable( false );
	}
	
	@Override
	protected void doAction() {

		GraphColorSetChooserDialog dialog = new GraphColorSetChooserDialog( actionButton );
		
		dialog.setConfiguration( getText() );
		dialog.setVisible( true );
		
		setText( dialog.getConfiguration() );
		
	}

}
