package com.brinovex.freeway.api.helpers;

import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.OrderRequest;
import com.brinovex.freeway.api.messages.OrderMessage;

/**
 * Submits the first request at once and the second only after the first reports FILLED, with
 * onOrder fed every OrderMessage. order2 stays -1 until then.
 */
public class OTO {

  private final long order1;
  private long order2 = -1; 

  private final OrderRequest r1;
  private final OrderRequest r2;

  private boolean complete1;
  private boolean complete2;

  private Order.Status status1;
  private Order.Status status2;

  private final IContainer container;

  public OTO(IContainer container, OrderRequest r1, OrderRequest r2) {
    this.container = container;
    this.r1 = r1;
    this.r2 = r2;
    this.order1 = container.getOrderService().submit(r1);
  }

  public void onOrder(OrderMessage m) {
    if (m.orderId == order1) {
      status1 = m.status;
      if (m.status == Order.Status.FILLED) {
        // The -1 check submits r2 at most once, even if FILLED is reported again.
        if (order2 == -1) {
          this.order2 = container.getOrderService().submit(r2);
        }
        complete1 = true;
      } else if (m.status.isComplete()) {
        complete1 = true;
        status2 = Order.Status.CANCELLED;
        complete2 = true;
      }
    }
    if (m.orderId == order2) {
      status2 = m.status;
      if (m.status.isComplete()) {
        complete2 = true;
      }
    }
  }

  /**
   * After a fill this also needs the second order's own complete status.
   */
  public boolean isComplete() {
    return complete1 && complete2;
  }


  public Order.Status getStatus1() {
    return status1;
  }

  public Order.Status getStatus2() {
    return status2;
  }

  public OrderRequest getRequest1() {
    return r1;
  }

  public OrderRequest getRequest2() {
    return r2;
  }

  public String toString() {
    return "OTO #1:" + order1 + " " + r1 + " " + status1 + ", #2:" + order2 + ", " + r2 + " " + status2;
  }

}
