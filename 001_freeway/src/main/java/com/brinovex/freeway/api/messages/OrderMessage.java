package com.brinovex.freeway.api.messages;

import com.brinovex.freeway.api.Order;

/** Reports the status of an order */
public class OrderMessage extends JobMessage {
	/** id of the job originating the order */
	public final String jobId;
	/** id of the order */
	public final long orderId;
	/** The current status of the order 
	 *@see com.brinovex.freeway.api.Order
	 * */
	public final Order.Status status;

	/** Defines a message reporting the status of an order
	 *
	 *@param jobId id of the job 
	 *@param orderId id of the order
	 *@param status the current status of the order 
	 */
	public OrderMessage(String jobId, long orderId, Order.Status status) {
		this.jobId = jobId;
		this.orderId = orderId;
		this.status = status;
	}

	@Override public String toString() {
		return "order " + orderId + ", job " + jobId + ", status " + status;
	}
}
