/*
 * Checks that when a JPickList fed by a list model opens its popup, the checkboxes list the
 * selected choice B before the unselected A. The popup is found among the visible MiniPopupDialog
 * windows and disposed so that it does not outlive the test.
 */
package com.brinovex.freeway.onramp.ui;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.find;
import static org.junit.Assert.*;

import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class JPickListTest {

	@Test
	public void choicesFromAListModelAreOfferedBeforeItChanges() throws Exception {
		// The popup's owner comes from the running client.
		RecordingOnRampController.get();
		final List<String> offered = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			DefaultListModel<String> model = new DefaultListModel<String>();
			model.addElement("A");
			model.addElement("B");
			JPickList list = new JPickList();
			list.setChoices(model);
			list.setSelected(new String[] { "B" });
			list.doAction();
			// The popup is looked for right after doAction, within the same Swing task.
			for (Window w : Window.getWindows())
				if (w instanceof MiniPopupDialog && w.isVisible()) {
					for (JCheckBox b : find(w, JCheckBox.class))
						offered.add(b.getText());
					w.dispose();
				}
		});
		assertEquals(Arrays.asList("B", "A"), offered);
	}
}
