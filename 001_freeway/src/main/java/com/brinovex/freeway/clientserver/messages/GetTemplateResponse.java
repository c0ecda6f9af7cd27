package com.brinovex.freeway.clientserver.messages;

/**
 * One dashboard template: its name and its serialized content.
 */
public class GetTemplateResponse extends Message {
	public final String name;
	public final byte[] data;

	public GetTemplateResponse(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
