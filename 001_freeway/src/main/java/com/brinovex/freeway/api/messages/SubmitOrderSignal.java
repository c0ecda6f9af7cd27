/*
 * Wraps one OrderRequest as a Signal, and mustDeliver returns true for every instance.
 */
package com.brinovex.freeway.api.messages;

import com.brinovex.freeway.api.OrderRequest;

public class SubmitOrderSignal extends Signal {
    public final OrderRequest request;

    public SubmitOrderSignal(OrderRequest request) {
        this.request = request;
    }

    public boolean mustDeliver() {
        return true;
    }
}
