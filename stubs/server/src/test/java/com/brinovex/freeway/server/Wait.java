package com.brinovex.freeway.server;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

/**
 * Jobs run on their own threads, so tests wait for what they expect.
 */
final class Wait {
	private Wait() {
	}

	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		long until = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > until)
				fail("waited in vain for " + what);
			Thread.sleep(10);
		}
	}
}
