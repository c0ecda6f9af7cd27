package com.brinovex.freeway.api.messages;

/** Represents a message regarding an instrument */
public class InstrumentMessage extends JobMessage {
	/** The instrument id */
	public final String instrumentId;

	/** Defines a message regarding an instrument
	 *@param instrumentId the id of the instrument involved 
	 */
	public InstrumentMessage(String instrumentId) {
		this.instrumentId = instrumentId;
	}

	@Override
	public int hashCode() {
		return instrumentId.hashCode();
	}

	/** Compares instrument message to another JobMessage
	 *
	 *@param o the message to compare
	 *@return returns true if the instrument id matches, false if not 
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof InstrumentMessage)) return false;
		return instrumentId.equals(((InstrumentMessage) o).instrumentId);
	}
}
