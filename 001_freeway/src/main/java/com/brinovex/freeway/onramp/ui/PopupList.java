/*
 * Shows a borderless modal dialog with a bold title, one full-width button per item and a Cancel
 * button. It returns the text of the item pressed, or null if Cancel is pressed before any item is
 * chosen. The content is built inside choose, and the call blocks until a button disposes the
 * dialog.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class PopupList extends JDialog {

    private final String[] items;
    private final String title;
    private String selected;

    public PopupList(String title, String[] items) {
        this.items = items;
        this.title = title;
        setUndecorated(true);
    }

    public String choose() {
        return choose(FrameRegistry.getActiveWindow());
    }

    public String choose(Component relativeTo) {
        Box box = Box.createVerticalBox();

        JLabel l = new JLabel(title);
        l.setFont(l.getFont().deriveFont(Font.BOLD));
        box.add(l);

        for (int i = 0; i < items.length; i++) {
            final String text = items[i];
            JButton b = new JButton(text);
            // An unbounded maximum width lets the vertical Box stretch each button across the
            // column while keeping its preferred height.
            b.setMaximumSize(new Dimension(Integer.MAX_VALUE,
                    b.getPreferredSize().height));
            b.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Recorded before dispose so choose can return it once the modal wait ends.
                    selected = text;
                    dispose();
                }
            });
            box.add(b);
        }

        JButton cancel = new JButton("Cancel");
        cancel.setMaximumSize(new Dimension(Integer.MAX_VALUE,
                cancel.getPreferredSize().height));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        box.add(cancel);

        box.setBorder(UIManager.getBorder("Window.border"));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(Box.createHorizontalStrut(20), BorderLayout.WEST);
        getContentPane().add(Box.createHorizontalStrut(20), BorderLayout.EAST);
        getContentPane().add(box, BorderLayout.CENTER);
        setModal(true);
        pack();
        setResizable(false);
        setLocationRelativeTo(relativeTo);
        // Because the dialog is modal, setVisible blocks here until a button disposes it, so
        // selected is already set when choose returns.
        setVisible(true);
        return selected;
    }
}
