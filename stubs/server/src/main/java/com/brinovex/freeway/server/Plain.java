// Freeway server stand-in (the real server is a host that is not rebuilt): the services no project code calls.
package com.brinovex.freeway.server;

import java.lang.reflect.Proxy;

/**
 * A service whose every member does nothing: it returns null, 0 or false.
 */
final class Plain {
	private Plain() {
	}

	static <T> T of(Class<T> service) {
		return service.cast(Proxy.newProxyInstance(Plain.class.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
			Class<?> type = method.getReturnType();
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
			return null;
		}));
	}
}
