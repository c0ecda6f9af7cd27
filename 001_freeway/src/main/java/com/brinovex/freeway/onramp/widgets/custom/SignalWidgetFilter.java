/*
 * Wraps a widget and passes each signal to the widget's public onSignal method that best fits the
 * signal's class, found by reflection. Signals that arrive before begin has passed through this
 * filter are dropped. Lookups are cached per signal class, including lookups that found nothing,
 * so reflection runs once per class.
 */
package com.brinovex.freeway.onramp.widgets.custom;

import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A WidgetFilter which responds to registered signals.
 */
public class SignalWidgetFilter extends WidgetFilter {
    // saves some reflection cruft by associating methods with class signals
    private Map<Class, Object> signalMethods = new HashMap<Class, Object>();

    static final Object/*null equivalent*/ NOT_FOUND = new Object();

    private final IWidget widget;

    /**
     * Set on the first begin and never cleared in this class.
     */
    private boolean beginCalled;

    public SignalWidgetFilter(IWidget widget) {
        super(widget);
        this.widget = widget;
    }

    @Override
    public JComponent begin(IWidgetContainer container, IWidgetConfiguration config) {
        beginCalled = true;
        return super.begin(container, config);
    }

    @Override
    public void onSignal(WidgetSignal signal) {
        if (!beginCalled)
            return;

        Method m = getSignalMethod(signal);
        if (m == null) {
            // widgets need not handle every signal
            return;
        }

        try {
            // The widget's exceptions arrive wrapped. A RuntimeException cause is rethrown as it
            // is, so callers see the widget's own exception, while checked causes and errors are
            // wrapped with a dispatch message.
            m.invoke(widget, signal);
        } catch (InvocationTargetException t) {
            if (t.getCause() instanceof RuntimeException)
                throw (RuntimeException) t.getCause();
            throw new RuntimeException("unable to dispatch signal", t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("unable to dispatch signal", e);
        }
    }

    private Method getSignalMethod(WidgetSignal signal) {
        // A null from the map means the class has not been looked up yet, NOT_FOUND means it has
        // no handler, and anything else is the cached Method.
        Object cached = signalMethods.get(signal.getClass());
        if (NOT_FOUND == cached)
            return null;

        Method m = (Method) cached;
        if (m != null)
            return m;

        try {
            // For a signal of class FooSignal, onSignal(FooSignal) wins, then
            // onSignal(WidgetSignal). getMethod only sees public methods, inherited ones included.
            m = widget.getClass().getMethod("onSignal", signal.getClass());
        }
        catch (NoSuchMethodException e) {
            // no method for this signal type, try the generic one
            try {
                m = widget.getClass().getMethod("onSignal", WidgetSignal.class);
            }
            catch (NoSuchMethodException e1) {
                // remember what was not found
                signalMethods.put(signal.getClass(), NOT_FOUND);
                return null;
            }
        }

        m.setAccessible(true);// allow calls on non-public widget classes
        signalMethods.put(signal.getClass(), m);

        return m;
    }
}
