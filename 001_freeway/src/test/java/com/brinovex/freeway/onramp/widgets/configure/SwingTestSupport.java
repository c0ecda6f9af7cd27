package com.brinovex.freeway.onramp.widgets.configure;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.find;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.onSwing;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.waitFor;

import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * For tests: answers the option panes that the code under test shows, as a user would.
 */
class SwingTestSupport {
	/**
	 * What a user does in an option pane before pressing its button.
	 */
	interface PaneAction {
		void fill(JOptionPane pane);
	}

	/**
	 * Waits for a showing option pane, types the text into its field (unless null) and presses
	 * the button; returns the pane's message.
	 */
	static Object answerOptionPane(final String text, final String button) throws Exception {
		return answerOptionPane(new PaneAction() {
			public void fill(JOptionPane pane) {
				if (text != null)
					find(pane, JTextComponent.class).get(0).setText(text);
			}
		}, button);
	}

	static Object answerOptionPane(final PaneAction action, final String button) throws Exception {
		final JDialog dialog = waitFor(new Callable<JDialog>() {
			public JDialog call() {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && !find((JDialog) w, JOptionPane.class).isEmpty())
						return (JDialog) w;
				return null;
			}
		});
		return onSwing(new Callable<Object>() {
			public Object call() {
				JOptionPane pane = find(dialog, JOptionPane.class).get(0);
				action.fill(pane);
				for (AbstractButton b : find(pane, AbstractButton.class))
					if (button.equals(b.getText())) {
						b.doClick();
						return pane.getMessage();
					}
				throw new AssertionError("no button " + button);
			}
		});
	}
}
