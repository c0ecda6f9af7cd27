/*
 * Connects one widget to the client's shared services. It hands out probe and grid subscriptions,
 * opens message channels for quotes, orders and trades, forwards signals, and records global
 * actions so they can be undone later. Construction checks the widget for a public onSignal
 * handler and subscribes it through the controller. Probe values arrive through probeChanged,
 * which this container receives as a probes-model listener while at least one probe is open, and
 * are fanned out to every probe. Grid events come from the grids model through each MyGrid, and
 * cleanup reverses the subscriptions, closes grids and removes actions and listeners.
 */
package com.brinovex.freeway.onramp.widgets.custom;

import com.brinovex.citylibrary.datastructures.ConcurrentHashSet;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.WidgetSignal;
import com.brinovex.freeway.api.messages.Signal;
import com.brinovex.freeway.clientserver.messages.SendSignalRequest;
import com.brinovex.freeway.container.ProbeDefinition;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.api.AbstractWidget;
import com.brinovex.freeway.onramp.api.IGrid;
import com.brinovex.freeway.onramp.api.IProbe;
import com.brinovex.freeway.onramp.api.IWidget;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.api.services.IInstrumentService;
import com.brinovex.freeway.onramp.api.services.IJobService;
import com.brinovex.freeway.onramp.api.services.IOrderService;
import com.brinovex.freeway.onramp.api.services.IQuoteService;
import com.brinovex.freeway.onramp.api.services.ISetupService;
import com.brinovex.freeway.onramp.api.services.ITheoService;
import com.brinovex.freeway.onramp.api.services.ITradeService;
import com.brinovex.freeway.onramp.ui.GridTableModel;
import com.brinovex.freeway.onramp.widgets.grids.GridsController;
import com.brinovex.freeway.onramp.widgets.grids.GridsModel;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;
import com.brinovex.freeway.onramp.widgets.probes.ProbesController;
import com.brinovex.freeway.onramp.widgets.probes.ProbesModel;
import com.brinovex.messaging.IChannel;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Base implementation of the widget container.
 */
public abstract class WidgetContainer implements IWidgetContainer,
        ProbesModel.Listener {

    /**
     * EXTENDED: Get current list of available probes.
     *
     * @return array of probe names
     */
    @Override
    public String[] getProbeNames() {
        // Names are copied in the model's iteration order into an array sized from the same
        // collection, so an empty model gives an empty array, not null.
        Collection<ProbeDefinition> defs = ProbesController.getSingleton()
                .getModel().getProbes();
        String[] names = new String[defs.size()];
        int index = 0;
        for (ProbeDefinition pd : defs) {
            names[index++] = pd.getFullyQualifiedName();
        }
        return names;
    }

    @Override
    public void signalWidgets(final WidgetSignal signal) {
        // TODO only allow signals if a specific permission?
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                ClientController.getController().publish(signal);
                return null;
            }
        });
    }

    @Override
    public void signal(Signal signal) {
        // Unlike signalWidgets, which publishes on the client, this wraps the signal in a request
        // sent to the server.
        ClientController.getController().sendToServer(
                new SendSignalRequest(signal));
    }
    // =========================================================================

    @Override
    public abstract void restart();

    // =========================================================================
    // Update the controller with all global subscription and action data.
    // =========================================================================
    private IWidgetController controller;
    private IWidget widget;

    /**
     * Both arguments are used at once: the signal check calls widget.getClass(), so a null widget
     * throws NullPointerException here.
     */
    public WidgetContainer(IWidgetController controller, IWidget widget) {
        this.controller = controller;
        this.widget = widget;
        maybeSubscribeToSignals();
    }

    /**
     * EXTENDED: subscribe the widget to signals if it implements onSignal()
     */
    private void maybeSubscribeToSignals() {
        if (hasSignalHandler(widget)) {
            System.err.println("widget " + widget + " has signal handler");
            // Only widgets with their own onSignal are subscribed, so a widget that has only the
            // AbstractWidget version receives no signals.
            controller.subscribeToSignals(widget);
        }
    }

    /**
     * EXTENDED: check if a widget implements onSignal()
     *
     * @param widget
     * @return true if has onSignal() method
     */
    private boolean hasSignalHandler(IWidget widget) {
        // A WidgetFilter declares onSignal itself, so checking the filter would always match and
        // the wrapped widget's class is checked instead. Only one level of wrapping is removed.
        if (widget instanceof WidgetFilter) {
            widget = ((WidgetFilter) widget).getWidget();
        }
        return hasSignalHandler(widget.getClass());
    }

    /**
     * EXTENDED: check if a class implements onSignal()
     *
     * @param c
     * @return true if has onSignal() method
     */
    private boolean hasSignalHandler(Class c) {
        // getMethods lists public methods, including inherited ones. The first onSignal not
        // declared by AbstractWidget decides the result, so an override in any subclass counts
        // while the AbstractWidget one does not.
        for (Method m : c.getMethods()) {
            if ("onSignal".equals(m.getName())
                    && !AbstractWidget.class.equals(m.getDeclaringClass())) {
                return Modifier.isPublic(m.getModifiers());
            }
        }
        return false;
    }

    /**
     * Open probes and grids of this container. Copy-on-write lists let probeChanged and cleanup
     * iterate while other threads add or close entries.
     */
    private final CopyOnWriteArrayList<MyProbe> probes
            = new CopyOnWriteArrayList();
    private final CopyOnWriteArrayList<MyGrid> grids
            = new CopyOnWriteArrayList();

    @Override
    public IGrid subscribeToGrid(String gridName) {
        // Every call creates and records a new MyGrid, even for a name already subscribed. Each
        // one needs closing, which cleanup does for all recorded grids.
        MyGrid grid = new MyGrid(gridName);
        grids.add(grid);
        return grid;
    }

    @Override
    public IProbe subscribeToProbe(String probeName) {
        // the probe registers itself in the probes list
        return new MyProbe(probeName);
    }

    private class MyProbe implements IProbe {

        final String name;
        final CopyOnWriteArraySet<IProbe.Listener> listeners
                = new CopyOnWriteArraySet();
        /**
         * Latest value of a matching change; null until the first one arrives.
         */
        private Object value;

        public MyProbe(String probeName) {
            this.name = probeName;
            probes.add(this);
            // The container listens to the probes model only while it has probes: adding the first
            // probe registers it, and closing the last one removes it.
            if (probes.size() == 1) {
                ProbesController.getSingleton().getModel()
                        .addListener(WidgetContainer.this);
            }
        }

        @Override
        public void close() {
            probes.remove(this);
            if (probes.size() == 0) {
                ProbesController.getSingleton().getModel()
                        .removeListener(WidgetContainer.this);
            }
        }

        @Override
        public void addListener(IProbe.Listener l) {
            listeners.add(l);
        }

        @Override
        public String getString() {
            return value != null ? value.toString() : null;
        }

        @Override
        public Double getDouble() {
            // Any value that is not a Double, such as an Integer or a numeric String, gives null
            // here, while getString still returns its text.
            if (value instanceof Double) {
                return (Double) value;
            }
            return null;
        }

        void maybeChangeAndFire(String name, Object value) {
            // A change matches when its name equals this probe's name or ends with '!' followed by
            // it. For example, probe 'x' takes changes named 'x' and 'a!x' but not 'ax'. Listeners
            // receive the full incoming name, not the probe's.
            if (name.equals(this.name) || name.endsWith("!" + this.name)) {
                this.value = value;
                for (IProbe.Listener l : listeners) {
                    l.probeChanged(name, value);
                }
            }
        }

    }

    /**
     * Adapts one grids-model subscription to the widget's IGrid interface. Reads go straight to
     * the model's row and column lookups, and model events are forwarded to the widget's listeners
     * under the subscribed name.
     */
    private class MyGrid implements IGrid, GridsModel.GridModelListener {

        private final String name;
        private final GridsModel.GridModel model;
        private final ConcurrentHashSet<IGrid.Listener> listeners
                = new ConcurrentHashSet();
        private GridTableModel tableModel;

        public MyGrid(String gridName) {
            this.name = gridName;
            // subscribe registers this object as a model listener and returns the grid model that
            // all lookups use.
            this.model = GridsController.getSingleton().getModel()
                    .subscribe(gridName, this);
        }

        @Override
        public GridTableModel createTableModel() {
            // Each call replaces the stored table model, so only the latest one is detached in
            // close and refreshed in structureChanged.
            tableModel = new GridTableModel(model);
            return tableModel;
        }

        @Override
        public void addListener(IGrid.Listener l) {
            listeners.add(l);
        }

        @Override
        public void removeListener(IGrid.Listener l) {
            listeners.remove(l);
        }

        @Override
        public String getString(String row, String column)
                throws IllegalArgumentException, ClassCastException {
            Object val = getObject(row, column);
            return val != null ? val.toString() : null;
        }

        @Override
        public Double getDouble(String row, String column)
                throws IllegalArgumentException, ClassCastException {
            GridsModel.GridRow gr = model.findRow(row);
            if (gr == null) {
                return null;
            }
            int index = model.findColumn(column);
            if (index == -1) {
                return null;
            }
            // A missing row or column gives null. Otherwise the row's asDouble result is cast to
            // Double, so a value of another type surfaces as ClassCastException.
            return (Double) gr.asDouble(index);
        }

        @Override
        public Object getObject(String row, String column)
                throws IllegalArgumentException, ClassCastException {
            GridsModel.GridRow gr = model.findRow(row);
            if (gr == null) {
                return null;
            }
            int index = model.findColumn(column);
            if (index == -1) {
                return null;
            }
            // Raw column value at the model's column index, which may itself be null.
            return gr.columns[index];
        }

        @Override
        public void close() {
            // Unsubscribes from the grids model, then detaches the table model's list listener so
            // the Swing model stops receiving updates.
            GridsController.getSingleton().getModel().unsubscribe(name, this);
            if (tableModel != null) {
                model.removeListDataListener(tableModel.getListDataListener());
            }
        }

        @Override
        public void structureChanged(String gridName) {
            // Widget listeners run on the notifying thread. Only the table model update is moved
            // to the Swing event thread through invokeLater, because Swing models are meant to
            // change there.
            for (IGrid.Listener l : listeners) {
                l.structureChanged(name);
            }
            if (tableModel != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (tableModel != null) {
                            tableModel.structureChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void gridChanged(String gridName) {
            // not forwarded to widget listeners
        }

        @Override
        public void rowChanged(String gridName, String row) {
            // Events are passed on with this grid's subscribed name rather than the name the model
            // supplied.
            for (IGrid.Listener l : listeners) {
                l.rowChanged(name, row);
            }
        }

        @Override
        public void rowAdded(String gridName, String row) {
            for (IGrid.Listener l : listeners) {
                l.rowAdded(name, row);
            }
        }

        @Override
        public void rowRemoved(String gridName, String row) {
            for (IGrid.Listener l : listeners) {
                l.rowRemoved(name, row);
            }
        }

        @Override
        public void cleared(String gridName) {
            for (IGrid.Listener l : listeners) {
                l.cleared(name);
            }
        }
    }

    @Override
    public IInstrumentService getInstrumentService() {
        return controller.getInstrumentService();
    }

    @Override
    public IQuoteService getQuoteService() {
        return controller.getQuoteService();
    }

    @Override
    public ITheoService getTheoService() {
        return controller.getTheoService();
    }

    @Override
    public IOrderService getOrderService() {
        return controller.getOrderService();
    }

    @Override
    public ITradeService getTradeService() {
        return controller.getTradeService();
    }

    @Override
    public ISetupService getSetupService() {
        return controller.getSetupService();
    }

    @Override
    public IJobService getJobService() {
        // The job service comes from the job list singleton, not from the widget controller like
        // the other services.
        return JobListController.getSingleton();
    }

    private final Set<Action> actions = new LinkedHashSet<>(); // at widget scope
    private final Set<Action> globalActions = new LinkedHashSet<>(); // at global scope

    @Override
    public void addGlobalAction(Action action) {
        // Recorded here so cleanup can remove each action from the controller. The set keeps
        // insertion order and drops a repeated action.
        globalActions.add(action);
        controller.addGlobalAction(action);
    }

    /**
     * Open channels keyed by symbol, with the empty key for the all-symbols subscription.
     * clearSubscriptions closes and empties all three maps.
     */
    private final ConcurrentHashMap<String, IChannel> orderChannels = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, IChannel> tradeChannels = new ConcurrentHashMap();
    private final ConcurrentHashMap<String, IChannel> quoteChannels = new ConcurrentHashMap();

    @Override
    public void clearSubscriptions() {
        // remove all order, trade and quote subscriptions
        for (IChannel channel : orderChannels.values()) {
            channel.close();
        }
        orderChannels.clear();
        // Besides closing channels, the widget is removed as a listener from the order, trade and
        // quote services.
        controller.getOrderService().removeListener(widget);
        for (IChannel channel : tradeChannels.values()) {
            channel.close();
        }
        tradeChannels.clear();
        for (IChannel channel : quoteChannels.values()) {
            channel.close();
        }
        quoteChannels.clear();
        controller.getQuoteService().removeListener(widget);
        controller.getTradeService().removeListener(widget);
    }

    @Override
    public void subscribeToMarketData(String expression) {
        controller.getInstrumentService().addListener(widget);
    }

    @Override
    public void subscribeToBookDepth(String instrumentId) {
        controller.getInstrumentService().addListener(widget);
    }

    @Override
    public void subscribeToQuotes(String symbols) {
        // An empty symbol list opens one channel on the bare 'quotes.' name under the key ''.
        // Otherwise each symbol from StringUtils.toArray gets its own channel; for example, 'IBM'
        // listens on 'quotes.IBM'. Symbols already present are skipped, so repeated calls don't
        // open a second channel.
        if (StringUtils.isEmpty(symbols)) {
            if (!quoteChannels.containsKey("")) {
                quoteChannels.put("", ClientController.getController().listen("quotes."));
            }
        } else {
            for (String symbol : StringUtils.toArray(symbols)) {
                if (!quoteChannels.containsKey(symbol)) {
                    quoteChannels.put(symbol, ClientController.getController().listen("quotes." + symbol));
                }
            }
        }
        // The widget is added as a quote service listener on every call, whatever the symbols
        // were.
        controller.getQuoteService().addListener(widget);
    }

    @Override
    public void subscribeToTheos(String expression) {
        controller.getTheoService().addListener(widget);
    }

    @Override
    public void subscribeToOrders(String symbols) {
        // Same scheme as quotes, using 'orders.' channel names.
        if (StringUtils.isEmpty(symbols)) {
            if (!orderChannels.containsKey("")) {
                orderChannels.put("", ClientController.getController().listen("orders."));
            }
        } else {
            for (String symbol : StringUtils.toArray(symbols)) {
                if (!orderChannels.containsKey(symbol)) {
                    orderChannels.put(symbol, ClientController.getController().listen("orders." + symbol));
                }
            }
        }
        controller.getOrderService().addListener(widget);
    }

    @Override
    public void subscribeToTrades(String symbols) {
        // Same scheme as quotes, using 'trades.' channel names.
        if (StringUtils.isEmpty(symbols)) {
            if (!tradeChannels.containsKey("")) {
                tradeChannels.put("", ClientController.getController().listen("trades."));
            }
        } else {
            for (String symbol : StringUtils.toArray(symbols)) {
                if (!tradeChannels.containsKey(symbol)) {
                    tradeChannels.put(symbol, ClientController.getController().listen("trades." + symbol));
                }
            }
        }
        controller.getTradeService().addListener(widget);
    }

    @Override
    public void probesChanged() {
    }

    @Override
    public void probeChanged(String name, Object value) {
        // Each open probe checks the name itself, so one change can update several probes.
        for (MyProbe probe : probes) {
            probe.maybeChangeAndFire(name, value);
        }
    }

    /**
     * Clean up.
     */
    public void cleanup() {
        // clean up all subscriptions and actions
        clearSubscriptions();
        // Probes are dropped without calling close, so the probes-model listener is removed at the
        // end of cleanup instead.
        probes.clear();
        for (IGrid grid : grids) {
            grid.close();
        }
        grids.clear();
        // Global actions are removed from the controller before the local record is cleared.
        for (Action action : globalActions) {
            controller.removeGlobalAction(action);
        }
        globalActions.clear();
        actions.clear();
        controller.getInstrumentService().removeListener(widget);
        controller.getTheoService().removeListener(widget);
        controller.getQuoteService().removeListener(widget);
        System.err.println("unsubscribing " + widget + " from signals");
        // Signal unsubscription runs whether or not the constructor subscribed the widget.
        controller.unsubscribeFromSignals(widget);
        ProbesController.getSingleton().getModel().removeListener(this);
    }
}
