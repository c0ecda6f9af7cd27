// Freeway server stand-in (the real server is a host that is not rebuilt): users, groups and saved settings.
package com.brinovex.freeway.server;

import com.brinovex.freeway.api.SecurityGroup;
import com.brinovex.freeway.api.UserPermission;
import com.brinovex.freeway.clientserver.messages.UsersAndGroupsMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The server's users and security groups, and the client settings saved by name, all in memory.
 * At first the only user is the one who started the server, in the group "admin"; a user named in
 * a group becomes a user too. There is no logon, so every client acts as that first user.
 */
class Profiles {
	private final String owner = System.getProperty("user.name");
	private final Set<String> users = new TreeSet<String>();
	private final Collection<SecurityGroup> groups = new ArrayList<SecurityGroup>();
	private final Map<String, byte[]> settings = new TreeMap<String, byte[]>();

	Profiles() {
		SecurityGroup admin = new SecurityGroup();
		admin.name = "admin";
		admin.users = new TreeSet<String>();
		admin.users.add(owner);
		admin.permissions = EnumSet.allOf(UserPermission.class);
		setGroups(Collections.singleton(admin));
	}

	/**
	 * The user who started the server.
	 */
	String getOwner() {
		return owner;
	}

	synchronized UsersAndGroupsMessage usersAndGroups() {
		return new UsersAndGroupsMessage(new ArrayList<String>(users), new ArrayList<SecurityGroup>(groups));
	}

	/**
	 * Replaces every group with these.
	 */
	synchronized void setGroups(Collection<SecurityGroup> replacement) {
		groups.clear();
		groups.addAll(replacement);
		users.add(owner);
		for (SecurityGroup group : groups)
			if (group.users != null)
				users.addAll(group.users);
	}

	synchronized void saveSettings(String name, byte[] data) {
		settings.put(name, data);
	}

	/**
	 * Null when none are saved under the name.
	 */
	synchronized byte[] loadSettings(String name) {
		return settings.get(name);
	}

	synchronized String[] settingsNames() {
		return settings.keySet().toArray(new String[0]);
	}
}
