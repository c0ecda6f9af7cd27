package com.brinovex.freeway.api.messages;

/** Signal to change the desired edge of an option */
public class DesiredEdgeChange extends Signal {
	/** Id of the option */
	public final String instrumentId;
	/** Desired edge */
	public final double edge;

	/** Defines a desired edge
	 *@param instrumentId the id of the instrument to receive the message
	 *@param edge the edge
	 */
	public DesiredEdgeChange(String instrumentId, double edge) {
		super("desirededge", "");
		this.instrumentId = instrumentId;
		this.edge = edge;
	}
}
