/*
 * A text field whose "..." button opens an instrument dialog; when the dialog's show returns true,
 * the chosen value's string is written into the field.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.widgets.configure.InstrumentDialog;

public class InstrumentChooser extends JActionField
{
    protected void doAction()
    {
        InstrumentDialog dialog = new InstrumentDialog();
        if (dialog.show(actionButton))
        {
            setText(dialog.getValue().toString());
        }
    }       

    @Override
    public void setEditable(boolean editable)
    {
        // The button follows the field's editable state, so a read-only field cannot open the
        // dialog.
        if (actionButton != null)
        {
            actionButton.setEnabled(editable);
        }
        super.setEditable(editable);
    }        
}
