package com.brinovex.freeway.api.messages;

/** status of an autohedge operation */
public class AutoHedgeStatus extends Signal {
	/** ID number of the order */
	public final long orderId;
	/** Contains status of the request. Possible enum values are COMPLETE, TIMEOUT and FAILED */
	public final Status status;

	/** Defines the signal for the autohedgestatus
	 *
	 *@param orderId ID number of the order 
	 *@param status Contains status of the request. Possible enum values are COMPLETE, TIMEOUT and FAILED 
	 */
	public AutoHedgeStatus(long orderId, Status status) {
		super("autohedgestatus");
		this.orderId = orderId;
		this.status = status;
	}

	/** Possible values of status field of the autohedge */
	public enum Status {
		COMPLETE,
		/** if broker failed to respond to a request to hedge an option position */
		TIMEOUT,
		/** if the hedge failed */
		FAILED
	}
}
