/*
 * Buffers incoming log messages per server/job pair and feeds them into the shared list model
 * behind the log table. messageReceived may run on any thread and touches the pending map only
 * under its lock. movePending runs on the Swing event thread: it drains that map through
 * removeOldestMessage and appends to logMessages, holding each pair to MAX_PER_JOB rows through
 * its LogTracker. updateJobs rebuilds the job choices on its own, and clearLog empties the log and
 * its trackers.
 */
package com.brinovex.freeway.onramp.widgets.logviewer;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.messages.LogMessage;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.widgets.joblist.JobListController;
import com.brinovex.freeway.onramp.widgets.joblist.JobListEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class LogViewerModel {
    private ObjectLModel<LogMessage> logMessages = new ObjectLModel<LogMessage>();
    public final ObjectLModel<String> jobs = new ObjectLModel<String>();
    private Map<LogTrackerKey, List<LogMessage>> pending = new HashMap<LogTrackerKey, List<LogMessage>>();

    /**
     * Per server/job bookkeeping for logMessages: count is the number of rows the pair has added,
     * and oldestIndex is where the scan for its oldest row starts once the cap is hit. count stops
     * growing at the cap, because at that point each new message replaces a row instead of adding
     * one.
     */
    private static class LogTracker {
        public static final int MAX_PER_JOB = 1000;
        int oldestIndex;
        int count;
    }

    private static class LogTrackerKey {
        String server;
        String jobid;

        public LogTrackerKey(String server, String jobid) {
            this.server = server;
            this.jobid = jobid;
        }

        public LogTrackerKey(LogTrackerKey key) {
            this(key.server, key.jobid);
        }

        /**
         * Both fields must be non-null here and in hashCode, since each calls methods on them
         * directly.
         */
        @Override
        public boolean equals(Object o) {
            LogTrackerKey other = (LogTrackerKey) o;
            return server.equals(other.server) && jobid.equals(other.jobid);
        }

        @Override
        public int hashCode() {
            // The server hash is shifted 8 bits before the XOR, so swapping the server and job
            // values usually gives a different hash.
            return server.hashCode() << 8 ^ jobid.hashCode();
        }
    }
    private Map<LogTrackerKey, LogTracker> logtrackers = new HashMap<LogTrackerKey, LogTracker>();

    /**
     * "All" is added up front so the job list has its catch-all choice before updateJobs first
     * runs.
     */
    public LogViewerModel() {
        jobs.addElement("All");
    }

    public ObjectLModel<LogMessage> getLogMessages() {
        return logMessages;
    }

    // Reused lookup key, guarded by the pending lock; a copy is stored when a new entry is added.
    private LogTrackerKey key = new LogTrackerKey(null, null);
    public void messageReceived(LogMessage message) {
        synchronized (pending) {
            key.server = message.machine;
            key.jobid = message.jobId;
            List msgs = pending.get(key);
            if (msgs == null) {
                msgs = new LinkedList();
                pending.put(new LogTrackerKey(key), msgs);
            }
            // A pair with 1000 messages still waiting drops its oldest queued one, so each pending
            // queue holds at most MAX_PER_JOB messages between calls to movePending.
            if (msgs.size() == LogTracker.MAX_PER_JOB) {
                msgs.remove(0);
            }
            msgs.add(message);
        }
    }

    // Moves pending messages into the log for up to 500 ms; once a server/job has reached
    // the per-job limit, its oldest logged message is replaced by the new one.
    public void movePending() {
        assert SwingUtilities.isEventDispatchThread();

        // lastKey and tracker cache the tracker across consecutive messages of the same pair, and
        // startIndex carries the scan position through such a run.
        LogTrackerKey lastKey = null;
        LogTracker tracker = null;
        int startIndex = 0;
        long stime = System.currentTimeMillis();
        while (true) {
            LogMessage m = removeOldestMessage();
            if (m == null) {
                break;
            }
            LogTrackerKey key = new LogTrackerKey(m.machine, m.jobId);
            if (lastKey == null || !key.equals(lastKey)) {
                tracker = logtrackers.get(key);
                if (tracker == null) {
                    tracker = new LogTracker();
                    logtrackers.put(key, tracker);
                }
                lastKey = key;

                startIndex = tracker.oldestIndex;
            }

            int total = logMessages.getSize();
            // At the cap, the scan moves forward from startIndex to the first row of the same
            // pair, removes it and appends the new message. Later rows shift up one place, so each
            // tracker whose oldestIndex lies past the removed row is lowered: removing index 5
            // turns another tracker's 8 into 7 and leaves a 3 as it is.
            if (tracker.count == LogTracker.MAX_PER_JOB) {
                int i = startIndex;
                while (i < total) {
                    LogMessage current = logMessages.getElementAt(i);
                    if (key.server.equals(current.machine) && key.jobid.equals(current.jobId)) {
                        logMessages.removeElementAt(i);
                        logMessages.addElement(m);
                        for (LogTracker otherTracker : logtrackers.values()) {
                            if (otherTracker.oldestIndex > i) {
                                otherTracker.oldestIndex--;
                            }
                        }
                        tracker.oldestIndex = i;
                        break;
                    }
                    i++;
                    startIndex++;
                }
            } else {
                logMessages.addElement(m);
                tracker.count++;
            }

            // The time is checked after each message, so every call handles at least one message
            // if any is pending, and the rest wait for the next call.
            if (System.currentTimeMillis() - stime > 500) {
                break;
            }
        }
    }

    /**
     * Compares only the head of each non-empty queue and removes the one with the smallest time.
     * It returns null once every queue is empty, which ends the movePending loop.
     */
    private LogMessage removeOldestMessage() {
        List<LogMessage> oldest = null;
        synchronized (pending) {
            for (List<LogMessage> queue : pending.values()) {
                if (queue.isEmpty()) {
                    continue;
                }
                if (oldest == null || queue.get(0).time < oldest.get(0).time) {
                    oldest = queue;
                }
            }

            if (oldest != null) {
                return oldest.remove(0);
            } else {
                return null;
            }
        }
    }

    /**
     * Builds All and Freeway, then the sorted running ids, then the sorted, de-duplicated ids with
     * "!" and "." stripped, then the sorted stopped ids, each non-empty group after a
     * "{separator}". For example, running "x" and stopped "y" give All, Freeway, {separator}, x,
     * {separator}, x, y, {separator}, y.
     */
    public void updateJobs() {
        List<String> newlist = new LinkedList<String>();

        newlist.add("All");
        newlist.add("Freeway");

        List<String> running = new LinkedList<String>();
        List<String> notrunning = new LinkedList<String>();
        List<String> meta = new LinkedList<String>();
        for (JobListEntry entry : JobListController.getSingleton().getModel().jobListTableModel) {
            if(entry.status.running) {
                running.add(entry.status.jobid);
            } else {
                notrunning.add(entry.status.jobid);
            }
            String jobid = StringUtils.stripStart(entry.status.jobid, "!");
            jobid = StringUtils.stripTrail(jobid, ".");
            if(!meta.contains(jobid)) {
                meta.add(jobid);
            }
        }
        Collections.sort(running);
        Collections.sort(notrunning);
        Collections.sort(meta);

        if(running.size() > 0) {
            newlist.add("{separator}");
            newlist.addAll(running);
        }

        if(meta.size() > 0) {
            newlist.add("{separator}");
            newlist.addAll(meta);
        }

        if(notrunning.size() > 0) {
            newlist.add("{separator}");
            newlist.addAll(notrunning);
        }

        // The list is rewritten only when its contents differ, so an unchanged job list causes no
        // model changes.
        if(!jobs.isEqual(newlist)) {
            jobs.removeAllElements();
            jobs.addAll(newlist);
        }
    }

    /**
     * Only the displayed log and its trackers are reset, and under the pending lock; messages
     * still queued in pending show up on the next movePending. Clearing the trackers restarts
     * their counts at zero to match the empty list.
     */
    public void clearLog() {
        synchronized (pending) {
            logMessages.removeAllElements();
            logtrackers.clear();
        }
    }
}
