package com.brinovex.freeway.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJob;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.api.messages.UserSignal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

public class AbstractJobTest {
	private JobHost host;

	public static class Counter extends AbstractJob {
		static volatile Counter last;
		int count;
		double rate;
		String[] names;
		final List<String> seen = new CopyOnWriteArrayList<String>();

		@Override
		public void install(IJobSetup setup) {
			setup.addVariable("count", "3", "int", "how many");
			setup.addVariable("rate", "1.5", "double", "how fast");
			setup.addVariable("names", "a, b", "string", "who");
		}

		@Override
		public void begin(IContainer container) {
			super.begin(container);
			last = this;
		}

		public void onSignal(UserSignal s) {
			seen.add(s.clazz + " n=" + s.getIntParam("n") + " from " + s.sender);
		}

		@Override
		public void onSignal(Signal s) {
			seen.add(s.clazz);
		}
	}

	@After
	public void stop() {
		host.shutdown();
	}

	@Test
	public void variablesFillFieldsAndHandlersSubscribe() throws Exception {
		host = new JobHost("test", 100);
		host.addType("Counter", Counter.class);
		host.addInstance("Counter.1");
		Counter.last = null;
		host.startJob("Counter.1", Map.of("count", "7"));
		Wait.until("begin", () -> Counter.last != null);
		Counter job = Counter.last;
		assertEquals(7, job.count);
		assertEquals(1.5, job.rate, 0);
		assertArrayEquals(new String[] {"a", "b"}, job.names);

		// not subscribed to market data: AbstractJob's onMarketBidAsk would throw
		host.instruments().setArtificialMarket("ES-Z25", 1, 6000, 2, 6000.25);
		UserSignal user = new UserSignal("go;n=2");
		user.sender = "alice";
		host.signal(user);
		host.signal(new Signal("other"));
		Wait.until("signals", () -> job.seen.size() == 2);
		assertEquals(List.of("go n=2 from alice", "other"), job.seen);
		assertEquals(IJob.UserStatus.OK, host.getJob("Counter.1").getStatus().user);
	}
}
