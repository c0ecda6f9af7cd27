/*
 * Builds a Formatter from a format string: the stripTrail result names the kind, compared
 * case-insensitively, and the stripStart result is passed to init as its options.
 */
package com.brinovex.freeway.onramp.widgets.dashboard.formatters;

import com.brinovex.citylibrary.utilities.StringUtils;

//todo: Formatters also need improvement
public class FormatterFactory {

    public static Formatter get (String format) {

        String impl = StringUtils.stripTrail(format,":");
        Formatter formatter = null;

        if (StringUtils.isEmpty (impl))
            formatter = new DefaultFormatter();
        else
            impl = impl.toLowerCase();


        if ("number".equals(impl))
            formatter = new NumberFormatter();
        if ("bar".equals(impl))
            formatter = new ProgressBarFormatter();
        if ("checkbox".equals(impl))
            formatter = new CheckBoxFormatter();
        if ("choice".equals(impl))
            formatter = new ChoiceFormatter();
        if ("choices".equals(impl))
            formatter = new ChoicesFormatter();
        // An unknown name is reported on standard error without a newline and falls back to a
        // DefaultFormatter, which then shows its placeholder text.
        if (formatter == null) {
            System.err.print("unknown formatter '"+impl+"'");
            formatter = new DefaultFormatter();
        }

        formatter.init(StringUtils.stripStart(format,":"));

        return formatter;

    }
}
