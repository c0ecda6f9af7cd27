/*
 * Checks that the setup service collects traders and accounts from pushed order statuses. It also
 * checks that a SetupChanged subscriber is told once when the same order is pushed twice with the
 * same trader and account. The counter is unsubscribed in finally because the client is shared by
 * every test in the run.
 */
package com.brinovex.freeway.onramp.services;

import static com.brinovex.freeway.onramp.services.ServicesFixture.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.clientserver.messages.OrderStatusMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.api.signals.SetupChanged;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

public class SetupServiceTest {

	@BeforeClass
	public static void startServices() {
		ServicesFixture.start();
	}

	@Test
	public void theTradersAndAccountsOfOrdersMakeTheSetup() throws Exception {
		final AtomicInteger changes = new AtomicInteger();
		IOnRampSubscriber counter = new IOnRampSubscriber() {
			public void handleMessage(SetupChanged signal) {
				changes.incrementAndGet();
			}
		};
		client.subscribe(counter);
		try {
			// The BOOKED push brings in both names. The FILLED push repeats them, and the signal
			// count is expected to stay at one.
			push(new OrderStatusMessage(order(9001, "SU.Z25", Order.Status.BOOKED, "setup-trader", "setup-account")));
			push(new OrderStatusMessage(order(9001, "SU.Z25", Order.Status.FILLED, "setup-trader", "setup-account")));

			assertTrue(SetupService.getSingleton().getTraders().contains("setup-trader"));
			assertTrue(SetupService.getSingleton().getTradeAccounts().contains("setup-account"));
			assertEquals(1, changes.get());
		} finally {
			client.unsubscribe(counter);
		}
	}
}
