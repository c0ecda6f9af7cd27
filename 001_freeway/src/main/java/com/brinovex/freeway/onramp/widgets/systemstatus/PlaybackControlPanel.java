/*
 * Swing panel that switches one server between live data and file playback, and sets the playback
 * file, speed and latency. Each user change to a button, the file list, the speed slider or the
 * latency field rebuilds a complete SwitchModeRequest from the current widget state and sends it
 * to the server. updateStatus pushes the server's reported state back into the widgets with the
 * updating flag set, so its own programmatic changes do not send requests back. The constructor
 * builds the layout first through $$$setupUI$$$ and then attaches the slider labels and listeners.
 */
package com.brinovex.freeway.onramp.widgets.systemstatus;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.brinovex.freeway.clientserver.messages.SwitchModeRequest;
import com.brinovex.freeway.exchange.PlaybackStatus;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.ui.IntegerInputVerifier;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlaybackControlPanel extends JComponent {
    /**
     * The four mode buttons share one ButtonGroup, so at most one of them is selected at a time.
     */
    private JToggleButton liveButton;
    private JToggleButton playButton;
    private JToggleButton pauseButton;
    private JToggleButton stopButton;
    /**
     * The position runs from 0 to 8 (JSlider's default minimum and the maximum set in
     * $$$setupUI$$$); PlaybackStatus.Speed.valueOf maps it to a speed.
     */
    private JSlider speedSlider;
    private JComboBox filesCombo;
    private JPanel main;
    private JProgressBar playbackProgress;
    private JTextField latency;
    /**
     * True while updateStatus is writing the widgets; sendControlRequest returns at once while it
     * is set.
     */
    private boolean updating;
    /**
     * The file list exactly as last received and unsorted; it is used only to detect whether the
     * list has changed.
     */
    private String[] files = new String[0];
    /**
     * Null until the first updateStatus; every later request goes to this server.
     */
    private String server;
    /**
     * Shows at least one and at most three decimals; for example 1500 / 1000.0 is shown as "1.5".
     */
    private final NumberFormat nf = new DecimalFormat("#####0.0##");
    /**
     * The -1 start value makes the first status always write the latency field.
     */
    private long prevLatency = -1;

    public PlaybackControlPanel() {
        // Must run first: every component field is null until $$$setupUI$$$ assigns it.
        $$$setupUI$$$();
        // Maps the nine slider positions 0 to 8 to readable labels, ending with "Full" at 8.
        Hashtable labelTable = new Hashtable();
        labelTable.put(new Integer(0), new JLabel("1/4x"));
        labelTable.put(new Integer(1), new JLabel("1/2x"));
        labelTable.put(new Integer(2), new JLabel("1x"));
        labelTable.put(new Integer(3), new JLabel("2x"));
        labelTable.put(new Integer(4), new JLabel("4x"));
        labelTable.put(new Integer(5), new JLabel("8x"));
        labelTable.put(new Integer(6), new JLabel("16x"));
        labelTable.put(new Integer(7), new JLabel("32x"));
        labelTable.put(new Integer(8), new JLabel("Full"));
        speedSlider.setLabelTable(labelTable);
        setLayout(new GridLayout());
        add(main);
        // ItemListener fires on deselection as well as selection, so one click can send more than
        // one request; each request reads the whole widget state, not the event.
        liveButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                sendControlRequest();
            }
        });
        playButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                sendControlRequest();
            }
        });
        pauseButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                sendControlRequest();
            }
        });
        stopButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                sendControlRequest();
            }
        });

        filesCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                sendControlRequest();
            }
        });
        // Fires on every value change, including while the knob is being dragged.
        speedSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                sendControlRequest();
            }
        });
        latency.setInputVerifier(new IntegerInputVerifier());
        // Fires when Enter is pressed in the field; the verifier only runs when focus leaves the
        // field.
        latency.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sendControlRequest();
            }
        });
    }

    /**
     * Returns without sending anything while updating is set or when no mode button is selected.
     */
    private void sendControlRequest() {
        if(updating) {
            return;
        }
        PlaybackStatus.Mode mode;
        if(liveButton.isSelected()) {
            mode = PlaybackStatus.Mode.LIVE;
        } else if (playButton.isSelected()) {
            mode = PlaybackStatus.Mode.PLAYBACK_PLAYING;
        } else if (pauseButton.isSelected()) {
            mode = PlaybackStatus.Mode.PLAYBACK_PAUSED;
        } else if (stopButton.isSelected()){
            mode = PlaybackStatus.Mode.PLAYBACK_STOPPED;
        } else {
            return;
        }
        long latency;
        try {
            // The text is multiplied by 1000: "1.5" becomes 1500. Empty or unparsable text sends
            // 0.
            latency = (long) (Double.parseDouble(this.latency.getText()) * 1000);
        } catch (NumberFormatException e) {
            latency = 0;
        }
        // The selected file may be null when the list is empty or nothing is selected.
        SwitchModeRequest request = new SwitchModeRequest(server, mode, PlaybackStatus.Speed.valueOf(speedSlider.getValue()), (String) filesCombo.getSelectedItem(), latency);
        OnRampController.getController().sendToServer(request);

    }

    /**
     * Copies the server's state into the widgets; none of the changes made here produce a request.
     */
    public void updateStatus(String server, PlaybackStatus playbackStatus) {
        updating = true;
        this.server = server;
        // NOT_AVAILABLE disables the mode buttons, the file list and the slider. It has no case in
        // the switch below, so the previously selected button stays selected.
        boolean enabled = PlaybackStatus.Mode.NOT_AVAILABLE != playbackStatus.mode;
        liveButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        stopButton.setEnabled(enabled);
        filesCombo.setEnabled(enabled);
        speedSlider.setEnabled(enabled);
        // Compares against the unsorted list received last time, so a repeated list does not
        // rebuild the model and reset the user's file choice.
        if(!Arrays.equals(playbackStatus.files, files)) {
            // Sorts a copy for display, so that files keeps the received order for the next
            // comparison.
            String[] copy = Arrays.copyOf(playbackStatus.files, playbackStatus.files.length);
            Arrays.sort(copy);
            filesCombo.setModel(new DefaultComboBoxModel<String>(copy));
            files = playbackStatus.files;
        }
        // The file list can be edited only while playback is stopped; while playing, it shows the
        // file currently being played.
        switch(playbackStatus.mode) {
            case LIVE:
                liveButton.setSelected(true);
                filesCombo.setEnabled(false);
                break;
            case PLAYBACK_PLAYING:
                playButton.setSelected(true);
                filesCombo.setEnabled(false);
                filesCombo.setSelectedItem(playbackStatus.filename);
                break;
            case PLAYBACK_PAUSED:
                pauseButton.setSelected(true);
                filesCombo.setEnabled(false);
                break;
            case PLAYBACK_STOPPED:
                stopButton.setSelected(true);
                filesCombo.setEnabled(true);
                break;
        }
        speedSlider.setValue(playbackStatus.speed.value);
        playbackProgress.setValue(playbackStatus.percent);
        // Rewrites the text only when the server's value changes, so an edit in progress is not
        // overwritten by each status; for example 2500 is shown as "2.5".
        if(playbackStatus.latency != prevLatency) {
            latency.setText(nf.format(playbackStatus.latency / 1000.0));
            prevLatency = playbackStatus.latency;
        }
        updating = false;
    }

    /**
     * Builds the components and layout of the panel.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Row 0 holds a spacer that grows vertically, and row 1 holds, by column: the four mode
        // buttons, the speed slider, a nested panel, and a spacer that takes extra width.
        final JPanel mainPanel = new JPanel();
        this.main = mainPanel;
        mainPanel.setLayout(new GridLayoutManager(3, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JToggleButton live = new JToggleButton();
        this.liveButton = live;
        live.setText("Live");
        live.setIcon(new ImageIcon(getClass().getResource("/com/brinovex/freeway/onramp/ui/images/broadcast.png")));
        live.setToolTipText("Live Market Data");
        mainPanel.add(live, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JToggleButton play = new JToggleButton();
        this.playButton = play;
        play.setText("");
        play.setIcon(new ImageIcon(getClass().getResource("/com/brinovex/freeway/onramp/ui/images/media-playback-start.png")));
        play.setToolTipText("Play");
        mainPanel.add(play, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JToggleButton pause = new JToggleButton();
        this.pauseButton = pause;
        pause.setText("");
        pause.setIcon(new ImageIcon(getClass().getResource("/com/brinovex/freeway/onramp/ui/images/media-playback-pause.png")));
        pause.setToolTipText("Pause");
        mainPanel.add(pause, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JToggleButton stop = new JToggleButton();
        this.stopButton = stop;
        stop.setText("");
        stop.setIcon(new ImageIcon(getClass().getResource("/com/brinovex/freeway/onramp/ui/images/media-playback-stop.png")));
        stop.setToolTipText("Stop");
        mainPanel.add(stop, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSlider slider1 = new JSlider();
        this.speedSlider = slider1;
        slider1.setPaintTicks(true);
        // The maximum of 8 matches the last label ("Full") in the constructor's label table.
        slider1.setMaximum(8);
        slider1.setToolTipText("Playback Speed");
        slider1.setPaintLabels(true);
        slider1.setSnapToTicks(true);
        slider1.setMajorTickSpacing(1);
        mainPanel.add(slider1, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null));
        final Spacer spacer2 = new Spacer();
        mainPanel.add(spacer2, new GridConstraints(1, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        // The nested two-by-three grid holds the file list with the progress bar below it,
        // followed by the latency label and field in the first row.
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(1, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JComboBox comboBox1 = new JComboBox();
        this.filesCombo = comboBox1;
        panel1.add(comboBox1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JProgressBar progressBar1 = new JProgressBar();
        this.playbackProgress = progressBar1;
        panel1.add(progressBar1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField1 = new JTextField();
        this.latency = textField1;
        textField1.setToolTipText("latency in microsecs");
        panel1.add(textField1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label1 = new JLabel();
        label1.setText("Latency (ms)");
        panel1.add(label1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
        label1.setLabelFor(textField1);
        // The group starts with no button selected, so until the user clicks or a status arrives,
        // sendControlRequest sends nothing.
        final ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(stop);
        buttonGroup1.add(pause);
        buttonGroup1.add(play);
        buttonGroup1.add(live);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel the constructor adds to this component.
        return main;
    }
}
