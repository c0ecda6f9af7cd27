/*
 * Offers a whole-number spinner from 1 to 10000, starting at 1 with step 1, with its text shown
 * 1.5 times larger; getQuantity reads the Integer value.
 */
package com.brinovex.freeway.onramp.ui;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class QuantitySpinner extends JSpinner {

    public QuantitySpinner() {
        super(new SpinnerNumberModel(1, 1, 10000, 1));
        NumberEditor editor = new NumberEditor(this);
        JTextField tf = editor.getTextField();
        tf.setFont(tf.getFont().deriveFont((float) (tf.getFont().getSize() * 1.5)));
        setEditor(editor);
    }


    public int getQuantity() {
        return (Integer) this.getValue();
    }
}
