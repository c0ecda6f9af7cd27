package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.Test;

/**
 * A double-click on a row of the Jobs view's table reaches the listeners added to the
 * GroupingTable, in the flat and in the grouped mode.
 */
public class GroupingTableTest {
	private final List<Integer> clicks = new ArrayList<Integer>();

	private GroupingTable<String> table() {
		SimpleTModel<String> model = new SimpleTModel<String>(new String[] {"Name"}) {
			@Override
			public Object getColumnValue(String object, int columnIndex) {
				return object;
			}
		};
		model.addObject("a");
		GroupingTable<String> table = new GroupingTable<String>(model) {
			@Override
			protected String getGroupForElement(String element) {
				return "No Group";
			}
		};
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				clicks.add(e.getClickCount());
			}
		});
		return table;
	}

	private static void doubleClick(JTable inner) {
		MouseEvent e = new MouseEvent(inner, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1);
		for (MouseListener l : inner.getMouseListeners())
			l.mouseClicked(e);
	}

	@Test
	public void doubleClickInTheFlatTableReachesTheListeners() {
		GroupingTable<String> table = table();
		table.setGroupsEnabled(false);
		doubleClick((JTable) table.getComponent(1));
		assertEquals("[2]", clicks.toString());
	}

	@Test
	public void doubleClickInASectionReachesTheListeners() {
		GroupingTable<String> table = table();
		doubleClick(((GroupingTable<?>.GroupSection) table.getComponent(0)).getTable());
		assertEquals("[2]", clicks.toString());
	}
}
