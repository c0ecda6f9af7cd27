/*
 * Tracks each server's status for the system status widget. start builds the view and subscribes
 * one handler to the on-ramp controller. That handler passes status messages to the view,
 * remembers the latest playback file list and stores the server list. On each reconnect it forgets
 * the per-server timestamps and asks the server for a fresh list. start must run before any status
 * message arrives, because the handler writes straight to view.
 */
package com.brinovex.freeway.onramp.widgets.systemstatus;

import com.brinovex.freeway.FreewayStatus;
import com.brinovex.freeway.clientserver.messages.GetServerListRequest;
import com.brinovex.freeway.clientserver.messages.GetServerListResponse;
import com.brinovex.freeway.onramp.ConnectionMessage;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.messaging.Dispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemStatusController {
  private static final OnRampController onRampController = OnRampController.getController();

  private SystemStatusView view;
  private static final SystemStatusController instance = new SystemStatusController();
  /**
   * Both arrays start empty so the getters never return null before the first reply. Later they
   * hold the message's own arrays as received.
   */
  private String[] servers = new String[0];
  private String[] playbackFiles = new String[0];

  private SystemStatusController() {
  }

  public static SystemStatusController getSingleton() {
    return instance;
  }

  public void start() {
    view = new SystemStatusView();

    IOnRampSubscriber handler = new OnRampSubscriberAdapter() {
      // The last timestamp of each server: each is that server's own nanoTime.
      final Map<String, Long> timestamps = new ConcurrentHashMap<String, Long>();

      @Dispatcher.onswing
      public void handleMessage(FreewayStatus message) {
        // ignore old messages if we broke connection to the server and reestablished it
        Long timestamp = timestamps.get(message.server);
        // A server with no stored timestamp always passes; otherwise the message must be strictly
        // newer. With 500 stored, a message stamped 500 is dropped and one stamped 501 is shown.
        if (timestamp == null || message.timestamp > timestamp) {
          view.updateStatus(message);
          timestamps.put(message.server, message.timestamp);
          playbackFiles = message.playbackStatus.files;
        }
      }

      public void handleMessage(ConnectionMessage message) {
        if (message.connected) {
          // Clearing lets the first status after a reconnect through even when that server's
          // counter now reads lower than before.
          timestamps.clear();
          OnRampController.getController().sendToServer(new GetServerListRequest());
        }
      }

      public void handleMessage(GetServerListResponse message) {
        servers = message.servers;
      }
    };
    onRampController.subscribe(handler);
  }

  public void stop() {
  }

  public String[] getServerList() {
    return servers;
  }

  public String[] getPlaybackFiles() {
    return playbackFiles;
  }

}
