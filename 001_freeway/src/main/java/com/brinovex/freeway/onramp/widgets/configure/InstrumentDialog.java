/*
 * Lets a dialog cell editor pick an instrument. setValue stores the cell's current value, show
 * opens a chooser over the instrument service's list, and getValue returns either that stored
 * value or the chosen instrument's id.
 */
package com.brinovex.freeway.onramp.widgets.configure;

import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.ui.ChooserDialog;
import com.brinovex.freeway.onramp.ui.DialogCellEditor;

import javax.swing.JComponent;

/**
 * Picks one instrument from the instrument service; the value is its instrument id.
 */
public class InstrumentDialog implements DialogCellEditor.CellEditorDialog {
	private Object value;

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public boolean show(JComponent renderer) {
		// The instrument list is fetched anew on each call to show. The three column names line up
		// with getColumnValue's case 0, case 1 and every other index.
		ChooserDialog<InstrumentDetails> dialog = new ChooserDialog<InstrumentDetails>("Select An Instrument",
				OnRampController.getController().getInstrumentService().getInstruments(),
				new String[] { "Instrument", "Symbol", "Expiration" }) {
			@Override
			public Object getColumnValue(InstrumentDetails object, int columnIndex) {
				switch (columnIndex) {
				case 0:
					return object.instrumentId;
				case 1:
					return object.symbol;
				default:
					return object.displayExpiration;
				}
			}
		};
		InstrumentDetails choice = dialog.choose();
		// A null choice returns false and keeps the value set earlier.
		if (choice == null)
			return false;
		value = choice.instrumentId;
		return true;
	}

	@Override
	public Object getValue() {
		return value;
	}
}
