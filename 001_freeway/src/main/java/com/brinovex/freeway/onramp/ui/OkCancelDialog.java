/*
 * Provides a dialog with OK and Cancel buttons right-aligned along the bottom, plus a left-aligned
 * box that subclasses can fill with extra buttons. getContentPane is overridden to return an inner
 * panel in the center, so subclass content sits above the button bar. The constructor reaches the
 * real pane through super. OK calls onOK only when allowOk agrees, and both default actions
 * dispose the dialog.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class OkCancelDialog extends JDialog {

    private Box buttons = Box.createHorizontalBox();
    protected Box userButtons = Box.createHorizontalBox();
    protected JButton ok = new JButton("OK");
    protected JButton cancel = new JButton("Cancel");
    private Container content = new JPanel();

    protected OkCancelDialog(String title, boolean modal) {
        super(FrameRegistry.getActiveWindow());
        setModal(modal);
        setTitle(title);
        super.getContentPane().setLayout(new BorderLayout());
        JPanel south = new JPanel(new BorderLayout());
        south.add(userButtons, BorderLayout.WEST);
        south.add(buttons, BorderLayout.EAST);
        buttons.add(ok);
        buttons.add(cancel);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (allowOk()) {
                    onOK();
                }
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });
        super.getContentPane().add(south, BorderLayout.SOUTH);
        super.getContentPane().add(content, BorderLayout.CENTER);
    }


    /**
     * Puts c in the center region of the real pane and makes it what getContentPane returns.
     */
    @Override
    public void setContentPane(Container c) {
        content = c;
        super.getContentPane().add(c, BorderLayout.CENTER);
    }

    @Override
    public Container getContentPane() {
        return content;
    }

    /**
     * Hook for validation; returning false leaves the dialog open when OK is pressed.
     */
    protected boolean allowOk() {
        return true;
    }

    protected void onOK() {
        dispose();
    }

    protected void onCancel() {
        dispose();
    }
}
