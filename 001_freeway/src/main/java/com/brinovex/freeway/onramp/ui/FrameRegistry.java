/*
 * Keeps a registry of application windows, each mapped to a string id, and restores each window's
 * saved size, location and visibility when it is registered. It writes that geometry back into the
 * current Settings' windowStates map in the second pre-save pass and, for registered dialogs and
 * frames, when they close. It also builds the windows-button popup menu, whose items show windows,
 * save and load named layouts on the server, create dashboards from local or server templates,
 * remove server templates, and open the user/group and about dialogs. All state is static and set
 * up in the static initializer, which also tracks the last deactivated window so getActiveWindow
 * can find a dialog parent when nothing is active.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.ObjectUtils;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.UserPermission;
import com.brinovex.freeway.clientserver.messages.GetSettingsListRequest;
import com.brinovex.freeway.clientserver.messages.GetSettingsListResponse;
import com.brinovex.freeway.clientserver.messages.GetTemplateListRequest;
import com.brinovex.freeway.clientserver.messages.GetTemplateListResponse;
import com.brinovex.freeway.clientserver.messages.GetTemplateRequest;
import com.brinovex.freeway.clientserver.messages.GetTemplateResponse;
import com.brinovex.freeway.clientserver.messages.LoadSettingsRequest;
import com.brinovex.freeway.clientserver.messages.RemoveJobJarRequest;
import com.brinovex.freeway.clientserver.messages.SaveSettingsRequest;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.widgets.about.AboutDialog;
import com.brinovex.freeway.onramp.widgets.dashboard.DashboardController;
import com.brinovex.freeway.onramp.widgets.notifier.Notifier;
import com.brinovex.freeway.onramp.widgets.notifier.NotifierDialog;
import com.brinovex.freeway.onramp.widgets.symbols.SymbolsController;
import com.brinovex.freeway.onramp.widgets.usergroup.UserGroupController;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.flexdock.docking.Dockable;
import org.flexdock.docking.DockingManager;

public class FrameRegistry
{
    /**
     * Registered windows mapped to the id their saved state is stored under; the LinkedHashMap
     * keeps registration order, which is the order frames appear in the popup menu.
     */
    static Map<Window, String> windows;
    /**
     * The last window that lost activation, kept by the focus listener below as a fallback parent
     * for dialogs.
     */
    static Window previousActive;
    /**
     * Fetched once when the class initializes; both register overloads dereference it, so the
     * controller must supply a non-null icon.
     */
    private static ImageIcon icon;

    /**
     * Runs once, on first use of the class, so the settings and focus listeners are each added a
     * single time.
     */
    static
    {
        windows = new LinkedHashMap<Window, String>();
        icon = ClientController.getController().getApplicationIcon();
        Settings.addListener(new Settings.SettingsListener()
        {
            @Override public void beforeLoad()
            {
            }

            @Override public void afterLoadPass1()
            {
            }

            @Override public void afterLoadPass2()
            {
            }

            @Override public void beforeSavePass1()
            {
            }

            // Copies every registered window's geometry into Settings.current() at this point in
            // the save sequence.
            @Override public void beforeSavePass2()
            {
                saveStates();
            }
        });
        // Remember the window that last lost activation, used as a fallback parent for dialogs
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("activeWindow", new PropertyChangeListener()
        {
            // The event's old value is the window that just lost activation; null old values are
            // skipped so previousActive keeps the last real window instead of being cleared.
            @Override public void propertyChange(PropertyChangeEvent evt)
            {
                Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                Window old = (Window) evt.getOldValue();
                if (old != null)
                    previousActive = old;
            }
        });
    }

    /**
     * Reads Settings.current() on every call, so after a different Settings object becomes current
     * its map is used; a null map is replaced with an empty HashMap so callers can put and remove
     * without null checks.
     */
    private static Map<String, WindowState> states()
    {
        Map<String, WindowState> states = (Map) Settings.current().windowStates;
        if (states == null)
        {
            states = (Map) (Settings.current().windowStates = new HashMap<>());
        }
        return states;
    }

    /**
     * The frame is keyed by its title, so two frames with the same title share one saved state;
     * unlike the other overload no close listener is added, so the frame stays registered after it
     * closes.
     */
    public static void register(final JFrame frame)
    {
        windows.put(frame, frame.getTitle());
        frame.setIconImage(icon.getImage());
        restoreWindowState(frame);
    }

    /**
     * Registering the same window again replaces its id but adds a second close listener.
     */
    public static void register(final Window window, String id)
    {
        windows.put(window, id);
        window.setIconImage(icon.getImage());
        restoreWindowState(window);
        if (window instanceof JDialog || window instanceof JFrame)
            window.addWindowListener(new WindowAdapter()
            {
                // windowClosed fires after the window is disposed; the state is saved before the
                // window is unregistered, so a later window registered with the same id comes back
                // with this size and position.
                @Override public void windowClosed(WindowEvent e)
                {
                    saveWindowState(window);
                    windows.remove(window);
                }
            });
    }

    /**
     * Removing the saved state too means a window later registered under the same id starts fresh:
     * shown at its own size unless it is a modal dialog.
     */
    public static void remove(Window frame)
    {
        String id = windows.remove(frame);
        if (id != null)
            states().remove(id);
    }

    /**
     * The saved state is dropped even if no window has this id; windows.values().remove
     * unregisters only the first window whose id equals this one.
     */
    public static void remove(String id)
    {
        if (id != null)
        {
            states().remove(id);
            windows.values().remove(id);
        }
    }

    /**
     * A state is looked up by the window's id; if none exists, a non-modal window is simply shown.
     * Modal dialogs are never made visible here because setVisible(true) on a modal JDialog blocks
     * until it closes, so showing them is left to the caller.
     */
    private static void restoreWindowState(Window w)
    {
        String id = windows.get(w);
        WindowState state = states().get(id);
        if (state != null)
        {
            w.setSize(state.size);
            w.setLocation(state.location);
            // Restored visibility is applied only to non-modal windows, so a hidden saved frame
            // stays hidden after registration.
            if (!isModalDialog(w))
                w.setVisible(state.visible);
        }
        else if (!isModalDialog(w))
        {
            w.setVisible(true);
        }
    }

    private static boolean isModalDialog(Window w)
    {
        if (!(w instanceof JDialog))
            return false;
        return ((JDialog) w).isModal();
    }

    @SuppressWarnings("unused") private static Rectangle getVirtualBounds()
    {
        Rectangle virtualBounds = new Rectangle();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        for (int j = 0; j < gs.length; j++)
        {
            GraphicsDevice gd = gs[j];
            GraphicsConfiguration[] gc = gd.getConfigurations();
            for (int i = 0; i < gc.length; i++)
            {
                virtualBounds = virtualBounds.union(gc[i].getBounds());
            }
        }
        return virtualBounds;
    }

    /**
     * Registered JFrames other than the notifier are listed in registration order, with JDialogs
     * left out. The notifier frame is always added after them, even if it was never registered.
     * The Users & Groups entry appears only for users with SECURITY permission. The menu opens at
     * the button's top-left corner.
     */
    public static void showMenu(JButton windowsButton)
    {
        JPopupMenu menu = new JPopupMenu();
        JFrame notificationFrame = NotifierDialog.getInstance();
        for (Window frame : windows.keySet())
        {
            if (frame instanceof JFrame)
                if (frame != notificationFrame)
                    menu.add(new MyMenuItem((JFrame) frame));
        }
        menu.add(new MyMenuItem(notificationFrame));
        menu.add(new JPopupMenu.Separator());
        menu.add(new ShowAllMenuItem());
        menu.add(new JPopupMenu.Separator());
        menu.add(new SelectSymbolsMenuItem());
        menu.add(new JPopupMenu.Separator());
        menu.add(new SaveAsDefaultMenuItem());
        menu.add(new SaveAsMenuItem());
        menu.add(new JPopupMenu.Separator());
        menu.add(new LoadDefaultMenuItem());
        menu.add(new LoadSpecifiedMenuItem());
        menu.add(new JPopupMenu.Separator());
        menu.add(new NewDashboardItem());
        menu.add(new NewDashboardFromLocalTemplateItem());
        menu.add(new NewDashboardFromServerTemplateItem());
        menu.add(new RemoveServerTemplatesItem());
        menu.add(new JPopupMenu.Separator());
        if (UserGroupController.getSingleton().hasPermission(UserPermission.SECURITY))
        {
            menu.add(new UserAndGroupsItem());
            menu.add(new JPopupMenu.Separator());
        }
        menu.add(new AboutMenuItem());

        menu.show(windowsButton, 0, 0);
    }

    private static void saveStates()
    {
        // saveWindowState only replaces values in the states map and never changes the windows
        // keys, so iterating over them here is not disturbed.
        for (Window frame : windows.keySet())
        {
            saveWindowState(frame);
        }
    }

    /**
     * Takes a fresh snapshot that replaces any earlier state for the same id; hidden windows are
     * recorded too, with visible false, so they are restored hidden.
     */
    private static void saveWindowState(Window w)
    {
        WindowState state = new WindowState();
        state.size = w.getSize();
        state.location = w.getLocation();
        state.visible = w.isVisible();
        states().put(windows.get(w), state);
    }

    /**
     * True only when a saved state exists for the window's id, not merely when the window is in
     * the registry; a window registered but never saved returns false.
     */
    public static boolean isRegistered(Window w)
    {
        return states().get(windows.get(w)) != null;
    }

    /**
     * The label is the frame's title at the time the menu is built; selecting the item shows or
     * raises that frame.
     */
    private static class MyMenuItem extends JMenuItem
    {
        public MyMenuItem(final JFrame frame)
        {
            super(frame.getTitle());
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    showWindow(frame);
                }
            });
        }
    }

    private static class ShowAllMenuItem extends JMenuItem
    {
        public ShowAllMenuItem()
        {
            super("Show All");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    // Covers every registered window, including dialogs, which the per-window
                    // entries leave out.
                    for (Window frame : windows.keySet())
                    {
                        showWindow(frame);
                    }
                }
            });
        }
    }

    private static class SelectSymbolsMenuItem extends JMenuItem
    {
        public SelectSymbolsMenuItem()
        {
            super("Select Symbols...");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    SymbolsController.getSingleton().selectActive();
                }
            });
        }
    }

    private static class SaveAsDefaultMenuItem extends JMenuItem
    {
        public SaveAsDefaultMenuItem()
        {
            super("Save As Default");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    // The layout is saved locally first; then the whole current Settings object,
                    // window states included, is serialized and sent under the fixed name
                    // "default", which Load Default asks for.
                    Settings.save();
                    OnRampController.getController().sendToServer(new SaveSettingsRequest("default", ObjectUtils.toByteArray(Settings.current())));
                }
            });
        }
    }

    private static class SaveAsMenuItem extends JMenuItem
    {
        public SaveAsMenuItem()
        {
            super("Save As ...");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    // showInputDialog returns null on cancel; a null or empty name skips both the
                    // local save and the upload.
                    String name = JOptionPane.showInputDialog(getActiveWindow(), "Enter layout name:");
                    if (!StringUtils.isEmpty(name))
                    {
                        Settings.save();
                        OnRampController.getController().sendToServer(new SaveSettingsRequest(name, ObjectUtils.toByteArray(Settings.current())));
                    }
                }
            });
        }
    }

    private static class LoadDefaultMenuItem extends JMenuItem
    {
        public LoadDefaultMenuItem()
        {
            super("Load Default");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    // Only sends the request and does not wait for a reply here.
                    OnRampController.getController().sendToServer(new LoadSettingsRequest("default"));
                }
            });
        }
    }

    private static class LoadSpecifiedMenuItem extends JMenuItem
    {
        public LoadSpecifiedMenuItem()
        {
            super("Load ...");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    // Blocks until the server replies; a null reply or a null or empty name list
                    // ends with an error notification instead of an empty chooser.
                    GetSettingsListResponse msg = OnRampController.getController().sendToServerAndWait(new GetSettingsListRequest(), GetSettingsListResponse.class);
                    if (msg == null || msg.names == null || msg.names.length == 0)
                    {
                        Notifier.notifyAsError("no settings available to load");
                    }
                    else
                    {
                        // Offers the returned names in a selection dialog with the first one
                        // preselected; a cancel returns null and nothing is requested.
                        String name = (String) JOptionPane.showInputDialog(getActiveWindow(), "Settings Name", "Select Settings To Load",
                                JOptionPane.QUESTION_MESSAGE, null, msg.names, msg.names[0]);
                        if (!StringUtils.isEmpty(name))
                        {
                            OnRampController.getController().sendToServer(new LoadSettingsRequest(name));
                        }
                    }
                }
            });
        }
    }

    private static class NewDashboardItem extends JMenuItem
    {
        public NewDashboardItem()
        {
            super("New Dashboard");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    DashboardController.getSingleton().newDashboard();
                }
            });
        }
    }

    private static class UserAndGroupsItem extends JMenuItem
    {
        public UserAndGroupsItem()
        {
            super("Users & Groups");
            addActionListener(new ActionListener()
            {

                @Override public void actionPerformed(ActionEvent e)
                {
                    UserGroupController.getSingleton().showUserGroups();
                }
            });
        }
    }

    private static class NewDashboardFromLocalTemplateItem extends JMenuItem
    {
        public NewDashboardFromLocalTemplateItem()
        {
            super("New Dashboard From Local Template");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    JFileChooser choose = new MyFileChooser();
                    choose.setFileFilter(new FileFilter()
                    {
                        @Override public boolean accept(File f)
                        {
                            // && binds tighter than ||, so this accepts files ending in
                            // ".dashboard" (case-sensitive) or any directory, letting the user
                            // browse into folders.
                            return f.isFile() && f.getName().endsWith(".dashboard") || f.isDirectory();
                        }

                        @Override public String getDescription()
                        {
                            return "Dashboard Template (.dashboard)";
                        }
                    });
                    if (choose.showOpenDialog(getActiveWindow()) == JFileChooser.APPROVE_OPTION)
                    {
                        File file = choose.getSelectedFile();
                        if (file != null)
                        {
                            DashboardController.getSingleton().newDashboardFromTemplate(file);
                        }
                    }
                }
            });
        }
    }

    private static class NewDashboardFromServerTemplateItem extends JMenuItem
    {
        public NewDashboardFromServerTemplateItem()
        {
            super("New Dashboard From Server Template");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    // A null reply ends the action with no message shown, unlike the layout Load
                    // item.
                    GetTemplateListResponse rsp = OnRampController.getController().sendToServerAndWait(new GetTemplateListRequest(), GetTemplateListResponse.class);
                    if (rsp == null)
                        return;
                    // A single-column chooser in which each template name is shown as-is.
                    ChooserDialog<String> dialog = new ChooserDialog<String>("Select a Server Template", rsp.list, new String[] { "Template" })
                    {
                        @Override public Object getColumnValue(String object, int columnIndex)
                        {
                            return object;
                        }
                    };
                    String choice = dialog.choose();
                    if (choice != null)
                    {
                        // A second blocking round trip fetches the chosen template's name and
                        // data; a null reply creates no dashboard.
                        GetTemplateResponse template = OnRampController.getController().sendToServerAndWait(new GetTemplateRequest(choice), GetTemplateResponse.class);
                        if (template != null)
                            DashboardController.getSingleton().newDashboardFromTemplate(template.name, template.data);
                    }
                }

            });
        }
    }

    private static class RemoveServerTemplatesItem extends JMenuItem
    {
        public RemoveServerTemplatesItem()
        {
            super("Remove Template(s) From Server");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    GetTemplateListResponse rsp = OnRampController.getController().sendToServerAndWait(new GetTemplateListRequest(), GetTemplateListResponse.class);
                    if (rsp == null)
                        return;
                    ChooserDialog<String> dialog = new ChooserDialog<String>("Select Server Template(s) To Remove", rsp.list, new String[] { "Template" })
                    {
                        @Override public Object getColumnValue(String object, int columnIndex)
                        {
                            return object;
                        }
                    };
                    // Multiple selection is allowed; one removal request per chosen name is sent
                    // without waiting, and a null result sends nothing.
                    Collection<String> choices = dialog.chooseMany();
                    if (choices != null)
                        for (String choice : choices)
                        {
                            OnRampController.getController().sendToServer(new RemoveJobJarRequest(choice));
                        }
                }
            });
        }
    }

    private static class AboutMenuItem extends JMenuItem
    {
        public AboutMenuItem()
        {
            super("About");
            addActionListener(new ActionListener()
            {
                @Override public void actionPerformed(ActionEvent e)
                {
                    AboutDialog dialog = new AboutDialog();
                    dialog.setVisible(true);
                }
            });
        }
    }

    /**
     * A hidden window is shown; a visible one is brought to the front instead.
     */
    private static void showWindow(Window frame)
    {
        if (!frame.isVisible())
        {
            frame.setVisible(true);
        }
        else
        {
            frame.toFront();
        }
    }

    /**
     * Stored as values in Settings.windowStates, so it must be Serializable for
     * ObjectUtils.toByteArray to serialize the settings when they are saved to the server.
     */
    private static class WindowState implements Serializable
    {
        /**
         * Derived from the string's hashCode, so it stays the same when the class's fields change
         * and serialized states are not rejected for a UID mismatch.
         */
        private static final long serialVersionUID = "WindowState".hashCode();

        Dimension size;
        Point location;
        boolean visible;

        @Override public String toString()
        {
            return "" + size + " @ " + location + ", visible = " + visible;
        }

    }

    /**
     * Falls back in three steps: the focus manager's active window if it is showing; otherwise
     * previousActive if it is still showing; otherwise the window holding the "main" dockable. The
     * result can still be null, which the JOptionPane and JFileChooser callers accept as no
     * parent.
     */
    public static Window getActiveWindow()
    {
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Window w = kfm.getActiveWindow();
        if (w == null || !w.isShowing())
        {
            w = previousActive;
            if (w != null)
            {
                if (!w.isShowing())
                    w = null;
            }
        }
        // Fall back to the window holding the main dockable
        if (w == null)
        {
            Dockable dockable = DockingManager.getDockable("main");
            if (dockable != null)
                w = SwingUtilities.getWindowAncestor(dockable.getComponent());
        }
        return w;
    }

}
