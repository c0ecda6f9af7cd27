/*
 * Checks that the order service, fed order status pushes through the shared fixture, tells a
 * listening widget of each push in arrival order, drops a filled order from its active set and
 * still returns that order by id. The widget is removed in finally because the service is a
 * singleton shared by later tests.
 */
package com.brinovex.freeway.onramp.services;

import static com.brinovex.freeway.onramp.services.ServicesFixture.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.clientserver.messages.OrderStatusMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class OrderServiceTest {

	@BeforeClass
	public static void startServices() {
		ServicesFixture.start();
	}

	@Test
	public void aCompletedOrderLeavesTheActiveOnesButStaysKnown() throws Exception {
		OrderService service = OrderService.getSingleton();
		RecordingWidget widget = new RecordingWidget();
		service.addListener(widget);
		try {
			push(new OrderStatusMessage(order(7001, "OR.Z25", Order.Status.BOOKED, "t", "a")),
					new OrderStatusMessage(order(7002, "OR.Z25", Order.Status.BOOKED, "t", "a")),
					new OrderStatusMessage(order(7001, "OR.Z25", Order.Status.FILLED, "t", "a")));

			assertEquals(Arrays.asList("order 7001 BOOKED", "order 7002 BOOKED", "order 7001 FILLED"), widget.calls);
			List<Long> active = new ArrayList<Long>();
			// Orders pushed by other tests can also be active, so only OR.Z25 orders are compared:
			// 7001 was filled and only 7002 remains.
			for (Order o : service.getActive())
				if (o.instrumentId.equals("OR.Z25"))
					active.add(o.orderId);
			assertEquals(Arrays.asList(7002L), active);
			assertEquals(Order.Status.FILLED, service.getOrder(7001).status);
		} finally {
			service.removeListener(widget);
		}
	}
}
