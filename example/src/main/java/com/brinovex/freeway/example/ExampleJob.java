package com.brinovex.freeway.example;

import com.brinovex.freeway.api.AbstractJob;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.IGrid;
import com.brinovex.freeway.api.IJobSetup;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.UserSignal;

/**
 * An example job: it counts its timer ticks in a probe and in its row of the "Example" grid, logs
 * every n-th tick, and answers a user signal such as "say;text=hi" with a notification and a
 * signal to the widgets.
 */
public class ExampleJob extends AbstractJob {
	// variables, filled before begin runs
	int every;
	String greeting;

	private int ticks;
	private IGrid grid;

	@Override
	public void install(IJobSetup setup) {
		setup.setDefaultDescription("counts its timer ticks");
		setup.addVariable("every", "5", "int", "log every n-th tick");
		setup.addVariable("greeting", "hello", "string", "what the job says");
		setup.addProbe("ticks", "timer ticks so far", false);
	}

	@Override
	public void begin(IContainer container) {
		super.begin(container);
		grid = container.addGrid("Example", new String[] {"ticks", "greeting"});
		grid.set(container.getMyJobId(), "greeting", greeting);
		log(greeting + ", logging every " + every + " ticks");
	}

	@Override
	public void onTimer() {
		ticks++;
		getProbe("ticks").set(ticks);
		grid.set(container.getMyJobId(), "ticks", ticks);
		if (ticks % every == 0)
			log("tick " + ticks);
	}

	public void onSignal(UserSignal signal) {
		String text = signal.getStringParam("text");
		notify(greeting + " " + signal.sender + ", you said " + text);
		container.signalWidgets(new WidgetSignal("example", greeting + ": " + text));
	}

	@Override
	public void end(IContainer container) {
		log("stopped after " + ticks + " ticks");
	}
}
