package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.api.SecurityGroup;

import java.util.Collection;

/**
 * Replaces every security group of the server with these; a group left out is removed.
 */
public class SetSecurityGroupsRequest extends Message {
	public final Collection<SecurityGroup> groups;

	public SetSecurityGroupsRequest(Collection<SecurityGroup> groups) {
		this.groups = groups;
	}
}
