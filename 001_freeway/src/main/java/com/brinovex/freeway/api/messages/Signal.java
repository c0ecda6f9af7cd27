package com.brinovex.freeway.api.messages;

/**
 * Signal that is sent within Freeway
 */
public class Signal extends JobMessage {
	public final String clazz;
	/** name of the job that sent the signal, or null for a system signal */
	public String sender;
	/** description of the signal */
	public String message;
	/** if signal has a target recipient, its identifier. Null otherwise */
	public String toJob;

	/** Creates a Signal */
	protected Signal() {
		clazz = getClass().getName();
	}

	/** Creates a Signal
	 *@param clazz class of signal 
	 */
	public Signal(String clazz) {
		this.clazz = clazz;
	}

	/** Creates a Signal 
	 * 
	 * @param clazz class of signal
	 * @param msg signal message 
	 */
	public Signal(String clazz, String msg) {
		this(clazz);
		message = msg;
	}

	@Override public String toString() {
		return super.toString() + " from " + sender + "@" + machine + ", clazz=" + clazz + ", " + message;
	}

	/** return type of boolean; whether or not the signal must be delivered
	 * 
	 * @return boolean
	 */
	public boolean mustDeliver() {
		return false;
	}
}
