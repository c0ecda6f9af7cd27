// Stand-in for the maker's messaging library (not served by any registry): only the members this project calls.
package com.brinovex.messaging;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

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
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface onswing {
	}

	private Dispatcher() {
	}

	/**
	 * Delivers the message to the subscriber's most specific public {@code handleMessage(X)} that
	 * accepts it (its own or inherited). It is invoked once: on the Swing event thread, after the
	 * tasks already queued there, when that method carries {@link onswing}, otherwise on the
	 * calling thread before this method returns. A subscriber without such a method is skipped. An
	 * exception thrown by the handler is printed and not passed on.
	 */
	public static void deliver(final Object subscriber, final Object message) {
		Method best = null;
		// getMethods() holds only the overriding declaration, so its annotation is the one that counts.
		for (Method m : subscriber.getClass().getMethods()) {
			if (m.getName().equals("handleMessage") && m.getParameterCount() == 1) {
				Class<?> type = m.getParameterTypes()[0];
				if (type.isInstance(message) && (best == null || best.getParameterTypes()[0].isAssignableFrom(type))) {
					best = m;
				}
			}
		}
		if (best == null) {
			return;
		}
		final Method handler = best;
		// Handlers are often declared in anonymous, hence non-public, classes.
		handler.setAccessible(true);
		if (handler.isAnnotationPresent(onswing.class)) {
			SwingUtilities.invokeLater(() -> invoke(handler, subscriber, message));
		} else {
			invoke(handler, subscriber, message);
		}
	}

	private static void invoke(Method handler, Object subscriber, Object message) {
		try {
			handler.invoke(subscriber, message);
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
		} catch (IllegalAccessException | RuntimeException e) {
			e.printStackTrace();
		}
	}
}
