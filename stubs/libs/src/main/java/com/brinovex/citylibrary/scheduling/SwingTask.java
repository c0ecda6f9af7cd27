// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.scheduling;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Delayed, coalescing execution on the Swing event thread. While a run of a task is pending,
 * further requests for the same task are dropped, so repeated calls act as a throttle.
 */
public final class SwingTask {
	private static final Set<Runnable> PENDING = ConcurrentHashMap.newKeySet();

	private SwingTask() {
	}

	/**
	 * Runs {@code task} on the event thread about {@code delayMs} ms from now, unless a run is
	 * already pending. May be called from any thread.
	 */
	public static void execute(final Runnable task, final int delayMs) {
		if (!PENDING.add(task)) {
			return;
		}
		SwingUtilities.invokeLater(() -> {
			Timer timer = new Timer(Math.max(0, delayMs), e -> {
				// Cleared before running, so a request made during the run schedules another.
				PENDING.remove(task);
				task.run();
			});
			timer.setRepeats(false);
			timer.start();
		});
	}
}
