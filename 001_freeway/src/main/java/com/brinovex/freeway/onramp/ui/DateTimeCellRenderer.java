/*
 * Shows Date cells as text in the given format with a long date-and-time tooltip, and passes any
 * other value to the base renderer unchanged.
 */
package com.brinovex.freeway.onramp.ui;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeCellRenderer extends MyTableCellRenderer {

    /**
     * Long date and time format, used only for the tooltip.
     */
    private final DateFormat full = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
    private final DateFormat format;

    public DateTimeCellRenderer(DateFormat format) {
        this(format, false);
    }

    public DateTimeCellRenderer(DateFormat format, boolean useServerTimeZone) {
        this.format = format;
        // Unless the flag is set, both formatters get a calendar in the zone from TimeZoneDefault;
        // the passed-in format is changed in place, so every other user of that instance sees the
        // same zone.
        if (!useServerTimeZone) {
            format.setCalendar(Calendar.getInstance(TimeZoneDefault.getDefault()));
            full.setCalendar(Calendar.getInstance(TimeZoneDefault.getDefault()));
        }
    }

    protected void setValue(Object value) {
        if (!(value instanceof Date)) {
            super.setValue(value);
        } else {
            Date date = (Date) value;
            // A Date at epoch zero shows as an empty cell with no tooltip.
            if (date.getTime() == 0) {
                super.setValue("");
                setToolTipText(null);
            } else {
                super.setValue(format.format(date));
                setToolTipText(full.format(date));
            }
        }
    }
    
}
