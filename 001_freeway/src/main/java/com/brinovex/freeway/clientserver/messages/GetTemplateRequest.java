package com.brinovex.freeway.clientserver.messages;

/**
 * Asks for one dashboard template; answered by GetTemplateResponse.
 */
public class GetTemplateRequest extends Message {
	public final String name;

	public GetTemplateRequest(String name) {
		this.name = name;
	}
}
