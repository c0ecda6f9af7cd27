/*
 * A multi-select button whose choices are symbol names from the controller's instrument service,
 * either only the active symbols or all of them, as fixed at construction.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.OnRampController;

import java.util.Set;

@SuppressWarnings("serial")
public class SymbolChooser extends JMultiButton
{
	private final boolean activeOnly;
	
	public SymbolChooser(boolean activeOnly)
	{
		this.activeOnly = activeOnly;
		updateSymbols();
	}

	public void updateSymbols()
	{
		Set<String> symbols;
		if(activeOnly)
			symbols = OnRampController.getController().getInstrumentService().getActiveSymbols();
		else
			symbols = OnRampController.getController().getInstrumentService().getAllSymbols();
		
		// The current selection is saved before the choices are replaced and applied again
		// afterwards.
		String []current= getAllSelected();
		super.setChoices(StringUtils.toArray(symbols));
		setSelected(current);	
	}
}
