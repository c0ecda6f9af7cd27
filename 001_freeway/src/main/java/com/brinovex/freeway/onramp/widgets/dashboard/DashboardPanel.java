/*
 * Shows a vertical column of buttons and probe readouts, built from the configuration's entry
 * list, and keeps the readouts current by listening to the probes model. begin builds the UI and
 * then registers as a listener, and cleanup unregisters. buildUI rebuilds the index from probe
 * name to readouts each time, so probeChanged can route a value to every readout that shows that
 * name. A button sends its entry name as a user signal through the dashboard controller, with any
 * typed text appended, and a confirmed configure dialog rebuilds the whole panel.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.ui.Colors;
import com.brinovex.freeway.onramp.widgets.dashboard.formatters.Formatter;
import com.brinovex.freeway.onramp.widgets.dashboard.formatters.FormatterFactory;
import com.brinovex.freeway.onramp.widgets.probes.ProbesController;
import com.brinovex.freeway.onramp.widgets.probes.ProbesModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Simple panel to place buttons and show probes
 * <p>
 * Configuration data:
 * <li>List of buttons and probes
 *
 */
class DashboardPanel extends SystemWidget implements ProbesModel.Listener {

    /**
     * Holds the ordered entries that buildUI turns into rows; being Mappable lets a server rename
     * be applied to the probe names.
     */
    static class PanelConfiguration extends DashboardDockableConfiguration implements IWidgetConfiguration.Mappable
    {
        /**
         * String.hashCode is specified by the language, so this id stays the same from run to run.
         */
        private static final long serialVersionUID = "DashboardPanel".hashCode();

        List<DashboardEntry> entries = new LinkedList<DashboardEntry>();

        public PanelConfiguration()
        {
            super("Panel", DashboardPanel.class.getName());
        }

        /**
         * Example: from "a", to "b" turns "a!cpu" into "b!cpu", while "ab!cpu" stays unchanged
         * because the prefix must be exactly "a!".
         */
        public void mapServerName(String from, String to)
        {
            for (DashboardEntry e : entries) {
                if (e.type == DashboardEntry.EntryType.PROBE && e.name.startsWith(from + "!")) {
                    // Only probe names carry a server prefix ending in "!". A leading "from!"
                    // becomes "to!", and button names are left as they are.
                    e.name = to + e.name.substring(from.length());
                }
            }
        }
    }

    /**
     * For a BUTTON, name is the signal command, description is the label and enableInput adds a
     * text field; for a PROBE, name is the probe key. Both kinds read format: the button for size
     * and colors, the probe to pick its formatter.
     */
    static class DashboardEntry implements Serializable {
        private static final long serialVersionUID = "DashboardPanel.Entry".hashCode();

        enum EntryType
        {
            PROBE, BUTTON
        }

        String name;
        String description;
        boolean enableInput;
        EntryType type;
        String format;

        public DashboardEntry()
        {
        }
    }

    /**
     * One probe name can appear in several entries, so each name maps to every readout that shows
     * it; buildUI refills this map.
     */
    private Map<String, Collection<DashboardProbe>> probes = new HashMap<String, Collection<DashboardProbe>>();

    public DashboardPanel()
    {
        super(new PanelConfiguration());
    }

    @Override
    public JComponent begin(IWidgetContainer container, IWidgetConfiguration config)
    {
        super.begin(container, config);

        buildUI();

        // Registering after buildUI means the first notification already finds the readouts in the
        // map.
        ProbesController.getSingleton().getModel().addListener(this);

        return this;
    }

    PanelConfiguration config()
    {
        return (PanelConfiguration)config;
    }

    @Override
    public void cleanup()
    {
        // Unregistering first stops the probes model from delivering values to a panel that is
        // being torn down.
        ProbesController.getSingleton().getModel().removeListener(this);
        super.cleanup();
    }

    private void buildUI()
    {
        // Without this, readouts from an earlier build would keep receiving values after they
        // leave the screen.
        probes.clear();
        
        Box p = Box.createVerticalBox();
        p.setBorder(new EmptyBorder(10, 10, 10, 10));

        // An entry whose type is null matches neither branch and adds nothing.
        for (DashboardEntry entry : config().entries) {
            if (entry.type == DashboardEntry.EntryType.BUTTON) {
                p.add(new DashboardButton(entry));
            }
            if (entry.type == DashboardEntry.EntryType.PROBE) {
                DashboardProbe probe = new DashboardProbe(entry);
                p.add(probe);

                Collection<DashboardProbe> c = probes.get(entry.name);
                if (c == null) {
                    c = new LinkedList<DashboardProbe>();
                    probes.put(entry.name, c);
                }
                
                c.add(probe);
            }
        }

        // The content is replaced as a whole; placing the box at NORTH keeps the rows at their
        // preferred height at the top instead of stretching them.
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(p, BorderLayout.NORTH);
        // A zero minimum size lets the container shrink the panel below the size of its rows.
        getContentPane().setMinimumSize(new Dimension(0, 0));
        
        // A visible component needs validate and repaint after its children change, or the new
        // rows do not appear.
        getContentPane().validate();
        getContentPane().repaint();
    }

    @Override
    public void configure()
    {
        ConfigurePanelDialog dialog = new ConfigurePanelDialog(DashboardPanel.this);
        dialog.setVisible(true);
        // The panel is rebuilt from the configuration only when the dialog ends with OK.
        if (dialog.isOK()) {
            configurationChanged();
        }
    }

    public void configurationChanged()
    {
        buildUI();
    }

    @Override
    public void probeChanged(String name, Object value)
    {
        // Names that no entry on this panel shows are ignored.
        Collection<DashboardProbe> c = probes.get(name);
        if (c != null) {
            for (DashboardProbe probe : c) {
                probe.setValue(value);
            }
        }
    }

    /**
     * Intentionally empty: this panel reacts only to single values through probeChanged.
     */
    @Override
    public void probesChanged()
    {
    }

    static class DashboardButton extends JComponent
    {
        public DashboardButton(final DashboardEntry entry)
        {
            JButton button = new JButton(entry.description);
            final JTextField field = new JTextField();
            field.setColumns(10);

            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Example: name "reset " with field text "42" sends "reset 42"; when
                    // enableInput is false, the field's text is ignored.
                    String cmd = entry.name;
                    if (entry.enableInput) {
                        cmd += field.getText();
                    }
                    DashboardController.getSingleton().sendUserSignal(cmd);
                }
            });

            // The format string is read as properties; the button uses only the keys size, fg and
            // bg.
            Properties p = StringUtils.getProperties(entry.format);

            if (p.containsKey("size")) {
                // size multiplies the current font size, so size=1.5 on a 12-point font gives 18
                // points; a value that does not parse leaves 1.0, which keeps the font unchanged.
                float size = 1.0f;
                try {
                    size = Float.parseFloat(p.getProperty("size"));
                } catch (Throwable t) {
                }
                Font f = button.getFont();
                button.setFont(f.deriveFont(f.getSize() * size));
            }

            if (p.containsKey("fg")) {
                Color color = Colors.parse(p.getProperty("fg"));
                button.setForeground(color);
            }
            if (p.containsKey("bg")) {
                Color color = Colors.parse(p.getProperty("bg"));
                button.setBackground(color);
            }
            
            if (entry.enableInput == false) {
                // With no input field, GridLayout lets the button fill the whole row.
                setLayout(new GridLayout());
                add(button);
            }
            else {
                // The button takes the width the field does not need.
                setLayout(new TableLayout(new double[] { TableLayout.FILL, TableLayout.PREFERRED }, new double[] { TableLayout.PREFERRED }));
                add(button, "0 0");
                add(field, "1 0");
                // The field takes the button's font so that a scaled size applies to both.
                field.setFont(button.getFont());
            }
        }
    }

    static class DashboardProbe extends JComponent
    {
        final DashboardEntry entry;
        JLabel description = new JLabel();
        Formatter formatter;

        public DashboardProbe(DashboardEntry entry)
        {
            this.entry = entry;

            description.setText(entry.description);

            // The label column gets 75% of the width and the value column 25%.
            setLayout(new TableLayout(new double[] { 0.75, 0.25 }, new double[] { TableLayout.PREFERRED }));

            formatter = FormatterFactory.get(entry.format);
             // The component comes from the formatter chosen by entry.format and is made bold.
             formatter.getComponent().setFont(formatter.getComponent().getFont().deriveFont(Font.BOLD));

            add(description, "0 0");
            add(formatter.getComponent(), "1 0");
        }

        public void setValue(Object value)
        {
            formatter.setValue(value);
        }

        /**
         * An unbounded width lets the vertical box stretch each row across the panel, while the
         * height stays at its preferred value.
         */
        public Dimension getMaximumSize()
        {
            Dimension size = getPreferredSize();
            size.width = Integer.MAX_VALUE;
            return size;
        }
    }
}
