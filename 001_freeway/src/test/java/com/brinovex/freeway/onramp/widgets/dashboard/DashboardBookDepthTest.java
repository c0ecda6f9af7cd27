/*
 * Checks that DashboardBookDepth removes its ladder when its instrument id is emptied. The widget
 * starts on the Swing thread inside a stub container, with "ES-Z25" configured and one component
 * shown. The test then sets the same configuration object's id to "" and calls
 * configurationChanged, after which the content pane must be empty.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import static org.junit.Assert.assertEquals;

import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.api.services.IInstrumentService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The dashboard's ladder of one instrument, in a container whose instrument service knows only
 * ES-Z25.
 */
public class DashboardBookDepthTest {

	@Test
	public void anEmptyInstrumentTakesTheLadderAway() throws Exception {
		// Creates a controller only when none is registered, so a run after other tests in the
		// same JVM keeps theirs.
		if (ClientController.getController() == null) {
			new OnRampController();
		}
		final DashboardBookDepth widget = new DashboardBookDepth();
		final DashboardBookDepth.BookDepthConfiguration config = new DashboardBookDepth.BookDepthConfiguration();
		config.instrumentId = "ES-Z25";
		// invokeAndWait runs begin on the Swing thread and returns only after it finishes, so the
		// component count below is already settled.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				widget.begin(container(), config);
			}
		});
		assertEquals(1, widget.getContentPane().getComponentCount());

		// The widget still holds this configuration object, so changing its field and then calling
		// configurationChanged is enough to reconfigure it.
		config.instrumentId = "";
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				widget.configurationChanged();
			}
		});
		assertEquals(0, widget.getContentPane().getComponentCount());
	}

	/**
	 * Both services are dynamic proxies: any method not handled here returns null, so a call on a
	 * method that returns a primitive would fail when the proxy unboxes that null.
	 */
	private static IWidgetContainer container() {
		final InstrumentDetails es = new InstrumentDetails();
		es.instrumentId = "ES-Z25";
		es.symbol = "ES";
		es.type = InstrumentDetails.Type.FUTURE;
		es.minimumPriceIncrement = 0.25;
		final IInstrumentService service = stub(IInstrumentService.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				// getInstrument answers only for "ES-Z25"; any other id, and every other method,
				// gets null.
				return method.getName().equals("getInstrument") && es.instrumentId.equals(args[0]) ? es : null;
			}
		});
		return stub(IWidgetContainer.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getName().equals("getInstrumentService") ? service : null;
			}
		});
	}

	/**
	 * The proxy is defined in the interface's own class loader and implements only that interface.
	 */
	private static <T> T stub(Class<T> type, InvocationHandler handler) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}
}
