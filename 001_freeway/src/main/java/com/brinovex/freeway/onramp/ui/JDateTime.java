/*
 * A text field that turns typed text into a Date: either a date with an optional 12- or 24-hour
 * time, or an offset such as +3d or -12h from the current moment. Gaining focus selects all the
 * text. A parsed offset replaces the text with the absolute date it gives.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.DateUtils;
import com.brinovex.citylibrary.utilities.StringUtils;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JDateTime extends JActionField
{
    public JDateTime()
    {
        super.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                // Selecting all on focus lets typing replace the whole value.
                JDateTime.this.selectAll();
            }
        });
    }

    public Date getDateTime()
    {
        String text = getText();
        // Empty text gives null rather than a parse.
        if (StringUtils.isEmpty(text))
        {
            return null;
        }
        return parse(text);
    }
    
    private static SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm aa");
    private static SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm");

    private Date parse(String text)
    {
        // A leading sign marks an offset from now.
        if (text.startsWith("+") || text.startsWith("-"))
        {
            return parseDelta(text);
        }
        // Text before the first space is the date and the rest is the time. A leading space (index
        // 0) leaves the whole text as the date.
        int index = text.indexOf(' ');
        String datePortion = text;
        String timePortion = null;
        if (index > 0)
        {
            datePortion = text.substring(0,index);
            timePortion = text.substring(index + 1);
        }
        Date date = DateUtils.parse(datePortion);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Seconds and milliseconds are zeroed so only the date, hour and minute carry over.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (timePortion != null)
        {
            Date timeonly = null;
            // Tries the 12-hour form first, then the 24-hour one. For example, "10:30 PM" gives
            // 22:30, while "14:05" fails the first form and parses as 14:05. If both fail, the
            // time stays as the date parse left it.
            try
            {
                timeonly = timeFormat12.parse(timePortion);
            }
            catch (ParseException e)
            {
                try
                {
                    timeonly = timeFormat24.parse(timePortion);
                }
                catch (ParseException e1)
                {
                }
            }
            if (timeonly != null)
            {
                // Only the hour and minute are copied; the date part of the parsed time is
                // ignored.
                Calendar timeCalendar = Calendar.getInstance();
                timeCalendar.setTime(timeonly);
                calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            }
        }
        else
        {
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
        return calendar.getTime();
    }

    private Date parseDelta(String text)
    {
        text = text.toUpperCase().trim();
        // Example: "+3d" becomes "+3D", giving direction 1, field DAY_OF_MONTH and amount 3, so
        // the result is now plus three days. "-12h" gives now minus twelve hours.
        int direction = text.startsWith("+") ? 1 : -1;
        char ch = text.charAt(text.length()-1);
        int field;
        if (ch == 'D')
        {
            field = Calendar.DAY_OF_MONTH;
        }
        else if (ch == 'H')
        {
            field = Calendar.HOUR_OF_DAY;
        }
        else
        {
            // Any other final letter is not an offset and gives null.
            return null;
        }
        
        try
        {
            // Parses the digits between the sign and the letter; "+d" or "+xd" throw here and give
            // null.
            int amount = Integer.parseInt(text.substring(1, text.length()-1));
            Calendar now = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.add(field, amount * direction);
            Date parsed = calendar.getTime();
            // The field then shows the resolved date in place of the offset text.
            setText(DateUtils.toSimpleShort(parsed));
            return parsed;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
