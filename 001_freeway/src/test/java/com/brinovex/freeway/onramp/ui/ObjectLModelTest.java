/*
 * Checks that removeElement removes only the given instance. A separate InstrumentDetails with the
 * same id is not removed and fires no event, while the original is removed with one
 * intervalRemoved event at index 0.
 */
package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import com.brinovex.freeway.api.InstrumentDetails;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/**
 * The list model under the tables and lists: its listeners hear of what it really changed.
 */
public class ObjectLModelTest {
	private final List<String> events = new ArrayList<String>();
	/**
	 * Records each event as its kind and first index, giving strings such as "removed 0".
	 */
	private final ListDataListener listener = new ListDataListener() {
		public void intervalAdded(ListDataEvent e) {
			events.add("added " + e.getIndex0());
		}

		public void intervalRemoved(ListDataEvent e) {
			events.add("removed " + e.getIndex0());
		}

		public void contentsChanged(ListDataEvent e) {
			events.add("changed " + e.getIndex0());
		}
	};

	private static InstrumentDetails instrument(String id) {
		InstrumentDetails instrument = new InstrumentDetails();
		instrument.instrumentId = id;
		return instrument;
	}

	@Test
	public void removingAnotherInstanceOfAKeyedElementReportsOnlyWhatWasRemoved() {
		ObjectLModel<InstrumentDetails> list = new ObjectLModel<InstrumentDetails>();
		InstrumentDetails es = instrument("ES.H5");
		list.addElement(es);
		// The listener is added after the element, so only events from the removals are recorded.
		list.addListDataListener(listener);

		assertFalse(list.removeElement(instrument("ES.H5")));
		assertEquals(1, list.getSize());
		assertEquals("[]", events.toString());
		assertTrue(list.removeElement(es));
		assertEquals("[removed 0]", events.toString());
	}
}
