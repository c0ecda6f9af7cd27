package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.container.JobSetup;

import java.util.List;

/**
 * The job types of a server. The list must be mutable: the client filters and sorts it in place.
 */
public class GetJobTypesResponse extends Message {
	public final List<JobSetup> types;

	public GetJobTypesResponse(List<JobSetup> types) {
		this.types = types;
	}
}
