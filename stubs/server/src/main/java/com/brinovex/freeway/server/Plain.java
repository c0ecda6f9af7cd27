// Freeway server stand-in (the real server is a host that is not rebuilt): the services no project code calls.
package com.brinovex.freeway.server;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A service whose every member does nothing: it returns null, 0, false or an empty collection.
 */
final class Plain {
	private Plain() {
	}

	static <T> T of(Class<T> service) {
		return service.cast(Proxy.newProxyInstance(Plain.class.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "toString":
					return "plain " + service.getSimpleName();
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				default:
					return nothing(method.getReturnType());
			}
		}));
	}

	private static Object nothing(Class<?> type) {
		if (type == boolean.class)
			return false;
		if (type == double.class)
			return 0d;
		if (type == float.class)
			return 0f;
		if (type == long.class)
			return 0L;
		if (type == int.class)
			return 0;
		if (type == SortedSet.class)
			return new TreeSet<Object>();
		if (type == Set.class)
			return Collections.emptySet();
		if (type == List.class || type == java.util.Collection.class)
			return Collections.emptyList();
		return null;
	}
}
