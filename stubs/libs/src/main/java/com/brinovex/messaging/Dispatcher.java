// Stand-in for the maker's messaging library (not served by any registry): only the members this project calls.
package com.brinovex.messaging;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.SwingUtilities;

/**
 * Delivers messages to subscribers. A subscriber is any object with public
 * {@code handleMessage(X)} methods; a message goes to the most specific one whose parameter type
 * accepts it.
 */
public final class Dispatcher {

	/**
	 * Marks a {@code handleMessage} method that must run on the Swing event thread.
	 */
	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface onswing {
	}

	private static final String HANDLER_NAME = "handleMessage";

	/** Per subscriber class, per message class: the chosen handler, or empty when there is none. */
	private static final ClassValue<ConcurrentMap<Class<?>, Optional<Handler>>> HANDLERS =
			new ClassValue<ConcurrentMap<Class<?>, Optional<Handler>>>() {
				@Override
				protected ConcurrentMap<Class<?>, Optional<Handler>> computeValue(Class<?> type) {
					return new ConcurrentHashMap<>();
				}
			};

	private Dispatcher() {
	}

	/**
	 * Delivers the message to the subscriber's most specific public {@code handleMessage(X)}
	 * whose parameter type is assignable from the message's runtime class, declared in the
	 * subscriber's class or a superclass. It is invoked once: on the Swing event thread, after the
	 * tasks already queued there, when the chosen method carries {@link onswing}, otherwise on the
	 * calling thread before this method returns. A subscriber without such a method is skipped. An
	 * exception thrown by the handler is printed to {@code System.err} and not passed on.
	 */
	public static void deliver(Object subscriber, Object message) {
		Objects.requireNonNull(subscriber, "subscriber");
		Objects.requireNonNull(message, "message");
		Optional<Handler> found = HANDLERS.get(subscriber.getClass())
				.computeIfAbsent(message.getClass(), m -> Optional.ofNullable(find(subscriber.getClass(), m)));
		if (found.isEmpty()) {
			return;
		}
		Handler handler = found.get();
		if (handler.onSwing) {
			SwingUtilities.invokeLater(() -> invoke(handler.method, subscriber, message));
		} else {
			invoke(handler.method, subscriber, message);
		}
	}

	private static void invoke(Method method, Object subscriber, Object message) {
		try {
			method.invoke(subscriber, message);
		} catch (InvocationTargetException e) {
			report(method, message, e.getCause());
		} catch (IllegalAccessException | RuntimeException e) {
			report(method, message, e);
		}
	}

	private static void report(Method method, Object message, Throwable problem) {
		System.err.println("Dispatcher: " + method.getDeclaringClass().getName() + "." + HANDLER_NAME + "("
				+ method.getParameterTypes()[0].getSimpleName() + ") failed on " + message.getClass().getName());
		problem.printStackTrace();
	}

	/** Chooses the handler for the message class, or returns null when there is none. */
	private static Handler find(Class<?> subscriberClass, Class<?> messageClass) {
		// The most derived declaration per parameter type: the one that runs, whose annotation counts.
		Map<Class<?>, Method> byParameter = new HashMap<>();
		for (Class<?> c = subscriberClass; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (isHandler(m)) {
					byParameter.putIfAbsent(m.getParameterTypes()[0], m);
				}
			}
		}
		List<Class<?>> accepting = new ArrayList<>();
		for (Class<?> parameter : byParameter.keySet()) {
			if (parameter.isAssignableFrom(messageClass)) {
				accepting.add(parameter);
			}
		}
		Class<?> best = mostSpecific(accepting, messageClass);
		if (best == null) {
			return null;
		}
		Method method = byParameter.get(best);
		try {
			method.setAccessible(true);
		} catch (RuntimeException e) {
			// not opened to us: a public method of an exported class can still be invoked
		}
		return new Handler(method, method.isAnnotationPresent(onswing.class));
	}

	private static boolean isHandler(Method m) {
		int modifiers = m.getModifiers();
		return HANDLER_NAME.equals(m.getName()) && m.getParameterCount() == 1 && Modifier.isPublic(modifiers)
				&& !Modifier.isStatic(modifiers) && !Modifier.isAbstract(modifiers) && !m.isBridge()
				&& !m.getParameterTypes()[0].isPrimitive();
	}

	/**
	 * Returns the parameter type that no other accepting type is more specific than. Should
	 * several remain (unrelated interfaces), the one nearest the message class in its type
	 * hierarchy wins, then the first by name.
	 */
	private static Class<?> mostSpecific(List<Class<?>> accepting, Class<?> messageClass) {
		List<Class<?>> maximal = new ArrayList<>();
		for (Class<?> candidate : accepting) {
			boolean beaten = false;
			for (Class<?> other : accepting) {
				if (other != candidate && candidate.isAssignableFrom(other)) {
					beaten = true;
					break;
				}
			}
			if (!beaten) {
				maximal.add(candidate);
			}
		}
		if (maximal.size() <= 1) {
			return maximal.isEmpty() ? null : maximal.get(0);
		}
		Map<Class<?>, Integer> depth = depths(messageClass);
		Class<?> best = null;
		for (Class<?> candidate : maximal) {
			if (best == null || compare(candidate, best, depth) < 0) {
				best = candidate;
			}
		}
		return best;
	}

	private static int compare(Class<?> a, Class<?> b, Map<Class<?>, Integer> depth) {
		int byDepth = Integer.compare(depth.getOrDefault(a, Integer.MAX_VALUE), depth.getOrDefault(b, Integer.MAX_VALUE));
		return byDepth != 0 ? byDepth : a.getName().compareTo(b.getName());
	}

	/** The distance from the class to each of its supertypes, breadth first. */
	private static Map<Class<?>, Integer> depths(Class<?> type) {
		Map<Class<?>, Integer> depth = new HashMap<>();
		Set<Class<?>> seen = new HashSet<>();
		ArrayDeque<Class<?>> queue = new ArrayDeque<>();
		queue.add(type);
		seen.add(type);
		depth.put(type, 0);
		while (!queue.isEmpty()) {
			Class<?> c = queue.poll();
			List<Class<?>> supers = new ArrayList<>(List.of(c.getInterfaces()));
			if (c.getSuperclass() != null) {
				supers.add(0, c.getSuperclass());
			}
			for (Class<?> s : supers) {
				if (seen.add(s)) {
					depth.put(s, depth.get(c) + 1);
					queue.add(s);
				}
			}
		}
		return depth;
	}

	/** A chosen handler method and whether it runs on the Swing event thread. */
	private static final class Handler {
		final Method method;
		final boolean onSwing;

		Handler(Method method, boolean onSwing) {
			this.method = method;
			this.onSwing = onSwing;
		}
	}
}
