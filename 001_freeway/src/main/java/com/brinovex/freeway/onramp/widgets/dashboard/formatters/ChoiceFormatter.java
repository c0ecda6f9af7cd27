/*
 * Maps raw values to display names and optional colors for a label. init splits the options into
 * parallel arrays indexed by choice, and setValue looks the incoming value up among them, applying
 * the matched name and colors through DefaultFormatter's overrides before handing the text on.
 */
package com.brinovex.freeway.onramp.widgets.dashboard.formatters;

import com.brinovex.freeway.onramp.ui.Colors;

import java.awt.Color;

/**
 * a formatter that allows the coder define a list of choices to be displayed for given values.
 *      format example:
 *              value of the variable is a number
 *              0=Off;1=On;2=Unknown
 *
 */
public class ChoiceFormatter extends DefaultFormatter {

    public ChoiceFormatter() {
    }

    public ChoiceFormatter(String options) {
        init (options);
    }

    // used for stored translation of values to display
    protected String[] names;
    /**
     * Parallel to names, fgColors and bgColors; all stay null until init runs, so init must come
     * before setValue.
     */
    protected String[] values;
    protected Color[] fgColors;
    protected Color[] bgColors;

    @Override
    public void setValue(Object value) {
        // Clears colors left by the previous value, so an unmatched value falls back to the
        // label's own colors.
        overrideForeground(null);
        overrideBackground(null);
        for (int i = 0 ; i < values.length ; i++) {
            // Only a String equal to the stored text matches, and the first match wins; an
            // unmatched value is shown unchanged.
            if (values[i].equals(value)) {
                value = names[i];
                if (fgColors[i] != null)
                    overrideForeground(fgColors[i]);
                if (bgColors[i] != null)
                    overrideBackground(bgColors[i]);
                break;
            }
        }
        super.setValue(value);
    }

    @Override
    public void init(String options) {
        String[] choices = options.split(";");
        values = new String[choices.length];
        names = new String[choices.length];
        fgColors = new Color[choices.length];
        bgColors = new Color[choices.length];
        for (int i = 0 ; i < choices.length ; i++) {
            // A choice such as "2=Unknown,yellow+black" gives value "2", name "Unknown",
            // foreground from "yellow" and background from "black"; without "=" the value is its
            // own name.
            String[] segments = choices[i].split(",");
            String[] achoice = segments[0].split("=");
            values[i] = achoice[0];
            if (achoice.length > 1)
                names[i] = achoice[1];
            else
                names[i] = values[i];
            // there's a color value
            if (segments.length > 1) {

                String[] colors = segments[1].split("\\+");
                fgColors[i] = Colors.parse(colors[0]);
                if (colors.length == 2)
                    bgColors[i] = Colors.parse(colors[1]);
            }
        }
        super.init(options);
    }

}
