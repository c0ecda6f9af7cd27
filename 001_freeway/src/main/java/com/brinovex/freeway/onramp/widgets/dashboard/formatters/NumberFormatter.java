/*
 * Formats numbers with a DecimalFormat pattern and colors the label by value ranges. init takes
 * "pattern;ranges", builds the DecimalFormat from the first part and parses each comma-separated
 * range with RangeParser; setValue(Double) then formats the number and applies the colors of the
 * matching ranges through DefaultFormatter's overrides. Strings that parse as doubles take the
 * same path.
 */
package com.brinovex.freeway.onramp.widgets.dashboard.formatters;

import com.brinovex.freeway.onramp.ui.Colors;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * used to format double entries. o a number a format.     see java number formatter options
 *  #.## = round to 2 decimal places
 *  if a second definition is supplied, that is used with a value range and result color
 *          0.00-25.00=green,25.00-50.00=cyan,50.00-75.00=yellow,.75=red
 *          to set the background color, add +<color> after the color
 *          0.00-25.00=orange+large
 *          
 */
public class NumberFormatter
        extends DefaultFormatter {

    DecimalFormat fmt;
    List <Range> ranges = new LinkedList<>();

    public NumberFormatter() {
    }

    public NumberFormatter(String options) {
        init(options);
    }

    @Override
    public void init(String options) {
        // Only the first two ";" parts are read; a pattern DecimalFormat rejects throws
        // IllegalArgumentException out of init.
        String[] parts = options.split(";");
        fmt = new DecimalFormat(parts[0]);
        if (parts.length > 1)
            buildRanges (parts[1]);
        // super.init shows the placeholder text until the first value arrives.
        super.init(options);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * Also reached from DefaultFormatter.setValue(Object) for Double input. Every range is checked
     * with no break, so a later match overrides an earlier one: with "0-25=green,25-50=cyan", 25
     * is in both and ends cyan.
     */
    public void setValue(Double value) {
        overrideForeground(null);
        overrideBackground(null);
        setText (fmt.format(value));
        for (Range r : ranges) {
            if (r.inRange (value)) {
                if (r.color != null)
                    overrideForeground(r.color);
                if (r.bgColor != null)
                    overrideBackground(r.bgColor);
            }
        }
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof String) {
            try {
                this.setValue(Double.parseDouble((String)value));
                return;
            }
            catch (NumberFormatException e) {

            }
        }
        // Unparsable strings and non-String values go to DefaultFormatter, which sends Doubles
        // back to setValue(Double).
        super.setValue(value);
    }

    private void buildRanges(String s) {
        final String[] entries = s.split(",");
        for (String entry : entries) {
            ranges.add(new RangeParser (entry).parse());
        }
    }

    /**
     * Reads one range entry with a moving index: start number, optional "-" and end, "=", then
     * colors as fg or fg+bg.
     */
    static class RangeParser {
        final String s;
        int index = 0;

        public RangeParser(String s) {
            this.s = s;
        }

        public Range parse() {
            double start = parseNumber();
            skipWhitespace();
            // A single bound, such as ".75=red", has no "-" and reaches up from its number.
            double end = Double.MAX_VALUE;
            if (s.startsWith("-", index)) {
                getToken("-");
                end = parseNumber();
            }
            getToken("=");
            final String colorPattern = s.substring (index);
            final String[] colors = colorPattern.split("\\+");
            Color fg = Colors.parse(colors[0]);
            Color bg = colors.length>1 ? Colors.parse(colors[1]) : null;
            Range r = new Range ();
            r.start = start;
            r.end = end;
            r.color = fg;
            r.bgColor = bg;
            return r;
        }
        /**
         * A number may be wrapped in parentheses, so "(-5)-(10)=red" reads -5 and 10; unwrapped,
         * "-5-10=red" also works because only a leading minus is taken as a sign.
         */
        private double parseNumber() {
            boolean hasparen = false;
            skipWhitespace();
            if (index < s.length() && s.charAt(index) == '(') {
                hasparen = true;
                index++;
            }
            final String numberString = readNumberText();
            double number = Double.parseDouble(numberString);
            if (hasparen)
                getToken(")");
            return number;
        }
        /**
         * Takes an optional leading minus then digits and dots; empty or malformed text makes
         * Double.parseDouble throw NumberFormatException, which escapes init.
         */
        String readNumberText() {
            int start = index;
            if (index < s.length() && s.charAt(index)  == '-')
                index++;
            while (index < s.length() && (Character.isDigit (s.charAt (index)) || s.charAt(index) == '.'))
                index++;
            return s.substring(start,index);
        }
        private void skipWhitespace() {
            while (index < s.length() && Character.isWhitespace(s.charAt(index))) {
                index++;
            }
        }
        /**
         * Skips ahead to the token and past it; if the token is absent the index ends at the
         * string's end, so the color text read after "=" becomes empty.
         */
        private void getToken(String token) {
            while (index < s.length() && !s.substring(index).startsWith (token))
                index++;
            if (index < s.length())
                index += token.length();
        }
    }
    static class Range {
        double start         = -Double.MIN_VALUE;
        double end           = Double.MAX_VALUE;
        Color color          = Color.WHITE;
        Color bgColor        = null;
        public boolean inRange(double v) {
            // Both bounds are inclusive.
            return v>=start && v<=end;
        }
    }
}
