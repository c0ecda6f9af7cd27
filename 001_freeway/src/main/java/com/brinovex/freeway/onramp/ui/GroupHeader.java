/*
 * Header bar for one section of a GroupingTable: an open/close toggle and the group's label on the
 * left, select-all and clear-selection buttons on the right. The toggle flips the open state,
 * which is published as an open property change. The select buttons act on the section's table
 * while raising the grouping table's groupSelectChanging flag.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.ui.images.Images;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

class GroupHeader extends JPanel
{
    private JButton openclose = new OpenCloseButton();
    private final GroupingTable.GroupSection section;
    /**
     * Starts true, so the constructor's setOpen(true) changes nothing and fires no event.
     */
    private boolean open = true;

    GroupHeader(GroupingTable.GroupSection section)
    {
        this.section = section;
        setLayout(new BorderLayout());
        Box westBox = Box.createHorizontalBox();
        westBox.add(this.openclose);
        westBox.add(Box.createHorizontalStrut(5));
        JLabel label = new JLabel(section.getGroup());
        westBox.add(label);
        add(westBox, BorderLayout.WEST);

        Box eastBox = Box.createHorizontalBox();
        eastBox.add(new SelectButton(true));
        eastBox.add(new SelectButton(false));
        add(eastBox, BorderLayout.EAST);

        setBorder(UIManager.getBorder("Table.cellNoFocusBorder"));
        setOpen(true);
    }

    private void setGroupSelected(boolean select)
    {
        // flag the grouping table while the group's selection is being changed
        this.section.getGroupingTable().groupSelectChanging = true;
        // The flag is true only for the duration of these calls, so selection events they raise
        // synchronously see it set.
        if (select)
            this.section.getTable().selectAll();
        else
            this.section.getTable().clearSelection();
        this.section.getGroupingTable().groupSelectChanging = false;
    }

    public boolean isOpen()
    {
        return this.open;
    }

    public void setOpen(boolean open)
    {
        // Only a real change updates the toggle and fires the event, so repeated calls with the
        // same value are quiet.
        if (this.open != open)
        {
            this.open = open;
            this.openclose.setSelected(open);
            firePropertyChange("open", !open, open);
        }
    }

    @Override
    public boolean isValidateRoot()
    {
        // As a validate root, revalidate calls from inside the header stop here instead of laying
        // out the containing table again.
        return true;
    }

    class OpenCloseButton extends JButton
    {
        OpenCloseButton()
        {
            setBorderPainted(false);
            setContentAreaFilled(false);
            setSelected(true);

            setSelectedIcon(UIManager.getIcon("Tree.expandedIcon"));
            setIcon(UIManager.getIcon("Tree.collapsedIcon"));
            setRolloverEnabled(false);
            addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // A plain JButton does not toggle its selected state on click, so isSelected
                    // still shows the current state and its negation flips it; setOpen then
                    // updates the selection and with it the expanded or collapsed icon.
                    setOpen(!isSelected());
                }
            });
        }
    }

    class SelectButton extends JButton
    {
        SelectButton(final boolean select)
        {
            // true builds the select-all button, false the clear-selection one.
            super(Images.getIcon(select ? "select_all.png" : "deselect_all.png"));
            setBorderPainted(false);
            setContentAreaFilled(false);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setVerticalTextPosition(SwingConstants.BOTTOM);
            setToolTipText(select ? "Select All" : "Un-Select All");
            addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    setGroupSelected(select);
                }
            });
        }

    }
}
