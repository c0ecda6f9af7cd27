package com.brinovex.freeway.onramp.widgets.dashboard.formatters;

import com.brinovex.citylibrary.utilities.StringUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * a formatter for a value that holds several choices at once, as a comma list of values.
 *      format example:
 *              a=Alpha;b=Beta;c=Gamma
 *      the value "c,a" is shown as "Alpha,Gamma": names in the order of the format, unknown values
 *      dropped. Colors are not used, since several choices can be shown at once.
 */
public class ChoicesFormatter extends ChoiceFormatter {

    @Override
    public void setValue(Object value) {
        Set<String> selected = StringUtils.toSet(value == null ? null : value.toString());
        Set<String> shown = new LinkedHashSet<String>();
        for (int i = 0 ; i < values.length ; i++) {
            if (selected.contains(values[i]))
                shown.add(names[i]);
        }
        overrideForeground(null);
        overrideBackground(null);
        setText(StringUtils.asList(shown));
    }
}
