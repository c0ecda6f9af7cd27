package com.brinovex.freeway.api.messages;

/** Represents a control signal */
public class ControlSignal extends Signal {
	private long identifier;

	/** Defines a control signal with identifier
	 *@param identifier the identifier that defines the signal 
	 */
	protected ControlSignal(long identifier) {
		this.identifier = identifier;
	}

	/** Get the identifer that defines the Control Signal
	 *
	 *@return returns the Control Signal's identifier 
	 */
	public long getIdentifier() {
		return identifier;
	}

	/** Get information about the sender
	 *
	 *@return returns the Control Signal's sender with identifier attached
	 */
	public String getRequest() {
		return sender + "." + identifier;
	}

	/** Return type of boolean; must deliver the signal
	 *
	 */
	@Override public boolean mustDeliver() {
		return true;
	}
}
