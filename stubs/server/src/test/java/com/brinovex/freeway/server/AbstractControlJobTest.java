package com.brinovex.freeway.server;

import static org.junit.Assert.assertEquals;

import com.brinovex.freeway.api.AbstractControlJob;
import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.messages.ControlSignal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

public class AbstractControlJobTest {
	private JobHost host;

	/**
	 * Asks for a worker (start) or gives it back; its public field becomes the worker's variable.
	 */
	public static class Request extends ControlSignal {
		public final String size;
		final boolean start;

		Request(long id, boolean start, String size) {
			super(id);
			this.start = start;
			this.size = size;
			sender = "john.doe";
		}
	}

	public static class Pool extends AbstractControlJob {
		static final List<String> events = new CopyOnWriteArrayList<String>();
		static volatile boolean ready;

		public Pool() {
			super("Worker");
		}

		@Override
		public void install(IJobSetup setup) {
		}

		@Override
		public void begin(IContainer container) {
			super.begin(container);
			ready = true;
		}

		public void onSignal(Request r) {
			if (r.start)
				startJob(r);
			else
				stopJob(r);
		}

		@Override
		protected void noAvailableInstances(ControlSignal request) {
			events.add("none for " + request.getRequest());
		}

		@Override
		protected void workerStopped(String jobId, String user, long identifier, String reason) {
			events.add(jobId + " back from " + user + "." + identifier);
		}
	}

	public static class Worker extends AbstractJob {
		@Override
		public void install(IJobSetup setup) {
			setup.addVariable("size", "small", "string", "how big");
		}
	}

	@After
	public void stop() {
		host.shutdown();
	}

	private void startPool(String... workers) throws Exception {
		host = new JobHost("test", 100);
		host.addType("Pool", Pool.class);
		host.addType("Worker", Worker.class);
		for (String worker : workers)
			host.addInstance(worker);
		host.addInstance("Pool.1");
		Pool.events.clear();
		Pool.ready = false;
		host.startJob("Pool.1");
		Wait.until("begin", () -> Pool.ready);
	}

	@Test
	public void handsOutAndTakesBackWorkers() throws Exception {
		startPool("Worker.1", "Worker.2");

		host.signal(new Request(1, true, "big"));
		host.signal(new Request(2, true, "huge"));
		host.signal(new Request(3, true, "any"));
		Wait.until("workers", () -> host.isJobRunning("Worker.1") && host.isJobRunning("Worker.2") && Pool.events.size() == 1);
		assertEquals("big", host.getJob("Worker.1").getVariable("size"));
		assertEquals("huge", host.getJob("Worker.2").getVariable("size"));
		assertEquals("none for john.doe.3", Pool.events.get(0));

		host.signal(new Request(1, false, null));
		Wait.until("worker back", () -> Pool.events.size() == 2);
		assertEquals("Worker.1 back from john.doe.1", Pool.events.get(1));
		host.signal(new Request(4, true, "again"));
		Wait.until("worker reused", () -> host.isJobRunning("Worker.1"));
		assertEquals("again", host.getJob("Worker.1").getVariable("size"));
	}

	@Test
	public void startsAWorkerForARequestWithANullField() throws Exception {
		startPool("Worker.1");
		host.signal(new Request(1, true, null));
		Wait.until("worker", () -> host.isJobRunning("Worker.1"));
		assertEquals("small", host.getJob("Worker.1").getVariable("size"));
	}
}
