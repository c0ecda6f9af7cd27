/*
 * Looks up one order by numeric id and lists the active orders.
 */
package com.brinovex.freeway.onramp.api.services;

import com.brinovex.freeway.api.Order;

public interface IOrderService {
	
	Order getOrder(long id);
	
	Iterable<Order> getActive();
}
