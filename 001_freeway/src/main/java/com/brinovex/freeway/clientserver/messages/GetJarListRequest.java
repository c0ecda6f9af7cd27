package com.brinovex.freeway.clientserver.messages;

/**
 * Asks every server for its uploaded jars; answered by GetJarListResponse.
 */
public class GetJarListRequest extends Message {
}
