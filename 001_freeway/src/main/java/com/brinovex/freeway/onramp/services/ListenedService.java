package com.brinovex.freeway.onramp.services;

import com.brinovex.freeway.onramp.api.IWidget;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A service whose subscriber tells the widgets listening of what came.
 */
abstract class ListenedService extends SubscribingService {

	final Set<IWidget> listeners = new CopyOnWriteArraySet<IWidget>();

	/**
	 * The widget is told of every change; adding it again changes nothing.
	 */
	public void addListener(IWidget widget) {
		listeners.add(widget);
	}

	public void removeListener(IWidget widget) {
		listeners.remove(widget);
	}
}
