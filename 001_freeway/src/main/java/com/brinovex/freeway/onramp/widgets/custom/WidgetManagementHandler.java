package com.brinovex.freeway.onramp.widgets.custom;

import com.brinovex.citylibrary.utilities.IOUtils;
import com.brinovex.freeway.clientserver.messages.GetJarDownloadResponse;
import com.brinovex.freeway.clientserver.messages.GetJarListResponse;
import com.brinovex.freeway.clientserver.messages.JarDownloadRequest;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.freeway.onramp.widgets.dashboard.WidgetUpdatesDialog;
import com.brinovex.freeway.onramp.widgets.notifier.Notifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

/**
 * Client-server message handler for widget management maintenance.
 */
public class WidgetManagementHandler extends OnRampSubscriberAdapter {

  private final File widgetsdir;
  private final IWidgetController widgetsController;
  private final ClientController clientController;

  public WidgetManagementHandler(File widgetsdir, IWidgetController controller) {
    this.clientController = ClientController.getController();
    this.widgetsdir = widgetsdir;
    this.widgetsController = controller;
  }

  private final Map<String, Long> downloadRequested = new ConcurrentHashMap();

  public synchronized void handleMessage(GetJarListResponse message) {
    for (GetJarListResponse.Entry entry : message.jars) {
      if (!entry.isWidgetJar()) {
        continue; // skip non-widget jars
      }
      // check if exists and timestamp of existing file matches
      File file = new File(widgetsdir, entry.name);
      if (file.exists() && file.lastModified() == entry.timestamp) {
        continue; // same file name and timestamp, skip since it is current
      }
      // skip if already requested from server with the same timestamp
      Long ts = downloadRequested.put(entry.name, entry.timestamp);
      if (ts != null && ts == entry.timestamp) {
        continue;
      }
      // request download of new or updated jar
      clientController.sendToServer(new JarDownloadRequest(entry.name));
    }

    boolean changed = false;
    Set<String> jars = new HashSet();
    for (GetJarListResponse.Entry e : message.jars) {
      if (!e.isWidgetJar()) {
        continue; // skip non-widget jars
      }
      jars.add(e.name);
    }
    for (File jar : widgetsdir.listFiles()) {
      if (!jars.contains(jar.getName())) {
        Notifier.notify("removed jar '" + jar + "'");
        jar.delete();
        changed = true;
      }
    }
    
    if (changed) {
     SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          WidgetUpdatesDialog.maybeShow(widgetsController);
        }
      });
    }  
  }

  public void handleMessage(GetJarDownloadResponse message) {
    downloadRequested.remove(message.filename); // asked again if the jar goes and comes back
    try {
      File file = resolveInWidgetsDir(message.filename);
      // written beside the jar and moved over it in one step: a loader that has the old jar open keeps reading it
      File part = new File(file.getParentFile(), file.getName() + ".part");
      IOUtils.writeFile(part, message.data);
      Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      file.setLastModified(message.timestamp);
      Notifier.notify("downloaded widget jar '" + message.filename + "', length " + message.data.length);
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          WidgetUpdatesDialog.maybeShow(widgetsController);
        }
      });
    } catch (IOException e) {
      Notifier.notifyAsError("unable to write widget jar '" + message.filename + "'", e);
    }
  }

  private File resolveInWidgetsDir(String name) throws IOException {
    File dir = widgetsdir.getCanonicalFile();
    File file = new File(dir, name).getCanonicalFile();
    if (file.equals(dir) || !file.toPath().startsWith(dir.toPath())) {
      throw new IOException("widget jar name '" + name + "' is outside of " + dir);
    }
    return file;
  }
}
