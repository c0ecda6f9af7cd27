/*
 * Shows one tab per server, each holding a Key/Value table of that server's metrics, above a
 * playback control panel, all inside a docking view that the constructor docks. updateStatus
 * creates a server's model and tab the first time its name appears, then replaces that table's
 * rows on every message. The name of the selected tab's server is kept in selected. Only that
 * server's playback status is pushed to the control panel, both when the tab changes and when a
 * status update arrives.
 */
package com.brinovex.freeway.onramp.widgets.systemstatus;

import com.brinovex.freeway.FreewayStatus;
import com.brinovex.freeway.exchange.PlaybackStatus;
import com.brinovex.freeway.onramp.ui.ObjectJTable;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.ui.ObjectTModel;
import com.brinovex.freeway.onramp.ui.docking.DockingView;
import com.brinovex.freeway.onramp.ui.docking.LayoutController;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.flexdock.view.View;

public class SystemStatusView {
  /**
   * Keyed by server name; entries are added on first sight and never removed.
   */
  private Map<String, PerServerModel> models = new HashMap<String, PerServerModel>();
  private View dockingView;
  private PlaybackControlPanel control = new PlaybackControlPanel();
  /**
   * Stays null until a tab change is reported, and until then updateStatus never updates the
   * control panel.
   */
  private String selected;
  private JComponent container;


  SystemStatusView() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(control, BorderLayout.SOUTH);
    final JTabbedPane tabs = new JTabbedPane();
    tabs.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // The panel is looked up by the server name stored in the tab's model, so the control
        // shows whichever server's status was last stored for it.
        selected = ((ServerTab) tabs.getSelectedComponent()).model.server;
        PerServerModel model = models.get(selected);
        control.updateStatus(selected, model.playbackStatus);
      }
    });
    container = tabs;
    panel.add(container, BorderLayout.CENTER);

    dockingView = new DockingView("SystemStatus", "System Status");
    dockingView.setContentPane(panel);
    LayoutController.dock(dockingView);
  }

  public void updateStatus(FreewayStatus message) {
    PerServerModel model = models.get(message.server);
    if (model == null) {
      model = new PerServerModel(message.server);
      model.playbackStatus = message.playbackStatus;
      models.put(message.server, model);
      container.add(new ServerTab(model), model.server);
      container.validate();
      container.repaint();
    }
    model.playbackStatus = message.playbackStatus;
    // Rows are cleared and then refilled, so a key missing from the newest message also disappears
    // from the table.
    model.lmodel.removeAllElements();
    model.lmodel.addAll(message.metrics.entrySet());

    // Calling equals on model.server rather than on selected keeps this correct while selected is
    // still null.
    if (model.server.equals(selected)) {
      control.updateStatus(selected, model.playbackStatus);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  //// PRIVATE
  ///
  private static class ServerTab extends JComponent {
    private PerServerModel model;

    /**
     * The tab only wraps the server's table in a scroll pane; it keeps its model so the tab
     * listener can find the server name.
     */
    ServerTab(PerServerModel model) {
      this.model = model;
      setLayout(new GridLayout());
      add(new JScrollPane(model.table), BorderLayout.CENTER);
    }
  }

  /**
   * Per-server state. lmodel holds the metric entries, tmodel maps each entry to column 0 for the
   * key and column 1 for the value (null for any other column), and table displays tmodel.
   */
  private static class PerServerModel {
    private final String server;
    private PlaybackStatus playbackStatus;
    private final ObjectLModel<Map.Entry<String,Object>> lmodel = new ObjectLModel<Map.Entry<String,Object>>();
    private final ObjectJTable<Map.Entry<String,Object>> table;
    private final ObjectTModel<Map.Entry<String,Object>> tmodel= new ObjectTModel<Map.Entry<String,Object>>(lmodel, new String[]{"Key", "Value"}) {
      public Object getColumnValue(Map.Entry<String, Object> object, int columnIndex) {
        if (columnIndex == 0) {
          return object.getKey();
        } else if (columnIndex == 1) {
          return object.getValue();
        } else {
          return null;
        }
      }
    };

    public PerServerModel(String server) {
      this.server = server;
      table = new ObjectJTable<Map.Entry<String,Object>>(tmodel);
    }
  }
}
