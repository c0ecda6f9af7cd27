package com.brinovex.freeway.server;

import static org.junit.Assert.assertEquals;

import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.OrderRequest;
import com.brinovex.freeway.api.helpers.OCO;
import com.brinovex.freeway.api.helpers.OTO;
import com.brinovex.freeway.api.messages.OrderMessage;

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
		Wait.until("two orders", () -> OcoJob.oco != null && OcoJob.oco.getStatus1() == Order.Status.BOOKED
				&& OcoJob.oco.getStatus2() == Order.Status.BOOKED);
		host.instruments().setArtificialMarket("ES-Z25", 1, 5989, 1, 5990);
		Wait.until("oco complete", () -> OcoJob.oco.isComplete());
		assertEquals(Order.Status.FILLED, OcoJob.oco.getStatus1());
		assertEquals(Order.Status.CANCELLED, OcoJob.oco.getStatus2());
	}

	@Test
	public void otoFillSubmitsTheChild() throws Exception {
		host.startJob("OtoJob.1");
		Wait.until("parent order", () -> OtoJob.oto != null && OtoJob.oto.getStatus1() == Order.Status.BOOKED);
		host.instruments().setArtificialMarket("ES-Z25", 1, 5989, 1, 5990);
		Wait.until("child order", () -> OtoJob.oto.getStatus2() == Order.Status.BOOKED);
		assertEquals(Order.Status.FILLED, OtoJob.oto.getStatus1());
		host.instruments().setArtificialMarket("ES-Z25", 1, 6010, 1, 6011);
		Wait.until("oto complete", () -> OtoJob.oto.isComplete());
		assertEquals(Order.Status.FILLED, OtoJob.oto.getStatus2());
	}
}
