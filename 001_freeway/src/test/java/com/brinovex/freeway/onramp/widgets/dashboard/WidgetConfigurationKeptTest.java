/*
 * Builds dashboard widgets from an old-style configuration that holds fixed stored bytes, one
 * widget whose class cannot be loaded and one that waits for a connection. Each test checks that
 * beforeSave leaves those bytes unchanged. The fixture comes from WidgetFixture.start, which also
 * starts the dashboard controller.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovex.citylibrary.utilities.ObjectUtils;
import com.brinovex.freeway.onramp.api.helpers.SimplePersistence;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;
import com.brinovex.freeway.onramp.widgets.custom.MissingWidget;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user widget's stored configuration is not lost when the settings are saved while the widget
 * cannot give its own: its jar is gone, or it has not begun yet.
 */
public class WidgetConfigurationKeptTest {

	/**
	 * The stored bytes are a serialized SimplePersistence save of a single text field, and the
	 * tests only compare them byte for byte.
	 */
	private static final byte[] STORED = ObjectUtils.toByteArray(SimplePersistence.save(new JComponent[] { new JTextField("kept") }));

	@BeforeClass
	public static void start() throws Exception {
		WidgetFixture.start();
	}

	private static DashboardWidget restored(final String classname) throws Exception {
		final DashboardWidget[] widget = new DashboardWidget[1];
		RecordingOnRampController.onSwing(new Runnable() {
			public void run() {
				// Each widget's persist id is "kept-" plus its class name, so the widgets of the
				// two tests never share one.
				widget[0] = new DashboardWidget(DashboardWidget.WidgetConfiguration.fromOld("kept-" + classname, classname, STORED));
			}
		});
		return widget[0];
	}

	@Test
	public void widgetWhoseJarIsGoneShowsAsMissingAndKeepsItsConfiguration() throws Exception {
		DashboardWidget widget = restored("gone.GoneWidget");
		assertTrue(widget.getWidget() instanceof MissingWidget);
		assertEquals("unable to create widget gone.GoneWidget", WidgetFixture.shown(widget));
		widget.beforeSave();
		// The configuration after beforeSave must equal STORED exactly, so a missing widget writes
		// nothing of its own over the stored bytes.
		assertArrayEquals(STORED, widget.config().config);
		widget.cleanup();
	}

	@Test
	public void widgetStillWaitingKeepsItsConfiguration() throws Exception {
		DashboardWidget widget = restored(WidgetLicenceTest.WaitingWidget.class.getName());
		// WaitingWidget keeps the default waitUntilDownloadComplete, so with no connection it has
		// not begun when beforeSave is called.
		assertTrue(widget.isWaiting());
		widget.beforeSave();
		assertArrayEquals(STORED, widget.config().config);
		widget.cleanup();
	}
}
