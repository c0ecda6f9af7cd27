/*
 * Value a job publishes; setAlwaysSendValues returns the probe for chaining.
 */
package com.brinovex.freeway.api;

public interface IProbe
{
	void set(String value);
	void set(double value);
	void increment(double delta);
	IProbe setAlwaysSendValues(boolean forceUpdate);
	Object get();
}
