/*
 * Wraps an ObjectJTable in a scroll pane beside a vertical column of Add, Remove, Up and Down
 * buttons, all working on the shared table model. Add asks the subclass's createNew for objects
 * and appends each one. Remove drops the currently selected objects, and Up and Down hand row
 * moves to the table. The overridable createTable makes the table, and the constructor calls it
 * before any button exists; either button pair can be hidden later.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.ui.images.Images;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class EditTable<T> extends JComponent {

    private final ObjectTModel<T> tmodel;

    private Box buttons = Box.createVerticalBox();
    private final ObjectJTable<T> table;
    private JButton addButton;
    private JButton removeButton;
    private JButton upButton;
    private JButton downButton;

    public EditTable() {
        // The no-argument constructor uses a three-column model in which every cell reads sample.
        this(new SimpleTModel<T>(new String[]{"sample1", "sample2", "sample3"}) {
            public Object getColumnValue(T object, int columnIndex) {
                return "sample";
            }
        });
    }

    public EditTable(ObjectTModel<T> tableModel) {
        this.tmodel = tableModel;
        // createTable runs while the superclass is still being constructed, before a subclass's
        // own field initialisers have run, so an override must not depend on them.
        table = createTable(tmodel);
        addButton = new MyButton("Add", Images.getIcon("table_add.png"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null result means there is nothing to add; otherwise the objects are added in
                // iteration order.
                Collection<T> objects = createNew();
                if (objects != null) {
                    for (T t : objects) {
                        tmodel.addObject(t);
                    }
                }
            }
        });
        buttons.add(addButton);
        removeButton = new MyButton("Remove", Images.getIcon("table_remove.png"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Collection<T> objects = table.getSelectedObjects();
                // A null selection result is treated as nothing selected.
                if (objects != null) {
                    for (T t : objects) {
                        tmodel.removeObject(t);
                    }
                }
            }
        });
        buttons.add(removeButton);
        upButton = new MyButton("Up", Images.getIcon("table_up.png"));
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.moveSelectedUp();
            }
        });
        buttons.add(upButton);
        downButton = new MyButton("Down", Images.getIcon("table_down.png"));
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.moveSelectedDown();
            }
        });
        buttons.add(downButton);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
        table.setMinimumSize(new Dimension(400, 350));
        table.calculatePreferredColumnsWidths();
    }

    /**
     * Exposes the button box so callers can append more buttons below the built-in ones.
     */
    public Container getButtons() {
        return buttons;
    }

    protected ObjectJTable createTable(ObjectTModel tmodel) {
        return new ObjectJTable<T>(tmodel) {
            // Reports the table's full preferred size as its viewport size, so the scroll pane
            // sizes itself to show every row and column instead of using the JTable default
            // viewport.
            public Dimension getPreferredScrollableViewportSize() {
                return getPreferredSize();
            }
        };
    }

    /**
     * Called on each Add click; return the new objects, or null or an empty collection to add
     * nothing.
     */
    protected abstract Collection<T> createNew();

    private class MyButton extends JButton {

        public MyButton(String label, ImageIcon icon) {
            super(label, icon);
            // An unbounded maximum width lets each button stretch to the width of the box while
            // its height stays at its preferred value.
            setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));
        }
    }

    public JTable getJTable() {
        return table;
    }

    public void setAutoSizeColumn(int column) {
        table.setAutoSizeColumn(column);
    }

    public ObjectTModel<T> getTableModel() {
        return tmodel;
    }

    /**
     * Hides the buttons rather than disabling them, so the box lays out without them.
     */
    public void setUpDownEnabled(boolean enabled) {
        upButton.setVisible(enabled);
        downButton.setVisible(enabled);
    }

    public void setAddRemoveEnabled(boolean enabled) {
        addButton.setVisible(enabled);
        removeButton.setVisible(enabled);
    }
}
