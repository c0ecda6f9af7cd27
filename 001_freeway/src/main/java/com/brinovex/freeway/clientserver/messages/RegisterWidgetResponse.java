package com.brinovex.freeway.clientserver.messages;

/**
 * The answer to a RegisterWidgetRequest: whether the widget may run.
 */
public class RegisterWidgetResponse extends Message {
	private final boolean ok;

	public RegisterWidgetResponse(boolean ok) {
		this.ok = ok;
	}

	public boolean isOK() {
		return ok;
	}
}
