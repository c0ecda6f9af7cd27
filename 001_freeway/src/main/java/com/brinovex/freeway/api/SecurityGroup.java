package com.brinovex.freeway.api;

import java.io.Serializable;
import java.util.Set;

/**
 * A named group of users and the permissions its members have. Members of the group named
 * "admin" have every permission.
 */
public class SecurityGroup implements Serializable
{
	public String name;
	public Set<String> users;
	public Set<UserPermission> permissions;
}
