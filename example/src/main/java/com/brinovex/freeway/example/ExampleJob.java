package com.brinovex.freeway.example;

import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IGrid;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.OrderRequest;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.UserSignal;

/**
 * An example job: it counts its timer ticks in a probe and in its row of the "Example" grid, logs
 * every n-th tick, and answers a user signal such as "say;text=hi" with a notification and a
 * signal to the widgets. It gives ES-Z25 a market, and every n-th tick bids 1 lot at the bid
 * instead of its last bid, which fills if the market comes down to it.
 */
public class ExampleJob extends AbstractJob {
	// variables, filled before begin runs
	int every;
	String greeting;

	private int ticks;
	private IGrid grid;
	private long order;

	@Override
	public void install(IJobSetup setup) {
		setup.setDefaultDescription("counts its timer ticks");
		setup.addVariable("every", "5", "int", "log every n-th tick");
		setup.addVariable("greeting", "hello", "string", "what the job says", true); // a change restarts the job
		setup.addProbe("ticks", "timer ticks so far", false);
	}

	@Override
	public void begin(IContainer container) {
		super.begin(container);
		grid = container.addGrid("Example", new String[] {"ticks", "greeting"});
		grid.set(container.getMyJobId(), "greeting", greeting);
		log(greeting + ", logging every " + every + " ticks");
		instruments().setArtificialMarket("ES-Z25", 10, 6000, 10, 6000.25);
	}

	@Override
	public void onTimer() {
		ticks++;
		getProbe("ticks").set(ticks);
		grid.set(container.getMyJobId(), "ticks", ticks);
		if (ticks % every == 0) {
			log("tick " + ticks);
			orders().cancel(order);
			order = orders().submit(OrderRequest.buy("ES-Z25", 1, instruments().getTopOfBook("ES-Z25").bid));
		}
	}

	public void onSignal(UserSignal signal) {
		String text = signal.getStringParam("text");
		notify(greeting + " " + signal.sender + ", you said " + text);
		container.signalWidgets(new WidgetSignal("example", greeting + ": " + text));
	}
}
