package com.brinovex.freeway.onramp.widgets.notifier;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.cityfront.common.util.LookAndFeel;
import com.brinovex.citylibrary.utilities.DateUtils;
import com.brinovex.freeway.api.IContainer;
import com.brinovex.freeway.messages.NotifyMessage;
import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.ui.CircleIcon;
import com.brinovex.freeway.onramp.ui.FrameRegistry;
import com.brinovex.freeway.onramp.ui.ObjectJList;
import com.brinovex.freeway.onramp.ui.WrappingJLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.MouseInputAdapter;

public class NotifierDialog extends JFrame {

    private JPanel contentPane;
    private JButton btnClearAll;
    private JButton btnClearSelected;
    private JList listNotifications;
    private JCheckBox fieldDisableFocusGrab;
    private DefaultListModel model;
    private boolean scrollScheduled;

    private NotifierDialog() {
        $$$setupUI$$$();
        model = new DefaultListModel();
        setContentPane(contentPane);
        getRootPane().setDefaultButton(btnClearAll);
        setLocationRelativeTo(FrameRegistry.getActiveWindow());
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }

            @Override
            public void windowOpened(WindowEvent e) {

                setFocusableWindowState(true);
            }

            @Override
            public void windowDeiconified(WindowEvent e) {
                setFocusableWindowState(true);
            }
        });

        // call onCancel() on ESCAPE
        contentPane.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


        listNotifications.setModel(model);
        listNotifications.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        listNotifications.addMouseListener(new MouseInputAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Removes the clicked entry: the second press of a double-click has unselected it.
                int index = listNotifications.locationToIndex(e.getPoint());
                if (e.getClickCount() == 2 && index >= 0) {
                    model.remove(index);
                }
            }
        });
        listNotifications.setFixedCellHeight(-1);

        setSize(800, 600);
        setTitle("Notifications");
        FrameRegistry.register(this, NotifierDialog.class.getSimpleName());

        btnClearAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.removeAllElements();
            }
        });
        btnClearSelected.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Set<NotifyMessage> selected = new HashSet<NotifyMessage>();
                for (int i=0;i<model.getSize();i++) {
                    if (listNotifications.getSelectionModel().isSelectedIndex(i)) {
                        selected.add((NotifyMessage) model.getElementAt(i));
                    }
                }
                for (NotifyMessage m: selected) {
                    model.removeElement(m);
                }
            }
        });
        listNotifications.setCellRenderer(new NotifyMessageRenderer());
        fieldDisableFocusGrab.setSelected(Settings.current().disableNotifierFocusGrab);
        fieldDisableFocusGrab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Settings.current().disableNotifierFocusGrab = fieldDisableFocusGrab.isSelected();
            }
        });
    }


    private void createUIComponents() {
        listNotifications = new ObjectJList();
        listNotifications.setSelectionModel(new DefaultListSelectionModel() {
            @Override
            public void setSelectionInterval(int index0, int index1) {
                if (index0 == index1) {
                    if (isSelectedIndex(index0)) {
                        removeSelectionInterval(index0, index0);
                    } else {
                        addSelectionInterval(index0, index0);
                    }
                } else {
                    super.setSelectionInterval(index0, index1);
                }
            }

        });
    }

    private static class NotifyMessageRenderer extends JPanel implements ListCellRenderer {
        final JCheckBox selected = new JCheckBox();
        final JLabel info = new JLabel();
        final JLabel level = new JLabel();
        final JLabel text = new WrappingJLabel();
        final CircleIcon icon = new CircleIcon(16);

        NotifyMessageRenderer() {
            setLayout(new BorderLayout(5, 5));
            text.setFont(text.getFont().deriveFont(2 * text.getFont().getSize2D()));
            level.setIcon(icon);
            JPanel p = new JPanel(new BorderLayout(5, 2));
            p.add(info, BorderLayout.NORTH);
            p.add(text, BorderLayout.SOUTH);
            add(selected, BorderLayout.WEST);
            add(p, BorderLayout.CENTER);
            add(level, BorderLayout.EAST);
            setBorder(new CompoundBorder(new LineBorder(LookAndFeel.headerColor, 1), new EmptyBorder(5, 1, 5, 1)));
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            NotifyMessage m = (NotifyMessage) value;
            selected.setSelected(isSelected);
            if (m.level == IContainer.NotifyLevel.NORMAL || m.level == IContainer.NotifyLevel.BEEP) {
                icon.setVisible(false);
            } else {
                icon.setVisible(true);
                icon.setColor(m.level == IContainer.NotifyLevel.WARNING ? Color.YELLOW : Color.RED);

            }
            info.setText("" + DateUtils.formatUSecs(m.us) + " " + m.jobId + " on " + m.machine);
            if (m.text.startsWith("<html>")) {
                text.setText(m.text);
            } else {
                text.setText("<html>" + m.text);
            }
            return this;
        }

    }

    private void onCancel() {
        dispose();
    }

    void add(NotifyMessage m) {
        model.addElement(m);
        if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() != this && !scrollScheduled) {
            scrollScheduled = true;
            SwingUtilities.invokeLater(new ScrollToEndAndPurge());
        }
    }

    // keeps at most the newest entries and scrolls to the last one
    private class ScrollToEndAndPurge implements Runnable {
        @Override
        public void run() {
            int index = model.getSize() - 1;
            if (index > 1000) {
                model.removeRange(0, index - 1000);

            }
            index = model.getSize() - 1;
            listNotifications.scrollRectToVisible(listNotifications.getCellBounds(index, index));
            scrollScheduled = false;
        }
    }

    private static final NotifierDialog dialog = new NotifierDialog();

    private static long lastToFront = 0;
    private static boolean lastIsError = false;

    public static void notify(final NotifyMessage msg) {
        dialog.add(msg);
        lastIsError = msg.level == IContainer.NotifyLevel.ERROR;
        if (msg.level == IContainer.NotifyLevel.BEEP) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            ensureVisible();
        }
    }

    public static void ensureVisible() {
        if (!dialog.isShowing()) {
            dialog.setAutoRequestFocus(!dialog.fieldDisableFocusGrab.isSelected());
            dialog.setVisible(true);
        } else {
            if ((System.currentTimeMillis() - lastToFront) > 5000) {
                lastToFront = System.currentTimeMillis();
                dialog.setAutoRequestFocus(!dialog.fieldDisableFocusGrab.isSelected());
                if (dialog.getExtendedState() == JFrame.ICONIFIED) {
                    if (lastIsError) {
                        dialog.setFocusableWindowState(false);
                        dialog.setExtendedState(JFrame.NORMAL);

                    }
                } else {
                    dialog.toFront();
                }
            }
        }
    }

    public static NotifierDialog getInstance() {
        return dialog;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(10, 10, 10, 10), -1, -1));
        contentPane = panel1;
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1));
        panel2.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        btnClearAll = new JButton();
        btnClearAll.setText("Clear ALL");
        panel3.add(btnClearAll, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        btnClearSelected = new JButton();
        btnClearSelected.setText("Clear Selected");
        panel3.add(btnClearSelected, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel3.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        fieldDisableFocusGrab = new JCheckBox();
        fieldDisableFocusGrab.setText("Disable Focus Grab");
        panel3.add(fieldDisableFocusGrab, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel1.add(panel4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setHorizontalScrollBarPolicy(31);
        panel4.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane1.setViewportView(listNotifications);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

}
