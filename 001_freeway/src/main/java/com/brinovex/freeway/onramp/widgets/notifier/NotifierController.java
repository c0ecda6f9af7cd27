/*
 * Singleton that owns the docked text view of notifications and feeds it from Notifier calls and
 * from messages received through ClientController. Calls that arrive before start() has created
 * the view are kept as Runnables in delayed. start() creates the view, subscribes the handler,
 * then replays and clears that queue, so earlier notifications reach the view in call order.
 */
package com.brinovex.freeway.onramp.widgets.notifier;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.clientserver.messages.LoadJobResponse;
import com.brinovex.freeway.messages.NotifyMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;
import com.brinovex.messaging.Dispatcher;

import java.util.LinkedList;
import java.util.List;

public class NotifierController {
    private static final ClientController controller = ClientController.getController();
    private NotifierView view;
    private final static NotifierController instance = new NotifierController();
    /**
     * Filled only while view is null; start() replays and empties it.
     */
    private static List<Runnable> delayed = new LinkedList<Runnable>();

    private NotifierController() {
    }

    public static NotifierController getSingleton() {
        return instance;
    }

    public void start() {
        view = new NotifierView();
        IOnRampSubscriber handler = new OnRampSubscriberAdapter() {
            public void handleMessage(final LoadJobResponse message) {
                // A failed upload job reports its output text as an error; any other status counts
                // as success.
                if (message.status == LoadJobResponse.Status.FAILED) {
                    Notifier.notifyAsError("Upload Job Failed", message.output);
                } else {
                    Notifier.notify("Upload Job Successful");
                }
            }

            @Dispatcher.onswing
            public void handleMessage(final NotifyMessage message) {
                //if user is specified filter for that user
                if (message.user!=null && !message.user.equals(controller.getCurrentUser()))
                    return ;
                Notifier.notify(message);
            }
        };
        controller.subscribe(handler);
        // run the notifications queued before the view existed
        for (Runnable r : delayed) {
            r.run();
        }
        delayed.clear();

        if (LayoutController.isDockingEnabled()) {
            view.show();
        }
    }

    public void stop() {
    }

    static void notify(final String text) {
        if (getSingleton().view != null) {
            getSingleton().view.notifyAsInfo("", text);
        } else {
            delayed.add(new Runnable() {
                @Override
                public void run() {
                    NotifierController.notify(text);
                }
            });
        }
    }

    static void notifyAsError(final String qualifier, final String text) {
        // For example, qualifier "system" and text "disk full" yield "system : disk full", while
        // an empty qualifier adds no prefix.
        final String prefix = StringUtils.isEmpty(qualifier)?"":qualifier+" : ";
        if (getSingleton().view != null) {
            getSingleton().view.notifyAsError("System Error", prefix + text);
        } else {
            // The raw qualifier is captured so the prefix is rebuilt when the call is replayed.
            delayed.add(new Runnable() {
                @Override
                public void run() {
                    notifyAsError(qualifier, text);
                }
            });
        }
    }

    public void show() {
        if (view != null) {
            view.show();
        }
    }
}
