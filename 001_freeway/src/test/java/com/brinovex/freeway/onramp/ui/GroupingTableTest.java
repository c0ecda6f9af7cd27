/*
 * Drives a GroupingTable over a one-column model holding "a", with groups taken from a map the
 * tests change. It counts group lookups and records click counts through a mouse listener added to
 * the GroupingTable itself. Clicks are handed straight to an inner JTable's listeners. The table's
 * children are its group sections, or a plain table at index 1 when grouping is off.
 */
package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.junit.Test;

/**
 * The Jobs view's table: a double-click on a row reaches the listeners added to the
 * GroupingTable, in the flat and in the grouped mode; the sections follow the model's changes.
 */
public class GroupingTableTest {
	/**
	 * Click counts seen by the listener on the GroupingTable, which the inner tables must pass on.
	 */
	private final List<Integer> clicks = new ArrayList<Integer>();
	/** The group of each element, "No Group" for the others. */
	private final Map<String, String> groups = new HashMap<String, String>();
	/**
	 * Counts calls of getGroupForElement, so a test can tell whether dropped sections still look
	 * up groups.
	 */
	private int groupLookups;
	private final SimpleTModel<String> model = new SimpleTModel<String>(new String[] {"Name"}) {
		@Override
		public Object getColumnValue(String object, int columnIndex) {
			return object;
		}
	};

	/**
	 * JUnit gives each test new fields, so adding "a" here leaves it as the model's only row.
	 */
	private GroupingTable<String> table() {
		model.addObject("a");
		GroupingTable<String> table = new GroupingTable<String>(model) {
			@Override
			protected String getGroupForElement(String element) {
				groupLookups++;
				return groups.containsKey(element) ? groups.get(element) : "No Group";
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
		// Click count 2 at (5,5) with button 1. The event goes to each listener directly, not
		// through the event queue.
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

	private static JTable section(GroupingTable<String> table, int index) {
		return ((GroupingTable<?>.GroupSection) table.getComponent(index)).getTable();
	}

	@Test
	public void wholeTableChangesMoveTheRowsToTheirNewSections() {
		GroupingTable<String> table = table();
		groups.put("a", "Spreads");
		// A whole-table change with "a" now in Spreads is expected to give two sections: the first
		// empty and the second holding "a".
		model.fireTableChanged(new TableModelEvent(model));
		assertEquals(2, table.getComponentCount());
		assertEquals(0, section(table, 0).getRowCount());
		assertEquals(1, section(table, 1).getRowCount());

		groups.put("a", "Arbitrage");
		// A HEADER_ROW event is also expected to regroup the rows, and Arbitrage becomes the first
		// section with "a" in it.
		model.fireTableChanged(new TableModelEvent(model, TableModelEvent.HEADER_ROW));
		assertEquals("Arbitrage", ((GroupingTable<?>.GroupSection) table.getComponent(0)).getGroup());
		assertEquals(1, section(table, 0).getRowCount());
	}

	@Test
	public void sectionsDroppedByTogglingGroupsNoLongerFilter() {
		GroupingTable<String> table = table();
		// Measures the lookups for one update with the sections as first built, then toggles
		// grouping off and on three times. If dropped sections still listened to the model, the
		// second update would cause more lookups than the first.
		groupLookups = 0;
		model.setObjectAt(0, "a");
		int lookups = groupLookups;
		for (int i = 0; i < 3; i++) {
			table.setGroupsEnabled(false);
			table.setGroupsEnabled(true);
		}
		groupLookups = 0;
		model.setObjectAt(0, "a");
		assertEquals(lookups, groupLookups);
	}
}
