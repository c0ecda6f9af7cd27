package com.brinovex.freeway.onramp;

/**
 * Marks a subscriber of the controller. Its public handleMessage(X) methods are found by the
 * Dispatcher, each receiving the messages assignable to X.
 */
public interface IOnRampSubscriber {
}
