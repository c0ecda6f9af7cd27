/*
 * Shows the given items in a modal popup list and returns the one the user picks. A double click
 * on a row or the Apply button runs doApply, which stores the selected value before the dialog is
 * disposed; closing any other way leaves it null.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

public class MiniChooser<T> extends MiniPopupDialog
{
	private T chosen = null;
	private final JList<T> list = new JList<T>();

	public MiniChooser(Component invoker, final Collection<T> items)
	{
		this(invoker, items, new DefaultListCellRenderer());
	}

	public MiniChooser(Component invoker, final Collection<T> items, ListCellRenderer renderer)
	{
		super(SwingUtilities.getWindowAncestor(invoker));
		list.setCellRenderer(renderer);
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only a double click on an actual row applies; a single click just selects it.
				if (e.getClickCount() == 2)
				{
					T entry = list.getSelectedValue();
					if (entry != null)
					{
						doApply();
					}
				}
			}
		});
		DefaultListModel<T> model = new DefaultListModel<T>();
		for (T o : items)
		{
			model.addElement(o);
		}
		list.setModel(model);
		setContentPane(new JScrollPane(list));
		setModal(true);
		setLocationRelativeTo(invoker);
	}

	@Override
	protected void doApply()
	{
		chosen = list.getSelectedValue();
		super.doApply();
	}

	public T choose()
	{
		pack();
		// This call blocks because the dialog is modal, so chosen has been set or left null by the
		// time it returns.
		setVisible(true);
		return chosen;
	}
}
