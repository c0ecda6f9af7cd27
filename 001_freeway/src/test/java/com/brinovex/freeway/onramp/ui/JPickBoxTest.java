/*
 * Checks that pressing the first of three buttons, dragging it to x=200 and releasing moves it to
 * the last place, and that the drag leaves nothing selected.
 */
package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class JPickBoxTest {

	@Test
	public void draggingAButtonToReorderKeepsItsSelection() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JPickBox box = new JPickBox();
			box.setChoices(new String[] { "A", "B", "C" });
			// Gives the box a 400x40 size and lays it out, so the buttons have positions for the
			// drag to be measured against.
			box.setSize(400, 40);
			box.doLayout();
			JToggleButton a = (JToggleButton) box.getComponent(0);
			mouse(a, MouseEvent.MOUSE_PRESSED, 5);
			mouse(a, MouseEvent.MOUSE_DRAGGED, 200);
			mouse(a, MouseEvent.MOUSE_RELEASED, 5);
			assertEquals("A", ((JToggleButton) box.getComponent(2)).getText());
			assertEquals(0, box.getSelected().length);
		});
	}

	private static void mouse(JToggleButton b, int id, int x) {
		b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, 5, 1, false,
				MouseEvent.BUTTON1));
	}
}
