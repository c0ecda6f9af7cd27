/*
 * Checks that a file selected before rescanCurrentDirectory leads to a
 * SelectedFilesChangedProperty event once the folder has been scanned.
 */
package com.brinovex.freeway.onramp.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MyFileChooserTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void aSelectedFileFirstInTheFolderIsAnnouncedOnceLoaded() throws Exception {
		final File first = temp.newFile("a.txt");
		temp.newFile("b.txt");
		// The event may arrive after the Swing task returns, so the test waits up to 10 seconds on
		// the latch instead of checking at once.
		final CountDownLatch announced = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(() -> {
			MyFileChooser chooser = new MyFileChooser(temp.getRoot());
			chooser.setSelectedFile(first);
			chooser.addPropertyChangeListener("SelectedFilesChangedProperty", e -> announced.countDown());
			chooser.rescanCurrentDirectory();
		});
		assertTrue(announced.await(10, TimeUnit.SECONDS));
	}
}
