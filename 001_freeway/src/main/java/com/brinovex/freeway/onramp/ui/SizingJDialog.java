/*
 * A JDialog whose pack keeps the packed size within the dialog's maximum and minimum sizes.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

public class SizingJDialog extends JDialog
{

	public SizingJDialog(Frame parent)
	{
		super(parent);
	}

	public SizingJDialog(Dialog parent)
	{
		super(parent);
	}

	public SizingJDialog(Window parent)
	{
		super(parent);
	}

	public SizingJDialog()
	{
		super();
	}

	@Override
    public void pack()
    {
	    super.pack();
	    Dimension size = getSize();
	    // The maximum is applied before the minimum, so the minimum wins when the two conflict;
	    // for example, a packed width of 900 with a maximum of 800 and a minimum of 850 ends at
	    // 850.
	    if(size.width > getMaximumSize().width)
	    	size.width = getMaximumSize().width;
	    if(size.height >  getMaximumSize().height)
	    	size.height =  getMaximumSize().height;
	    if(size.width < getMinimumSize().width)
	    	size.width = getMinimumSize().width;
	    if(size.height <  getMinimumSize().height)
	    	size.height =  getMinimumSize().height;
	    setSize(size);
    }
}
