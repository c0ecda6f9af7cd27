/*
 * Shows each LogMessage as a four-column row over a shared ObjectLModel. The column constants are
 * the indices other code uses, for example to format the TIME column.
 */
package com.brinovex.freeway.onramp.widgets.logviewer;

import com.brinovex.freeway.messages.LogMessage;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.ui.ObjectTModel;

public class LogViewerTableModel extends ObjectTModel<LogMessage> {
    public static final int SERVER = 0;
    public static final int TIME = 1;
    public static final int JOBID = 2;
    public static final int TEXT = 3;

    public LogViewerTableModel(ObjectLModel<LogMessage> model) {
        super(model, new String[]{"Server", "Time", "Job", "Message"});
    }

    /**
     * Maps a column index to a message field and returns null for any index outside 0 to 3.
     */
    @Override
    public Object getColumnValue(LogMessage m, int column) {
        switch (column) {
            case SERVER: return m.machine;
            case TIME: return m.us;
            case JOBID: return m.jobId;
            case TEXT: return m.text;
            default:
                return null;
        }
    }
}
