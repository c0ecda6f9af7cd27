/*
 * Date-only table renderer: each constructor builds a date formatter, SHORT style unless a
 * DateFormat style constant is given, and passes it to DateTimeCellRenderer together with the
 * optional useServerTimeZone flag.
 */
package com.brinovex.freeway.onramp.ui;

import java.text.DateFormat;

public class DateCellRenderer extends DateTimeCellRenderer {

    public DateCellRenderer() {
        super(DateFormat.getDateInstance(DateFormat.SHORT));
    }

    public DateCellRenderer(boolean useServerTimeZone) {
        super(DateFormat.getDateInstance(DateFormat.SHORT), useServerTimeZone);
    }

    public DateCellRenderer(int dateFormat) {
        super(DateFormat.getDateInstance(dateFormat));
    }

    public DateCellRenderer(int dateFormat, boolean useServerTimeZone) {
        super(DateFormat.getDateInstance(dateFormat), useServerTimeZone);
    }
    
}
