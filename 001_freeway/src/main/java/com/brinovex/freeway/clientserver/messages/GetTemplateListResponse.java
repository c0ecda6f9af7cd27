package com.brinovex.freeway.clientserver.messages;

import java.util.Collection;

/**
 * The names of the dashboard templates on the server.
 */
public class GetTemplateListResponse extends Message {
	public final Collection<String> list;

	public GetTemplateListResponse(Collection<String> list) {
		this.list = list;
	}
}
