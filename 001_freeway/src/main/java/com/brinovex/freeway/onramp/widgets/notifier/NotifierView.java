/*
 * Appends timestamped notification lines to a read-only text area shown inside a dockable view.
 * Both public notify methods re-post themselves to the Swing event thread when called from
 * elsewhere, so the text area is only touched there. The error path also docks the view if the
 * area is not on screen, while info lines are only appended.
 */
package com.brinovex.freeway.onramp.widgets.notifier;

import com.brinovex.freeway.onramp.ui.docking.DockingView;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;

import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.flexdock.docking.Dockable;
import org.flexdock.docking.DockingManager;
import org.flexdock.view.View;

public class NotifierView  {


    private JTextArea textArea=new JTextArea();

    private View view;

    NotifierView() {
        textArea.setRows(20);
        textArea.setColumns(80);
        textArea.setEditable(false);

    }

    public void notifyAsError(final String title, final String text) {
        // Re-posting the same call, instead of running it here, keeps every text area update on
        // the event thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    notifyAsError(title, text);
                }
            });
            return;
        }
        addTextAndShow(text);
    }

    private String encodeHtml(String text) {
        text = text.replace("&", "&amp;");
        text = text.replace(" ", "&nbsp;");
        text = text.replace("\n", "<br>");
        return text;
    }

    public void notifyAsInfo(final String title, final String text) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    notifyAsInfo(title, text);
                }
            });
            return;
        }
        addText(text);
    }

    private void addTextAndShow(String text) {
        addText(text);
        // textArea.isShowing() stays false until show() has put the area on screen, so the first
        // error docks the view.
        if (!textArea.isShowing()) {
            show();
        }
    }

    private void addText(String text) {
        textArea.append(new Date()+" : "+text+"\n");
        // Moving the caret to the document end makes the scroll pane follow the newest line.
        textArea.setCaretPosition(textArea.getDocument().getLength());
    }

    /**
     * The first call creates the one view around textArea; each call docks it unless it is docked.
     */
    public void show() {
        if (view == null) {
            view = new DockingView("Notifications","Notifications");
            view.setContentPane(new JScrollPane(textArea));
        }
        if (!DockingManager.isDocked((Dockable) view)) {
            LayoutController.dock(view);
        }
    }


}
