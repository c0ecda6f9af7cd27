/*
 * A text field with a "..." button inside its east edge. Clicking the button or pressing
 * Shift+Space calls doAction, which subclasses override and which does nothing here.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

public class JActionField extends JTextField
{
    /**
     * Placed inside the field by the BorderLayout set below.
     */
    protected JButton actionButton = new JButton("...");

    public JActionField()
    {
        setLayout(new BorderLayout());
        add(actionButton, BorderLayout.EAST);
        // Not focusable, so clicking it leaves focus and the caret in the text.
        actionButton.setFocusable(false);
        // Can never become the root pane's default button.
        actionButton.setDefaultCapable(false);
        actionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doAction();
            }
        });
        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                // Shift+Space is consumed so no space is typed, then the button is clicked.
                if (e.isShiftDown() && e.getKeyChar() == ' ')
                {
                    e.consume();
                    actionButton.doClick();
                }
                super.keyTyped(e);
            }
        });
    }

    protected void doAction()
    {
    }
}
