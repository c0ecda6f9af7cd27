/*
 * Stacks rows from top to bottom with BoxLayout. Before every layout and every preferred-size
 * query, it rescans its nested components for FormLabels that match sizes. Rows built by addToForm
 * are left-aligned wrapping panels, so a label and its field sit at the start of each row.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Vertical form whose size-matching FormLabels all share the width of the widest one.
 */
public class Form extends JPanel {

    public Form() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    /**
     * Two or more components share one wrapping row; a single component, or none, is added
     * directly without a row panel.
     */
    public void addToForm(Component... comps) {
        if (comps.length > 1) {
            JPanel box = new JPanel(new WrapLayout(FlowLayout.LEFT));
            for (Component c : comps) {
                box.add(c);
            }
            box.setAlignmentX(Component.LEFT_ALIGNMENT);
            add(box);
        } else {
            for (Component c : comps) {
                add(c);
            }
        }
    }

    @Override
    public void doLayout() {
        sizeLabels();
        super.doLayout();
    }

    @Override
    public Dimension getPreferredSize() {
        // Labels are resized before the size is computed, so the form's preferred size already
        // reflects the shared width.
        sizeLabels();
        return super.getPreferredSize();
    }

    /**
     * Widths only grow: once a label's preferred width is set to the maximum, later passes read
     * that larger width back, so shorter text does not shrink the column.
     */
    private void sizeLabels() {
        Set<FormLabel> labels = new HashSet<FormLabel>();
        gatherFormLabels(labels, this);
        int max = 0;
        for (FormLabel l : labels) {
            max = Math.max(max, l.getPreferredSize().width);
        }
        for (FormLabel l : labels) {
            l.setPreferredSize(new Dimension(max, l.getPreferredSize().height));
        }
    }

    private void gatherFormLabels(Set<FormLabel> labels, Container parent) {
        for (Component c : parent.getComponents()) {
            // Nested Forms are not searched, so each Form aligns only its own labels, and a nested
            // Form sizes its labels itself.
            if (c instanceof Container && !(c instanceof Form)) {
                gatherFormLabels(labels, (Container)c);
            }
            if (c instanceof FormLabel && ((FormLabel)c).matchSize) {
                labels.add((FormLabel)c);
            }
        }
    }

    public static class FormLabel extends JLabel {
        /**
         * When false, the label keeps its own width and is left out of the shared sizing.
         */
        private boolean matchSize;

        public FormLabel(String text) {
            this(text, true);
        }

        public FormLabel(String text, boolean matchSize) {
            super(text);
            this.matchSize = matchSize;
        }
    }

    public void addToForm(String label, Component c) {
        JPanel box = new JPanel(new WrapLayout(FlowLayout.LEFT));
        box.add(new FormLabel(label));
        box.add(c);
        add(box);
        // The row's label is a size-matching FormLabel, so it takes part in the shared width.
        box.setAlignmentX(Component.LEFT_ALIGNMENT);
    }

}
