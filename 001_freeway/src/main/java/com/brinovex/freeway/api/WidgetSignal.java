package com.brinovex.freeway.api;

import com.brinovex.freeway.clientserver.messages.Message;

/**
   Signal sent between widgets.
 */
public class WidgetSignal extends Message {

  /**
   * Fixed when the signal is constructed, in epoch milliseconds.
   */
  public final long timestamp = System.currentTimeMillis();
  public final String clazz;

  /** who sent this message */
  public String sender;
    
  public final String message;
  
  protected WidgetSignal() {
    this.clazz = this.getClass().getName();
    this.message = null;
  }
  
  /**
     If sending a message to a specific widget class, use this constructor
   */
  public WidgetSignal(String clazz) {
    this(clazz,null);
  }

  public WidgetSignal(String clazz, String msg) {
    // A null class falls back to the runtime class name, as in the no-argument constructor.
    this.clazz = clazz == null ? this.getClass().getName() : clazz;
    this.message = msg;
  }

  public String toString() {
    return "widget signal " + this.getClass()  + " from " + sender + ", " + message;
  }

}
