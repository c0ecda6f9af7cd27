package com.brinovex.freeway.api.messages;

/** Indicates that there are no users on the terminal servers */
public class NoActiveUsers extends Signal {
	/** number of milliseconds since the last user signed off */
	public final long millisecs;

	/** Returns that there are no users on the terminal servers 
	 *@param ms time since last user log off 
	 */
	public NoActiveUsers(long ms) {
		super("noactiveusers");
		millisecs = ms;
	}
}
