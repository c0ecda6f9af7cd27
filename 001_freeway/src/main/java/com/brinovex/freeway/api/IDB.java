/*
 * Key-value store of Serializable values, with a default-value lookup, key listing by prefix and
 * bulk removal.
 */
package com.brinovex.freeway.api;

import java.io.Serializable;
import java.util.List;

public interface IDB
{
	Serializable get(String key);
	Serializable get(String key, Serializable defaultValue);
	void remove(String key);
	void put(String key, Serializable val);
	List<String> keys(String prefix);
	void removeAll();
}
