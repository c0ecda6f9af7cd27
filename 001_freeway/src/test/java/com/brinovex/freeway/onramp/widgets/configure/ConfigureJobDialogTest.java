/*
 * Opens ConfigureJobDialog through ConfigureJobController for job Demo.1 of type Demo, which is
 * registered with the job list before each test. The tests play the server by publishing
 * GetVariablesResponse and JobStatusChange messages through RecordingOnRampController. That
 * controller keeps what the client sends in its sent list, and takeSent drains the list so each
 * check sees only the messages since the last call. Dialog parts are found by type and text:
 * tables by the title on their scroll pane's border, buttons by their label. Every window is
 * disposed after each test.
 */
package com.brinovex.freeway.onramp.widgets.configure;

import static com.brinovex.freeway.onramp.widgets.configure.SwingTestSupport.answerOptionPane;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.find;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.onSwing;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.clientserver.messages.GetJobsRequest;
import com.brinovex.freeway.clientserver.messages.GetVariablesRequest;
import com.brinovex.freeway.clientserver.messages.GetVariablesResponse;
import com.brinovex.freeway.clientserver.messages.JobStatusChange;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.clientserver.messages.SetVariablesRequest;
import com.brinovex.freeway.clientserver.messages.StartJobRequest;
import com.brinovex.freeway.clientserver.messages.StopJobRequest;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobStatus;
import com.brinovex.freeway.container.Variable;
import com.brinovex.freeway.container.VariableSet;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.joblist.JobListModelAccess;
import com.brinovex.messaging.MachineName;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The configure dialog as the program drives it: the controller asks for the variables, the
 * server's GetVariablesResponse (delivered to the controller's subscriber) fills the dialog, and
 * Apply sends what the user changed.
 */
public class ConfigureJobDialogTest {
	// Replies name their server by this process's machine, so the tests' server is that name.
	private static final String SERVER = MachineName.getMachineName();

	/**
	 * Shared controller: tests publish server messages through it and read what the client sent
	 * from it.
	 */
	private RecordingOnRampController client;

	@Before
	public void setUp() throws Exception {
		client = RecordingOnRampController.get();
		onSwing(new Runnable() {
			public void run() {
				// Demo declares the three system variables first and then five of its own, in the
				// order the dialog's two tables list them.
				JobSetup demo = new JobSetup(SERVER, "Demo", "example.Demo");
				demo.addVariable(JobSetup.DESCRIPTION, "", "string", "description");
				demo.addVariable(JobSetup.AUTOSTART, "false", "boolean", "start with the server");
				demo.addVariable(JobSetup.GROUP, "", "group", "heading in the job list");
				demo.addVariable("every", "5", "int", "log every n-th tick");
				demo.addVariable("greeting", "hello", "string", "what the job says");
				demo.addVariable("verbose", "false", "boolean", "log more");
				demo.addVariable("side", "b", "choice:b=Buy;s=Sell", "which side");
				demo.addVariable("tuning", "0.5", "double", "an advanced knob");
				// The type and the job are set in the job list on the Swing thread.
				JobListModelAccess.setJobTypes(demo);
				JobStatus status = new JobStatus(SERVER, "Demo.1");
				status.system = IJob.SystemStatus.STOPPED;
				JobListModelAccess.setJob(demo, "Demo.1", status);
			}
		});
		// Drops whatever the setup made the client send.
		takeSent();
	}

	@After
	public void tearDown() throws Exception {
		onSwing(new Runnable() {
			public void run() {
				// Also closes any dialog or message pane that a failed test left open.
				for (Window w : Window.getWindows())
					w.dispose();
			}
		});
	}

	@Test
	public void serverValuesFillTheDialogAndApplySendsTheChangedOnes() throws Exception {
		ConfigureJobController controller = new ConfigureJobController(SERVER, "Demo.1", false);
		controller.start();
		List<Message> sent = takeSent();
		assertEquals(1, sent.size());
		// start sends exactly one request, and it names the server and the job.
		GetVariablesRequest request = (GetVariablesRequest) sent.get(0);
		assertEquals(SERVER, request.server);
		assertEquals("Demo.1", request.jobId);

		// Another job's reply is not this dialog's.
		client.publish(new GetVariablesResponse("Demo.2", values("every", "99")));
		// Demo.1's values, such as every = 7, replace the declared defaults such as 5;
		// serverValues also carries "unknown", which Demo does not declare.
		client.publish(new GetVariablesResponse("Demo.1", serverValues()));
		final ConfigureJobDialog dialog = waitForDialog();

		// "7" rather than "99" shows that Demo.2's reply was ignored.
		assertEquals("7", value(controller, "every"));
		assertEquals("hi", value(controller, "greeting"));
		assertEquals("s", value(controller, "side"));
		assertEquals("Demo 1", value(controller, JobSetup.DESCRIPTION));
		// Only the variables the job type declares are shown.
		assertNull(value(controller, "unknown"));
		assertEquals("[description, autostart, group]", rows(dialog, "System Defined").toString());
		assertEquals("[every, greeting, verbose, side, tuning]", rows(dialog, "Job Defined").toString());
		assertEquals("Job status is STOPPED", status(dialog));

		final ConfigureJTable jobTable = table(dialog, "Job Defined");
		onSwing(new Runnable() {
			public void run() {
				edit(jobTable, "every", "12");
				edit(jobTable, "greeting", "bye");
				// The checkbox and combo editors are driven directly and not through edit, which
				// casts to a text editor.
				jobTable.editCellAt(row(jobTable, "verbose"), 2);
				((JCheckBox) jobTable.getEditorComponent()).setSelected(true);
				jobTable.getCellEditor().stopCellEditing();
				jobTable.editCellAt(row(jobTable, "side"), 2);
				// Choosing an item ends the edit.
				((JComboBox<?>) jobTable.getEditorComponent()).setSelectedItem("Buy");
				button(dialog, "Apply").doClick();
			}
		});
		sent = takeSent();
		// Apply sends the changes and then a GetJobsRequest.
		assertEquals(2, sent.size());
		SetVariablesRequest set = (SetVariablesRequest) sent.get(0);
		assertEquals(SERVER, set.server);
		assertEquals("Demo.1", set.jobId);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("every", "12");
		expected.put("greeting", "bye");
		expected.put("verbose", "true");
		expected.put("side", "b");
		// Only the four edited values are sent; tuning, still 0.7, and the system variables are
		// left out.
		assertEquals(expected, set.values);
		assertTrue(sent.get(1) instanceof GetJobsRequest);

		// What was applied is no longer a change.
		onSwing(new Runnable() {
			public void run() {
				button(dialog, "OK").doClick();
			}
		});
		sent = takeSent();
		// OK sends a request too, now with no values because the applied ones became the new
		// baseline; the dialog is then disposed and the controller stopped.
		assertEquals(new HashMap<String, String>(), ((SetVariablesRequest) sent.get(0)).values);
		assertFalse(onSwing(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.isDisplayable();
			}
		}));
		assertTrue(controller.isStopped());
	}

	@Test
	public void simpleModeHidesAdvancedAndNonSimpleVariables() throws Exception {
		ConfigureJobController controller = new ConfigureJobController(SERVER, "Demo.1", false);
		controller.start();
		client.publish(new GetVariablesResponse("Demo.1", serverValues()));
		final ConfigureJobDialog dialog = waitForDialog();
		onSwing(new Runnable() {
			public void run() {
				button(dialog, "Simple Mode").doClick();
			}
		});
		assertTrue(controller.isSimpleMode());
		// Simple mode drops group from the system table and the advanced tuning from the job
		// table.
		assertEquals("[description, autostart]", rows(dialog, "System Defined").toString());
		assertEquals("[every, greeting, verbose, side]", rows(dialog, "Job Defined").toString());
	}

	@Test
	public void startStopAndTheStatusOfTheJob() throws Exception {
		ConfigureJobController controller = new ConfigureJobController(SERVER, "Demo.1", false);
		controller.start();
		client.publish(new GetVariablesResponse("Demo.1", serverValues()));
		final ConfigureJobDialog dialog = waitForDialog();
		// Drops the GetVariablesRequest, so the next drain starts with the Start and Stop
		// requests.
		takeSent();
		onSwing(new Runnable() {
			public void run() {
				button(dialog, "Start").doClick();
				button(dialog, "Stop").doClick();
			}
		});
		List<Message> sent = takeSent();
		// Each request names the server and the job, with Start sent first.
		assertEquals(SERVER + " Demo.1", ((StartJobRequest) sent.get(0)).server + " " + ((StartJobRequest) sent.get(0)).jobId);
		assertEquals(SERVER + " Demo.1", ((StopJobRequest) sent.get(1)).server + " " + ((StopJobRequest) sent.get(1)).jobId);

		// A started job that takes its variables at start cannot be applied to.
		final JobStatus started = new JobStatus(SERVER, "Demo.1");
		started.system = IJob.SystemStatus.STARTED;
		onSwing(new Runnable() {
			public void run() {
				// The job list now has Demo.1 as started, under a Demo setup with no variables,
				// before the status change is published.
				JobListModelAccess.setJob(new JobSetup(SERVER, "Demo", "example.Demo"), "Demo.1", started);
			}
		});
		client.publish(new JobStatusChange(started));
		// Apply becomes disabled once the started status reaches the dialog.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return button(dialog, "Apply").isEnabled() ? null : true;
			}
		});
		assertEquals("Job status is STARTED", status(dialog));
	}

	@Test
	public void aJobOfNoKnownTypeGetsNoDialog() throws Exception {
		ConfigureJobController controller = new ConfigureJobController(SERVER, "Lost.1", false);
		controller.start();
		client.publish(new GetVariablesResponse("Lost.1", values("x", "1")));
		Object message = answerOptionPane((String) null, "OK");
		// No type is registered for Lost.1, so the reply brings up a message pane instead of the
		// dialog, and it is answered with OK.
		assertTrue(message.toString().contains("'Lost.1' was not loaded properly"));
		// Let the reply's handling finish.
		onSwing(new Runnable() {
			public void run() {
			}
		});
		assertNull(onSwing(new Callable<ConfigureJobDialog>() {
			public ConfigureJobDialog call() {
				return showingDialog();
			}
		}));
		// No dialog is showing, and the controller has stopped.
		assertTrue(controller.isStopped());
	}

	/**
	 * What was sent to the servers since the last call, in order.
	 */
	private List<Message> takeSent() {
		// The list is copied before the clear, so the returned list keeps its messages.
		List<Message> sent = new ArrayList<Message>(client.sent);
		client.sent.clear();
		return sent;
	}

	private static VariableSet serverValues() {
		// Builds the reply with plain values, then copies each into a Variable with its declared
		// type; only tuning is flagged advanced, which simple mode hides.
		VariableSet set = values("every", "7", "greeting", "hi", "verbose", "false", "side", "s", "tuning", "0.7",
				JobSetup.DESCRIPTION, "Demo 1", JobSetup.AUTOSTART, "false", JobSetup.GROUP, "", "unknown", "u");
		List<Variable> vars = new ArrayList<Variable>();
		for (Variable v : set) {
			Variable copy = new Variable(v.name, v.value, type(v.name), "");
			copy.advanced = "tuning".equals(v.name);
			vars.add(copy);
		}
		return new VariableSet(vars);
	}

	/**
	 * Mirrors Demo's declarations; description, greeting and unknown fall through to "string".
	 */
	private static String type(String name) {
		if ("every".equals(name))
			return "int";
		if ("verbose".equals(name) || JobSetup.AUTOSTART.equals(name))
			return "boolean";
		if ("side".equals(name))
			return "choice:b=Buy;s=Sell";
		if ("tuning".equals(name))
			return "double";
		if (JobSetup.GROUP.equals(name))
			return "group";
		return "string";
	}

	private static VariableSet values(String... nameValues) {
		VariableSet set = new VariableSet();
		// Reads name, value pairs; an odd count makes nameValues[i + 1] run past the end.
		for (int i = 0; i < nameValues.length; i += 2)
			set.set(nameValues[i], nameValues[i + 1]);
		return set;
	}

	private static String value(ConfigureJobController controller, String name) {
		// Reads the controller's model rather than the dialog; gives null when the name is absent,
		// which is how "unknown" is shown to be dropped.
		for (Variable v : controller.model.vars)
			if (v.name.equals(name))
				return v.value;
		return null;
	}

	private static ConfigureJobDialog showingDialog() {
		// Gives the first ConfigureJobDialog that is showing, or null when none is.
		for (Window w : Window.getWindows())
			if (w instanceof ConfigureJobDialog && w.isShowing())
				return (ConfigureJobDialog) w;
		return null;
	}

	private static ConfigureJobDialog waitForDialog() throws Exception {
		return waitFor(new Callable<ConfigureJobDialog>() {
			public ConfigureJobDialog call() {
				return showingDialog();
			}
		});
	}

	private static ConfigureJTable table(ConfigureJobDialog dialog, String title) {
		for (ConfigureJTable t : find(dialog, ConfigureJTable.class)) {
			// Tables are told apart by the TitledBorder on the JScrollPane around them, "System
			// Defined" or "Job Defined".
			JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, t);
			if (title.equals(((TitledBorder) scroll.getBorder()).getTitle()))
				return t;
		}
		throw new AssertionError("no table " + title);
	}

	private static List<String> rows(final ConfigureJobDialog dialog, final String title) throws Exception {
		return onSwing(new Callable<List<String>>() {
			public List<String> call() {
				ConfigureJTable t = table(dialog, title);
				List<String> names = new ArrayList<String>();
				for (int i = 0; i < t.getRowCount(); i++)
					names.add(t.getObjectAtRow(i).name);
				return names;
			}
		});
	}

	private static int row(ConfigureJTable table, String name) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (table.getObjectAtRow(i).name.equals(name))
				return i;
		throw new AssertionError("no row " + name);
	}

	/**
	 * Edits a text-edited value as a user does: start editing, type, leave the cell.
	 */
	private static void edit(ConfigureJTable table, String name, String text) {
		assertTrue(table.editCellAt(row(table, name), 2));
		((JTextComponent) table.getEditorComponent()).setText(text);
		// Asserts that the editor accepted the text.
		assertTrue(table.getCellEditor().stopCellEditing());
	}

	private static AbstractButton button(ConfigureJobDialog dialog, String text) {
		// Any AbstractButton matches on its exact text, checkboxes included, and the first match
		// wins.
		for (AbstractButton b : find(dialog, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	private static String status(final ConfigureJobDialog dialog) throws Exception {
		return onSwing(new Callable<String>() {
			public String call() {
				// The status label is the first whose text starts with "Job status"; null when
				// there is none.
				for (JLabel l : find(dialog, JLabel.class))
					if (l.getText() != null && l.getText().startsWith("Job status"))
						return l.getText();
				return null;
			}
		});
	}
}
