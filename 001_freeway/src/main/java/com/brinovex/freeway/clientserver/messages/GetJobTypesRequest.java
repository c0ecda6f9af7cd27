package com.brinovex.freeway.clientserver.messages;

/**
 * Asks every server for the job types it can instantiate; answered by GetJobTypesResponse.
 */
public class GetJobTypesRequest extends Message {
}
