package com.brinovex.freeway.api.services;

import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.OrderRequest;

import java.util.SortedSet;

/** Interface to query and manage orders at exchanges */
public interface IOrderService {
    /** Create new order
     * @param request Parameters for order, instrument id, quantity etc.
     * @return Identifier of new order or -1 if failed
     */
    public long submit(OrderRequest request);

    /** Modify existing order in an unspecified way
     * @param orderId Identifier of order to modify
     * @param quantity New quantity, optional
     * @param price New price, optional
     * @return <code>true</code> if modify order was submitted
     */
    public boolean modify(long orderId, int quantity, double price);

    /** Cancel order
     * @param orderId Identifier of an active order to cancel
     */
    public void cancel(long orderId);

    /** Have Freeway check if order might have been submitted
     * @param orderId Identifier of order
     * @return <code>true</code> if order has been submitted by Freeway
     */
    public boolean isMyOrder(long orderId);

    /** Get stored order from Freeway
     * @param orderId Identifier of order
     * @return Stored order or <code>null</code> if such order has not been submitted
     */
    public Order getOrder(long orderId);

    /**
     * Get number of active orders currently known
     * @return Number of known active orders, including orders created externally
     */
    public int getActiveOrderCount();

    /**
     * Get current state of active orders known within Freeway
     * @return Sorted list of known (active) orders
     */
    SortedSet<Order> snapshot();

    /**
     * Get current state of active orders known within Freeway for an instrument
     * @param instrumentId Instrument identifier
     * @return Sorted set of <code>Order</code>s for <code>instrumentId</code>
     */
    SortedSet<Order> snapshot(String instrumentId);
}
