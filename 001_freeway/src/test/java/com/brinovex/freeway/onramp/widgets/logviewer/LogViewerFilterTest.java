/*
 * Checks the Log view's filters against seven log messages published from two servers through the
 * client controller. Before the tests, a saved view configuration is added to the settings. The
 * main frame and the job list are started with a do-nothing job list view, and the log viewer
 * controller is started. The server list, alpha's jobs and the messages are then published, and
 * the setup polls until the model holds all seven and knows the job name and both servers. Each
 * test opens a new LogViewerForm with a configuration and compares the set of row texts it shows.
 * The from helper makes each message carry its chosen server as its machine.
 */
package com.brinovex.freeway.onramp.widgets.logviewer;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.find;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.onSwing;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.waitFor;
import static org.junit.Assert.*;

import com.brinovex.freeway.clientserver.messages.GetJobsResponse;
import com.brinovex.freeway.clientserver.messages.GetServerListResponse;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.container.JobSetup;
import com.brinovex.freeway.container.JobSetupInstance;
import com.brinovex.freeway.container.JobStatus;
import com.brinovex.freeway.messages.LogExceptionMessage;
import com.brinovex.freeway.messages.LogMessage;
import com.brinovex.freeway.messages.OrderLogMessage;
import com.brinovex.freeway.messages.PotentialTradeLogMessage;
import com.brinovex.freeway.messages.TradeLogMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.ui.ObjectJTable;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;
import com.brinovex.freeway.onramp.widgets.joblist.JobListView;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.flexdock.docking.DockingManager;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Log view's filters, on log messages from two servers that reach the log through the
 * program's own path: the controller's subscriber, the model's pending queues and its timer.
 */
public class LogViewerFilterTest {

	/**
	 * The two server names; alpha also owns every job setup.
	 */
	private static final String ALPHA = "alpha";
	private static final String BETA = "beta";

	/** A view saved in the settings before the start, showing the errors and orders of Example.1. */
	private static LogViewerConfiguration saved;

	@BeforeClass
	public static void startWithMessagesFromTwoServers() throws Exception {
		// The OnRampController is created only if no controller is registered, so one made earlier
		// in the same JVM is kept.
		if (ClientController.getController() == null) {
			new OnRampController();
		}
		saved = new LogViewerConfiguration("LogViewer.saved");
		saved.jobId = "Example.1";
		saved.allEvents = false;
		saved.errorEvents = true;
		saved.orderEvents = true;
		// Added before the log viewer controller starts, so its start can restore this view;
		// startRestoresTheSavedViewsAndTheDefaultOne checks that.
		Settings.current().logViewers.add(saved);

		onSwing(new Callable<Void>() {
			public Void call() {
				// The main frame is built only once per JVM, like the controller.
				if (LayoutController.getMainFrame() == null) {
					LayoutController.init();
				}
				// A JobListView whose methods do nothing, so the job list controller starts
				// without a real view.
				JobListController.getSingleton().setJobListView(new JobListView() {
					public void onInitialLoad() {
					}

					public void setLogonStatus(boolean loggedOn) {
					}

					public void setConnectionStatus(boolean serverAvailable) {
					}

					public void start() {
					}
				});
				JobListController.getSingleton().start();
				LogViewerController.getSingleton().start();
				return null;
			}
		});

		final ClientController controller = ClientController.getController();
		// Makes beta a known server; the wait below checks that the job list model has it.
		controller.publish(from(ALPHA, () -> new GetServerListResponse(new String[] { ALPHA, BETA })));
		// Example and Examples share a prefix, so the job-name filter must match whole names:
		// "Example" takes Example.1 and Example.2 but not Examples.1.
		JobSetup example = new JobSetup(ALPHA, "Example", "example.ExampleJob");
		JobSetup examples = new JobSetup(ALPHA, "Examples", "example.ExamplesJob");
		final List<JobSetupInstance> setups = new ArrayList<JobSetupInstance>(Arrays.asList(
				new JobSetupInstance(example, "Example.1"), new JobSetupInstance(example, "Example.2"),
				new JobSetupInstance(examples, "Examples.1")));
		final List<JobStatus> statuses = new ArrayList<JobStatus>(Arrays.asList(new JobStatus(ALPHA, "Example.1"),
				new JobStatus(ALPHA, "Example.2"), new JobStatus(ALPHA, "Examples.1")));
		controller.publish(from(ALPHA, () -> new GetJobsResponse(setups, statuses)));

		// Which filters show each message depends on its job, type and server. Example.1 has the
		// alpha line "quoting ES-Z25 at 100.25" and the beta trade and exception; "server started"
		// belongs to no listed job.
		controller.publish(from(ALPHA, () -> new LogMessage("Freeway", "server started")));
		controller.publish(from(ALPHA, () -> new LogMessage("Example.1", "quoting ES-Z25 at 100.25")));
		controller.publish(from(ALPHA, () -> new OrderLogMessage("Example.2", "order 7 submitted")));
		controller.publish(from(ALPHA, () -> new LogMessage("Examples.1", "another job's line")));
		controller.publish(from(BETA, () -> new TradeLogMessage("Example.1", "filled 2 lots")));
		controller.publish(from(BETA, () -> new LogExceptionMessage("Example.1", "timer failed",
				new IllegalStateException("no market"))));
		controller.publish(from(BETA, () -> new PotentialTradeLogMessage("Example.2", "could buy 3")));

		// Messages reach the model through its queues and timer, not at once. So the check runs on
		// the Swing thread every 50 ms until the model holds 7 lines, knows the job name Example
		// and the job list has beta, and it fails after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!onSwing(new Callable<Boolean>() {
			public Boolean call() {
				LogViewerModel model = LogViewerController.getSingleton().getModel();
				return model.getLogMessages().getSize() == 7 && model.jobs.contains("Example")
						&& JobListController.getSingleton().getModel().servers.contains(BETA);
			}
		})) {
			assertTrue("the log was not filled in time", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@Test
	public void allShowsEveryLine() throws Exception {
		// A new configuration with no filter changed is expected to show all seven lines.
		assertEquals(set("server started", "quoting ES-Z25 at 100.25", "order 7 submitted", "another job's line",
				"filled 2 lots", "timer failed", "could buy 3"), shown(new LogViewerConfiguration("LogViewer.all")));
	}

	@Test
	public void aJobIdShowsThatJobOnEveryServer() throws Exception {
		LogViewerConfiguration config = new LogViewerConfiguration("LogViewer.jobid");
		config.jobId = "Example.1";
		assertEquals(set("quoting ES-Z25 at 100.25", "filled 2 lots", "timer failed"), shown(config));
	}

	@Test
	public void aJobNameShowsItsInstancesOnly() throws Exception {
		LogViewerConfiguration config = new LogViewerConfiguration("LogViewer.jobname");
		config.jobId = "Example";
		assertEquals(set("quoting ES-Z25 at 100.25", "order 7 submitted", "filled 2 lots", "timer failed",
				"could buy 3"), shown(config));
	}

	@Test
	public void aServerShowsItsLinesOnly() throws Exception {
		final LogViewerForm form = open(new LogViewerConfiguration("LogViewer.server"));
		onSwing(new Callable<Void>() {
			public Void call() {
				// The server is not set in the configuration here but picked in the form's combo,
				// which serverCombo finds by its alpha item.
				serverCombo(form.$$$getRootComponent$$$()).setSelectedItem(BETA);
				return null;
			}
		});
		assertEquals(set("filled 2 lots", "timer failed", "could buy 3"), shown(form));
	}

	@Test
	public void searchTextMatchesAnyCase() throws Exception {
		LogViewerConfiguration config = new LogViewerConfiguration("LogViewer.search");
		// The lower-case "es-z25" must still match "ES-Z25".
		config.searchText = "es-z25";
		assertEquals(set("quoting ES-Z25 at 100.25"), shown(config));
	}

	@Test
	public void errorsAreTheExceptions() throws Exception {
		// Errors alone give only the LogExceptionMessage.
		assertEquals(set("timer failed"), shown(categories("LogViewer.errors", true, false, false)));
	}

	@Test
	public void ordersAreOrderEventsAndPotentialTrades() throws Exception {
		// The orders category takes both the OrderLogMessage and the PotentialTradeLogMessage.
		assertEquals(set("order 7 submitted", "could buy 3"), shown(categories("LogViewer.orders", false, true, false)));
	}

	@Test
	public void tradesAreTradeEvents() throws Exception {
		assertEquals(set("filled 2 lots"), shown(categories("LogViewer.trades", false, false, true)));
	}

	@Test
	public void restoredViewKeepsItsSavedFilter() throws Exception {
		// Errors and trades together with search "e": the exception and the trade both contain
		// "e", while "order 7 submitted" also has one but its category is off. The asserts after
		// it check that the form left the configuration's fields as set.
		LogViewerConfiguration config = categories("LogViewer.restored", true, false, true);
		config.searchText = "e";
		Set<String> rows = shown(config);
		assertEquals(set("filled 2 lots", "timer failed"), rows);
		assertFalse(config.allEvents);
		assertTrue(config.errorEvents);
		assertFalse(config.orderEvents);
		assertTrue(config.tradeEvents);
		assertEquals("e", config.searchText);
	}

	@Test
	public void startRestoresTheSavedViewsAndTheDefaultOne() throws Exception {
		// Both the saved view's id and the default id must be registered dockables after the
		// start.
		onSwing(new Callable<Void>() {
			public Void call() {
				assertNotNull(DockingManager.getDockable(saved.persistenceId));
				assertNotNull(DockingManager.getDockable(LogViewerConfiguration.DEFAULT_ID));
				return null;
			}
		});
		assertTrue(Settings.current().logViewers.contains(saved));
		assertEquals("Example.1", saved.jobId);
		assertTrue(saved.errorEvents);
		assertTrue(saved.orderEvents);
		assertFalse(saved.allEvents);
	}

	@Test
	public void shiftDoubleClickOpensTheClickedLineNotTheSelectedOne() throws Exception {
		final LogViewerForm form = open(new LogViewerConfiguration("LogViewer.click"));
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ObjectJTable<?> table = find(form.$$$getRootComponent$$$(), ObjectJTable.class).get(0);
				// A different line is selected first, so the dialog title shows which row the
				// click opened.
				int selected = row(table, "server started");
				table.setRowSelectionInterval(selected, selected);
				Rectangle clicked = table.getCellRect(row(table, "quoting ES-Z25 at 100.25"), 0, true);
				// Click count 2 with shift held, one pixel inside the first cell of the "quoting"
				// row.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						InputEvent.SHIFT_DOWN_MASK, clicked.x + 1, clicked.y + 1, 2, false));
			}
		});
		// waitFor polls for any showing Dialog; the title checked afterwards comes from the
		// clicked line's text.
		Dialog opened = waitFor(new Callable<Dialog>() {
			public Dialog call() {
				for (Window window : Window.getWindows()) {
					if (window instanceof Dialog && window.isShowing()) {
						return (Dialog) window;
					}
				}
				return null;
			}
		});
		// Disposed before the assert, so a failure leaves no dialog open for the tests that
		// follow.
		opened.dispose();
		assertEquals("'ES-Z25'", opened.getTitle());
	}

	/**
	 * allEvents is turned off so the three category flags alone decide what shows.
	 */
	private static LogViewerConfiguration categories(String id, boolean errors, boolean orders, boolean trades) {
		LogViewerConfiguration config = new LogViewerConfiguration(id);
		config.allEvents = false;
		config.errorEvents = errors;
		config.orderEvents = orders;
		config.tradeEvents = trades;
		return config;
	}

	private static Set<String> shown(LogViewerConfiguration config) throws Exception {
		return shown(open(config));
	}

	private static LogViewerForm open(final LogViewerConfiguration config) throws Exception {
		return onSwing(new Callable<LogViewerForm>() {
			public LogViewerForm call() {
				LogViewerForm form = new LogViewerForm(LogViewerController.getSingleton());
				form.start(config);
				return form;
			}
		});
	}

	/**
	 * The texts of the rows the view shows.
	 */
	private static Set<String> shown(final LogViewerForm form) throws Exception {
		return onSwing(new Callable<Set<String>>() {
			public Set<String> call() {
				// The form's first ObjectJTable is taken as its log table.
				ObjectJTable<?> table = find(form.$$$getRootComponent$$$(), ObjectJTable.class).get(0);
				// A TreeSet makes the comparison ignore row order and repeats.
				Set<String> texts = new TreeSet<String>();
				for (int row = 0; row < table.getRowCount(); row++) {
					texts.add(((LogMessage) table.getObjectAtRow(row)).text);
				}
				return texts;
			}
		});
	}

	/**
	 * Returns the first row with exactly this text; an AssertionError fails the test when no row
	 * has it.
	 */
	private static int row(ObjectJTable<?> table, String text) {
		for (int row = 0; row < table.getRowCount(); row++) {
			if (text.equals(((LogMessage) table.getObjectAtRow(row)).text)) {
				return row;
			}
		}
		throw new AssertionError("no line '" + text + "'");
	}

	/**
	 * The server combo is the first JComboBox with an item equal to alpha.
	 */
	private static JComboBox serverCombo(Container root) {
		for (JComboBox combo : find(root, JComboBox.class)) {
			for (int i = 0; i < combo.getItemCount(); i++) {
				if (ALPHA.equals(combo.getItemAt(i))) {
					return combo;
				}
			}
		}
		throw new AssertionError("no server combo");
	}

	private static Set<String> set(String... texts) {
		return new TreeSet<String>(Arrays.asList(texts));
	}

	/**
	 * A message made as the named server makes it: Message.machine comes from the machine name.
	 */
	private static <T extends Message> T from(String server, Supplier<T> make) {
		// freeway.machine is set only while make runs and then put back, or cleared if it was
		// unset, so later messages and tests see the old value even if make throws.
		String old = System.getProperty("freeway.machine");
		System.setProperty("freeway.machine", server);
		try {
			return make.get();
		} finally {
			if (old == null) {
				System.clearProperty("freeway.machine");
			} else {
				System.setProperty("freeway.machine", old);
			}
		}
	}

}
