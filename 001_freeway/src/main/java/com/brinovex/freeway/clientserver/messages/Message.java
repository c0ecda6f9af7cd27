/*
 * Base for serializable messages, each stamped with MachineName.getMachineName() and either the
 * caller's timestamp or System.nanoTime().
 */
package com.brinovex.freeway.clientserver.messages;

import com.brinovex.messaging.MachineName;

import java.io.Serializable;

public abstract class Message implements Serializable {
    public final long timestamp;
    public final String machine = MachineName.getMachineName();

    public Message() {
        timestamp = System.nanoTime();
    }

    public Message(long timestamp) {
        this.timestamp = timestamp;
    }

}
