package com.brinovex.freeway.api.messages;

/**
 * Signal used to send global bulletins
 *
 */
public class Bulletin extends Signal {
	/** Defines a bulletin signal 
	 *
	 *@param msg the message 
	 */
	public Bulletin(String msg) {
		super("bulletin", msg);
	}
}
