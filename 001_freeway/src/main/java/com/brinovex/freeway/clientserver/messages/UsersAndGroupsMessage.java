package com.brinovex.freeway.clientserver.messages;

import com.brinovex.freeway.api.SecurityGroup;

import java.util.Collection;

/**
 * The server's users and security groups, pushed at connect and after every change.
 */
public class UsersAndGroupsMessage extends Message {
	public final Collection<String> users;
	public final Collection<SecurityGroup> groups;

	public UsersAndGroupsMessage(Collection<String> users, Collection<SecurityGroup> groups) {
		this.users = users;
		this.groups = groups;
	}
}
