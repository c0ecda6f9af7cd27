/*
 * Hands out a pool of worker jobs, named with the worker name and a dot, one worker per request.
 * begin fills the pool with the worker jobs not already running. startJob takes one from the pool
 * and records it in active under the request key, and stopJob asks the job service to stop it.
 * onSignal, on a JobStopped, moves it back to the pool and calls workerStopped. Public fields of
 * the requesting ControlSignal become the worker's start variables.
 */
package com.brinovex.freeway.api;

import com.brinovex.freeway.api.messages.ControlSignal;
import com.brinovex.freeway.api.messages.JobStopped;
import com.brinovex.freeway.api.messages.Signal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public abstract class AbstractControlJob extends AbstractJob
{
	private final String workerJobName;
	/**
	 * Idle worker job ids, handed out first in, first out.
	 */
	private Queue<String> available = new LinkedList<String>();
	/**
	 * Request key to worker job id, for workers started and not yet seen to stop.
	 */
	private Map<String, String> active = new HashMap<String, String>();
	
	protected AbstractControlJob(String workerJobName)
	{
		this.workerJobName = workerJobName;
	}

	@Override
	public void begin(IContainer container)
	{
		super.begin(container);
		
		String prefix = workerJobName + ".";
		int jobCount = 0;
		for (String job: jobs().getAllJobs())
		{
			if (job.startsWith(prefix))
			{
				jobCount++;
				// Workers already running are counted but not put in the pool.
				if (!jobs().isJobRunning(job))
					available.add(job);
			}
		}
		log("found " + jobCount + " " + workerJobName + " instances");
		container.subscribeToSignals();
	}
	protected void startJob(final ControlSignal signal)
	{
		startJob(signal, createVariableMap(signal));
	}
	protected void startJob(final ControlSignal signal, Map<String, String> vars)
	{
		// A request whose worker is still active keeps that worker; a second start is not taken.
		if (active.containsKey(signal.getRequest()))
		{
			log("instance " + active.get(signal.getRequest()) + " already runs under request " + signal.getRequest());
			return;
		}
		// An empty pool gives null, and the request then goes to noAvailableInstances.
		String instance = available.poll();
		if (instance == null)
		{
			noAvailableInstances(signal);
			return;
		}
		active.put(signal.getRequest(), instance);
		jobs().startJob(instance, vars);
		log("starting instance " + instance + " for user " + signal.sender);
	}
	/**
	 * Only asks for the stop; the worker stays in active and returns to the pool when onSignal
	 * sees its JobStopped.
	 */
	protected void stopJob(final ControlSignal signal)
	{
		String instance = active.get(signal.getRequest());
		if (instance == null)
			log("no running instance under request " + signal.getRequest());
		else
		{
			log("requesting stop of instance " + signal.getRequest());
			jobs().stopJob(instance);
		}
	}
	protected void noAvailableInstances(ControlSignal request)
	{
		log("request from " + request.sender + " for " + workerJobName + " rejected, since no instances are available");
		container.notify("request from " + request.sender + " for " + workerJobName + " rejected, since no instances are available", IContainer.NotifyLevel.WARNING);
	}

	/**
	 * Maps each public field name of the signal, from its own class up to ControlSignal, to the
	 * field's toString value; a field holding null is left out, so the worker keeps its own value.
	 */
	protected Map<String, String> createVariableMap(final ControlSignal signal)
	{
		
		final Map<String, String> map = new HashMap<String, String>();
      AccessController.doPrivileged(new PrivilegedAction<Object>() {
      	@Override
			public Object run() {
      		addPublicFieldsToMap(map, signal, signal.getClass());
				return null;
			}
      });
		
		return map;
	}
	/**
	 * Adds each public field declared by aClass whose value isn't null, static fields included,
	 * then recurses into the superclass. Subclass fields go in first, so a superclass field of the
	 * same name overwrites them. Example: public String symbol = "ABC" and public Integer size =
	 * null add only symbol=ABC.
	 */
	private void addPublicFieldsToMap(Map<String, String> map, Signal signal, Class aClass)
	{
		if (aClass == null)
			return;
		for (Field field: aClass.getDeclaredFields())
		{
			try
			{
				if (Modifier.isPublic(field.getModifiers()) && field.get(signal) != null)
					map.put(field.getName(), field.get(signal).toString());
			}
			catch (IllegalAccessException e)
			{
			}
		}
		// Stops after ControlSignal, so fields of Signal and its ancestors are left out.
		if (aClass != ControlSignal.class)
			addPublicFieldsToMap(map, signal, aClass.getSuperclass());
	}
	public void onSignal(JobStopped signal)
	{
		if (signal.jobId.startsWith(workerJobName))
			for (Map.Entry<String, String> e: active.entrySet())
			{
				if (e.getValue().equals(signal.jobId))
				{
					// Returning right after the removal keeps the loop from going on over a
					// changed map.
					active.remove(e.getKey());
					available.add(e.getValue());
					// request keys have the form "<user>.<identifier>"
					int dot = e.getKey().lastIndexOf('.');
					// A key "desk.7" gives user desk and identifier 7, and "a.b.7" gives user a.b;
					// the part after the last dot must parse as a long.
					workerStopped(e.getValue(), e.getKey().substring(0, dot), Long.parseLong(e.getKey().substring(dot + 1)), signal.reason);
					return;
				}
			}
	}

	protected void workerStopped(String jobId, String user, long identifier, String reason)
	{
		log("worker instance " + jobId + " stopped, user " + user + ", identifier " + identifier + ", reason " + reason);
	}
}
