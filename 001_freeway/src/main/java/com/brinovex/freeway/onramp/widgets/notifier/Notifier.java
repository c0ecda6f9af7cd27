/*
 * Static entry points for reporting messages and errors. If the onramp.notifier.nogui system
 * property was true when the class loaded, every entry point only logs. Otherwise the message is
 * handed, on the Swing event thread, to NotifierController's text log and, for structured or error
 * messages, to the NotifierDialog list.
 */
package com.brinovex.freeway.onramp.widgets.notifier;

import com.brinovex.cityfront.common.util.SwingUtil;
import com.brinovex.citylibrary.logging.log4j.ThreadedLogger;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.messages.NotifyMessage;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class Notifier {

    /**
     * Read once at class load, so changing the property later has no effect.
     */
    private static final boolean NO_GUI_MODE = Boolean.getBoolean("onramp.notifier.nogui");
    private static final Logger LOG = ThreadedLogger.getLogger("notifier");

    public static void notify(final String msg) {
        LOG.info(msg);
        if (NO_GUI_MODE) {
            return;
        }
        SwingUtil.executeInEDT(new Runnable() {
            @Override
            public void run() {
                NotifierController.notify(msg);
            }
        });
    }

    /**
     * The GUI path logs msg.text and appends it to the controller's text view through
     * notify(String), then adds the full message to the dialog.
     */
    public static void notify(final NotifyMessage msg) {
        if (NO_GUI_MODE) {
            LOG.info(msg);
            return;
        }
        SwingUtil.executeInEDT(new Runnable()  {
            @Override
            public void run() {
                Notifier.notify(msg.text);
                NotifierDialog.notify(msg);
            }
        });
    }

    public static void notifyAsError(final String msg) {
        notifyAsError("system", msg);

    }


    /**
     * In GUI mode nothing is logged here; the error goes only to the text view and to the dialog
     * as an ERROR-level message with the given qualifier.
     */
    public static void notifyAsError(final String qualifier, final String msg) {
        if (NO_GUI_MODE) {
            LOG.error(msg);
            return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                NotifierController.notifyAsError(qualifier, msg);
                NotifierDialog.notify(new NotifyMessage(qualifier, msg, IContainer.NotifyLevel.ERROR));
            }
        });
    }

    public static void  notifyAsError(final String message, final Throwable t) {
        if (NO_GUI_MODE) {
            LOG.error(message, t);
            return;
        }
        // The stack trace is rendered to a string before scheduling so the text view gets the full
        // trace, while the dialog gets only message, a space and t.getMessage(), which reads
        // "null" when the throwable has no message.
        final StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        System.err.println(sw.toString());
        LOG.error(message, t);
        SwingUtil.executeInEDT(new Runnable() {
            @Override
            public void run() {
                NotifierController.notifyAsError(message, sw.toString());
                NotifierDialog.notify(new NotifyMessage("system", message + " " + t.getMessage(), IContainer.NotifyLevel.ERROR));
            }
        });
    }
}
