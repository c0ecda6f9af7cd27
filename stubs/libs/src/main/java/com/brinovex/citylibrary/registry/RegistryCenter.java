// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A process-wide registry of service instances keyed by their interface. */
public final class RegistryCenter {
	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

	private RegistryCenter() {
	}

	/** Registers (or replaces) the instance for {@code type}. */
	public static <T> void register(Class<T> type, T instance) {
		SERVICES.put(type, instance);
	}

	/** The instance registered for {@code type}, or null when there is none. */
	public static <T> T get(Class<T> type) {
		return type.cast(SERVICES.get(type));
	}
}
