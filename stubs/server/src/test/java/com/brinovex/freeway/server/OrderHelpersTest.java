package com.brinovex.freeway.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.OrderRequest;
import com.brinovex.freeway.api.helpers.OCO;
import com.brinovex.freeway.api.helpers.OTO;
import com.brinovex.freeway.api.messages.OrderMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OrderHelpersTest {
	private JobHost host;

	public static class OcoJob extends AbstractJob {
		static volatile OCO oco;

		@Override
		public void install(IJobSetup setup) {
		}

		@Override
		public void begin(IContainer container) {
			super.begin(container);
			oco = new OCO(container, OrderRequest.buy("ES-Z25", 1, 5990), OrderRequest.sell("ES-Z25", 1, 6010));
		}

		@Override
		public void onOrder(OrderMessage m) {
			oco.onOrder(m);
		}
	}

	public static class OtoJob extends AbstractJob {
		static volatile OTO oto;

		@Override
		public void install(IJobSetup setup) {
		}

		@Override
		public void begin(IContainer container) {
			super.begin(container);
			oto = new OTO(container, OrderRequest.buy("ES-Z25", 1, 5990), OrderRequest.sell("ES-Z25", 1, 6010));
		}

		@Override
		public void onOrder(OrderMessage m) {
			oto.onOrder(m);
		}
	}

	@Before
	public void start() throws Exception {
		host = new JobHost("test", 100);
		host.addType("OcoJob", OcoJob.class);
		host.addType("OtoJob", OtoJob.class);
		host.addInstance("OcoJob.1");
		host.addInstance("OtoJob.1");
		OcoJob.oco = null;
		OtoJob.oto = null;
	}

	@After
	public void stop() {
		host.shutdown();
	}

	@Test
	public void ocoFillCancelsTheOther() throws Exception {
		host.startJob("OcoJob.1");
		Wait.until("two orders", () -> host.orders().openOrders("OcoJob.1").size() == 2);
		host.orders().fill(host.orders().openOrders("OcoJob.1").get(0));
		Wait.until("oco complete", () -> OcoJob.oco.isComplete());
		assertEquals(Order.Status.FILLED, OcoJob.oco.getStatus1());
		assertEquals(Order.Status.CANCELLED, OcoJob.oco.getStatus2());
		assertEquals(List.of(), host.orders().openOrders("OcoJob.1"));
	}

	@Test
	public void otoFillSubmitsTheChild() throws Exception {
		host.startJob("OtoJob.1");
		Wait.until("parent order", () -> host.orders().openOrders("OtoJob.1").size() == 1);
		long parent = host.orders().openOrders("OtoJob.1").get(0);
		host.orders().fill(parent);
		Wait.until("child order", () -> host.orders().openOrders("OtoJob.1").size() == 1
				&& host.orders().openOrders("OtoJob.1").get(0) != parent);
		long child = host.orders().openOrders("OtoJob.1").get(0);
		assertNotEquals(parent, child);
		host.orders().fill(child);
		Wait.until("oto complete", () -> OtoJob.oto.isComplete());
		assertEquals(Order.Status.FILLED, OtoJob.oto.getStatus1());
		assertEquals(Order.Status.FILLED, OtoJob.oto.getStatus2());
	}
}
