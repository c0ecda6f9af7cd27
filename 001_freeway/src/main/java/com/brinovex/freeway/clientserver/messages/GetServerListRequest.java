package com.brinovex.freeway.clientserver.messages;

/**
 * Asks for the names of the servers; answered by GetServerListResponse.
 */
public class GetServerListRequest extends Message {
}
