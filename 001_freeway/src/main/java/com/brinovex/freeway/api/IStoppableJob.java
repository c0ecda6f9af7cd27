/*
 * Job type that adds a stop method to the IJob lifecycle.
 */
package com.brinovex.freeway.api;

public interface IStoppableJob extends IJob {
    void stop();
}
