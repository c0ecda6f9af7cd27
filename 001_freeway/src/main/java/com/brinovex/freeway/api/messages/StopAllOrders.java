/*
 * A Signal subtype with no fields or overrides of its own.
 */
package com.brinovex.freeway.api.messages;

public class StopAllOrders extends Signal {
}
