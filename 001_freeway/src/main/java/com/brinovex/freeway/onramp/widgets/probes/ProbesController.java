/*
 * Singleton that connects the on-ramp client link to one shared ProbesModel. start subscribes a
 * handler that writes value messages and snapshot responses into the model and requests a new
 * snapshot each time a connection message reports connected. Nothing reaches the model until start
 * has been called. ProbesModel also calls getProbeSnapshot when it sees probe names it has no
 * definition for.
 */
package com.brinovex.freeway.onramp.widgets.probes;

import com.brinovex.freeway.clientserver.messages.ProbeSnapshotRequest;
import com.brinovex.freeway.clientserver.messages.ProbeSnapshotResponse;
import com.brinovex.freeway.clientserver.messages.ProbeValuesMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.ConnectionMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.messaging.Dispatcher;

public class ProbesController {

    /**
     * Declared before instance, so it is already set when the constructor runs during class
     * initialisation.
     */
    private static final ClientController onRampController = ClientController.getController();

    private static final ProbesController instance = new ProbesController();

    public final static ProbesController getSingleton() {
        return instance;
    }

    private final ProbesModel model = new ProbesModel();

    private ProbesController() {
    }

    public void start() {
        IOnRampSubscriber handler = new OnRampSubscriberAdapter() {
            // Both model writes are marked @Dispatcher.onswing, so the model is updated on the
            // Swing dispatch path that listeners react on.
            @Dispatcher.onswing
            public void handleMessage(ProbeValuesMessage message) {
                model.updateProbeValues(message.names, message.values);
            }

            @Dispatcher.onswing
            public void handleMessage(ProbeSnapshotResponse message) {
                model.updateProbes(message.machine, message.probes, message.values);
            }

            // Carries no onswing marker; it only sends a request, and the response comes back
            // through the snapshot handler above.
            public void handleMessage(ConnectionMessage message) {
                if (message.connected) {
                    // Each reconnect refills the model, because updateProbes replaces a server's
                    // definitions as a whole.
                    getProbeSnapshot();
                }
            }
        };
        onRampController.subscribe(handler);
    }

    public void getProbeSnapshot() {
        onRampController.sendToServer(new ProbeSnapshotRequest());
    }

    public ProbesModel getModel() {
        return model;
    }
}
