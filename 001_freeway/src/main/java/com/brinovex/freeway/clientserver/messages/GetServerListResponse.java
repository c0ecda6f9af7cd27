package com.brinovex.freeway.clientserver.messages;

/**
 * The names of the servers, each as it appears in Message.machine.
 */
public class GetServerListResponse extends Message {
	public final String[] servers;

	public GetServerListResponse(String[] servers) {
		this.servers = servers;
	}
}
