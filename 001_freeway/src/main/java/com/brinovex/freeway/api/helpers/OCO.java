package com.brinovex.freeway.api.helpers;

import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.api.OrderRequest;
import com.brinovex.freeway.api.messages.OrderMessage;

/**
 * Places two orders at once and cancels whichever is still open as soon as the other reaches a
 * complete status. The caller must route each OrderMessage to onOrder; the status fields stay null
 * until a message for that order arrives.
 */
public class OCO {

  private final long order1;
  private final long order2;

  private final OrderRequest r1;
  private final OrderRequest r2;

  private boolean complete1;
  private boolean complete2;

  private Order.Status status1;
  private Order.Status status2;

  private final IContainer container;

  public OCO(IContainer container, OrderRequest r1, OrderRequest r2) {
    this.container = container;
    this.r1 = r1;
    this.r2 = r2;
    this.order1 = container.getOrderService().submit(r1);
    this.order2 = container.getOrderService().submit(r2);
  }

  public void onOrder(OrderMessage m) {
    if (m.orderId == order1) {
      status1 = m.status;
      // Sends a cancel for the other order only while it has not itself completed; a repeated
      // complete message for this order sends the cancel again.
      if (m.status.isComplete()) {
        complete1 = true;
        if (!complete2) {
          container.getOrderService().cancel(order2);
        }
      }
    }
    if (m.orderId == order2) {
      status2 = m.status;
      if (m.status.isComplete()) {
        complete2 = true;
        if (!complete1) {
          container.getOrderService().cancel(order1);
        }
      }
    }
  }

  /**
   * Needs a complete status for both orders, so after one fills, the cancelled order's own final
   * message must arrive before this turns true.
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
    return "OCO #1:" + order1 + " " + r1 + " " + status1 + ", #2:" + order2 + ", " + r2 + " " + status2;
  }

}
