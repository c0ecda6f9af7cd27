package com.brinovex.freeway.clientserver.messages;

/**
 * Asks every server for its job instances; each answers with a GetJobsResponse.
 */
public class GetJobsRequest extends Message {
}
