/*
 * Holds the one GridsModel for the client and, once start is called, feeds it every
 * GridValuesMessage delivered through ClientController; before start the model receives no
 * updates.
 */
package com.brinovex.freeway.onramp.widgets.grids;

import com.brinovex.freeway.clientserver.messages.GridValuesMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.ConnectionMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.messaging.Dispatcher;

public class GridsController {

    private final static ClientController onRampController = ClientController.getController();
    /**
     * Created during class initialization; the private constructor keeps this the only instance.
     */
    private final static GridsController instance = new GridsController ();
    
    public static GridsController getSingleton () {
        return instance;
    }
    
    private final GridsModel model = new GridsModel();

    private GridsController() { }

    public void start() {
        // get rid of the connection message defaults.
        IOnRampSubscriber handler = new OnRampSubscriberAdapter () {
            @Dispatcher.onswing
            public void handleMessage(GridValuesMessage message) {
                // Forwards to GridsModel.updateGrids, which drops messages for grids without a
                // subscription.
                model.updateGrids(message);
            }

            @Override
            public void handleMessage(ConnectionMessage message) { }
        };

        onRampController.subscribe(handler);
    }

    public GridsModel getModel() {
        return model;
    }

}
