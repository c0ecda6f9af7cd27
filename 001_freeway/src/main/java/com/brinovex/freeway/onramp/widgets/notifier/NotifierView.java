package com.brinovex.freeway.onramp.widgets.notifier;

import com.brinovex.freeway.onramp.ui.docking.DockingView;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;

import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.flexdock.view.View;

public class NotifierView  {


    private JTextArea textArea=new JTextArea();

    NotifierView() {
        textArea.setRows(20);
        textArea.setColumns(80);
        textArea.setEditable(false);

    }

    /**
     * Calls from other threads are re-posted to the event thread, so textArea is only changed
     * there.
     */
    public void notifyAsError(final String title, final String text) {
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
    }

    private void addText(String text) {
        textArea.append(new Date()+" : "+text+"\n");
        // Moving the caret to the end makes the enclosing scroll pane follow the newest line.
        textArea.setCaretPosition(textArea.getDocument().getLength());
    }

    /**
     * Each call creates and docks a new view around the same textArea, so the text so far is kept.
     */
    public void show() {
        View v = new DockingView("Notifications","Notifications");
        v.setContentPane(new JScrollPane(textArea));
        LayoutController.dock(v);
    }


}
