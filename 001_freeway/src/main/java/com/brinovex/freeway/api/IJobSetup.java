/*
 * Passed to a job's install to declare its variables, with default, type, description and an
 * optional restart on change, along with probes.
 */
package com.brinovex.freeway.api;

public interface IJobSetup
{
	void addVariable(String name, String value, String type, String desc);
	void addVariable(String name, String value, String type, String desc, boolean restartJobOnChange);
	void addProbe(String name, String description, boolean forceUpdate);
	void setDefaultDescription(String description);
	void setVariable(String name, String value);
}
