/*
 * Opens a non-modal, fixed-size window showing a BookDepthComponent for one instrument. On opening
 * it installs the ladder and subscribes to the servers' data; closing by the window or by Escape
 * disposes it, which unsubscribes and then deinstalls. Dialogs opened within 250 ms of each other
 * are cascaded using static offsets shared by all dialogs.
 */
package com.brinovex.freeway.onramp.widgets.bookdepth;

import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.api.AbstractWidget;
import com.brinovex.freeway.onramp.api.helpers.SubscriptionExpression;
import com.brinovex.freeway.onramp.services.InstrumentService;
import com.brinovex.messaging.IChannel;

import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class BookDepthDialog extends JDialog {
    private BookDepthComponent ladder;
    /**
     * Shared by all dialogs: when the constructor last ran, and the cascade offset reached so far.
     */
    static long lastShow = 0;
    static int xOffset;
    static int yOffset;
    
    public BookDepthDialog(String server, final String instrumentId) {
        // Owned by the currently active window.
        super(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        this.ladder = new BookDepthComponent(InstrumentService.getSingleton(), server, instrumentId);
        setContentPane(this.ladder);
        setModal(false);
        setResizable(false);
        // Disposing fires windowClosed, where the subscriptions are released.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
            }
            
        @Override
        public void windowOpened(WindowEvent e) {
            // The ladder loads its book and subscribes to order messages before the server
            // channels are opened.
            ladder.install();
            subscribe(instrumentId);
        }

        @Override
        public void windowClosed(WindowEvent e) {
            unsubscribe();
            ladder.deinstall();
        }});
        // Escape anywhere inside the ladder disposes the dialog, which also runs the windowClosed
        // cleanup.
        this.ladder.registerKeyboardAction(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                BookDepthDialog.this.dispose();
            }}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        setTitle("'"+ instrumentId + "'");
        pack();
        setLocationRelativeTo(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow());
        // Example: three dialogs opened in quick succession are shifted by 0/0, 100/25 and 200/50
        // from their centred spot; a pause of 250 ms or more resets the offsets.
        if (System.currentTimeMillis() - lastShow < 250) {
            Point p = getLocation();
            p.translate(xOffset += 100, yOffset += 25);
            setLocation(p);
        } else {
            yOffset = xOffset = 0;
        }
        lastShow = System.currentTimeMillis();
    }

    /**
     * The servers' book depth and market data for the instrument, opened while the dialog is open.
     */
    private final List<IChannel> channels = new ArrayList<IChannel>();

    /**
     * Told by the instrument service of every instrument's updates while the dialog is open.
     */
    private AbstractWidget listener;

    /**
     * Asks the servers for the instrument's book depth and market data, as a dashboard's ladder
     * does, and has its updates redraw the ladder. An unknown instrument gets no subscription.
     */
    private void subscribe(final String instrumentId) {
        InstrumentDetails details = InstrumentService.getSingleton().getInstrument(instrumentId);
        if (details == null) return;
        Long longId = InstrumentService.getSingleton().getInstrumentId(instrumentId);
        if (longId != null) {
            // The book-depth channel needs the numeric instrument id; without one only market data
            // is requested.
            channels.add(ClientController.getController().listen("bd." + longId));
        }
        channels.add(ClientController.getController().listen("md." + SubscriptionExpression.getOne(details)));
        listener = new AbstractWidget() {
            public String getDescription() {
                return getTitle();
            }

            @Override
            public void onBookDepth(String idSymbol) {
                // Both callbacks ignore other instruments and call onBookDepth, so a last trade
                // also rebuilds the ladder and moves its orange highlight.
                if (instrumentId.equals(idSymbol)) ladder.onBookDepth(idSymbol);
            }

            @Override
            public void onMarketLast(String idSymbol, int quantity, double price, int volume) {
                if (instrumentId.equals(idSymbol)) ladder.onBookDepth(idSymbol);
            }
        };
        InstrumentService.getSingleton().addListener(listener);
    }

    private void unsubscribe() {
        if (listener != null) {
            InstrumentService.getSingleton().removeListener(listener);
            listener = null;
        }
        for (IChannel channel : channels) {
            channel.close();
        }
        // Clearing the list and the listener makes a second call do nothing.
        channels.clear();
    }
}
