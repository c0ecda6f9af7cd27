package com.brinovex.freeway.api.messages;

/** Signal sent when the configuration changes */
public class ConfigurationChangeSignal extends Signal {
	/** Assigns "configurationchange" to Signal clazz */
	public ConfigurationChangeSignal() {
		super("configurationchange");
	}
}
