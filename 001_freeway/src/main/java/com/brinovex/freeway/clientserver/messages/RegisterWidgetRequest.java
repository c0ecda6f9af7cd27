package com.brinovex.freeway.clientserver.messages;

/**
 * The widget licence check: asks whether this client may run a widget of the class; the server
 * answers with a RegisterWidgetResponse.
 */
public class RegisterWidgetRequest extends Message {
	public final String classname;

	public RegisterWidgetRequest(String classname) {
		this.classname = classname;
	}
}
