package com.brinovex.freeway.onramp.widgets.custom;

import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.api.services.IInstrumentService;
import com.brinovex.freeway.onramp.api.services.IOrderService;
import com.brinovex.freeway.onramp.api.services.IQuoteService;
import com.brinovex.freeway.onramp.api.services.ISetupService;
import com.brinovex.freeway.onramp.api.services.ITheoService;
import com.brinovex.freeway.onramp.api.services.ITradeService;

import javax.swing.Action;

/**
 * Gives widgets access to the services and a few UI specific methods.
 */
public interface IWidgetController {
    /**
     * Adds the action to all widgets.
     *
     * @param action action to add
     */
    public void addGlobalAction(Action action);

    /**
     * Removes the action from all widgets.
     *
     * @param action action to remove
     */
    public void removeGlobalAction(Action action);

    /**
     * Subscribes the widget to signals.
     */
    public void subscribeToSignals(IWidget widget);

    /**
     * Unsubscribe from signals.
     */
    public void unsubscribeFromSignals(IWidget widget);

    /**
     * Instructs the controller to update all widgets.
     */
    public void updateWidgets();

    /**
     * Every service getter except the setup one returns a widget-only extension of the public
     * service interface. The extension adds listener registration keyed by the widget itself, and
     * removeListener expects a widget that was added earlier.
     */
    public IInstrumentServiceNonPublic getInstrumentService();

    public IQuoteServiceNonPublic getQuoteService();

    public ITheoServiceNonPublic getTheoService();

    public IOrderServiceNonPublic getOrderService();

    public ITradeServiceNonPublic getTradeService();

    /**
     * The setup service is returned as the public interface, with no listener registration.
     */
    public ISetupService getSetupService();

    /**
     * Instrument methods available to widgets.
     */
    interface IInstrumentServiceNonPublic extends IInstrumentService {
        /** Adds an instrument listener. */
        public void addListener(IWidget widget);

        /** Removes a previously added instrument listener. */
        public void removeListener(IWidget widget);

        /** Returns the id symbol for an instrument id. */
        public String getIdSymbol(long id);
    }

    /**
     * Quote methods available to widgets.
     */
    interface IQuoteServiceNonPublic extends IQuoteService {
        /** Adds a quote listener. */
        public void addListener(IWidget widget);

        /** Removes a previously added quote listener. */
        public void removeListener(IWidget widget);
    }

    /**
     * Theo methods available to widgets.
     */
    interface ITheoServiceNonPublic extends ITheoService {
        /** Adds a theo listener. */
        public void addListener(IWidget widget);

        /** Removes a previously added theo listener. */
        public void removeListener(IWidget widget);
    }

    /**
     * Order methods available to widgets.
     */
    interface IOrderServiceNonPublic extends IOrderService {
        /** Adds an order listener. */
        public void addListener(IWidget widget);

        /** Removes a previously added order listener. */
        public void removeListener(IWidget widget);
    }

    /**
     * Trade methods available to widgets.
     */
    interface ITradeServiceNonPublic extends ITradeService {
        /** Adds a trade listener. */
        public void addListener(IWidget widget);

        /** Removes a previously added trade listener. */
        public void removeListener(IWidget widget);
    }
}
