package com.brinovex.freeway.onramp.linking;

import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.api.signals.LinkedGroupSelectionChanged;

import java.util.Set;
import java.util.TreeSet;

/**
 * Knows the names of the link groups: every group named in a LinkedGroupSelectionChanged signal
 * that passed through the controller since the manager was created.
 */
public class LinkedGroupManager {

	private static LinkedGroupManager instance;

	private final Set<String> groups = new TreeSet<String>();

	private LinkedGroupManager() {
	}

	/**
	 * Created on first use, when it subscribes to the controller; the controller must exist by
	 * then.
	 */
	public static synchronized LinkedGroupManager singleton() {
		if (instance == null) {
			instance = new LinkedGroupManager();
			ClientController.getController().subscribe(new IOnRampSubscriber() {
				public void handleMessage(LinkedGroupSelectionChanged signal) {
					instance.addGroup(signal.group);
				}
			});
		}
		return instance;
	}

	/**
	 * The group names in alphabetical order.
	 */
	public synchronized String[] getGroups() {
		return groups.toArray(new String[0]);
	}

	private synchronized void addGroup(String group) {
		if (group != null && !group.isEmpty()) {
			groups.add(group);
		}
	}
}
