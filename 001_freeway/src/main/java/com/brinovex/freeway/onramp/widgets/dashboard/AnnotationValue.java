package com.brinovex.freeway.onramp.widgets.dashboard;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.ui.Colors;

import java.awt.Color;

/**
 * Supports chart annotations for points
 * The format is Type;Value;Color;Label
 * where Type is one of {CIRCLE,SQUARE,DIAMOND,LEFTARROW,RIGHTARROW,UPARROW,DOWNARROW,CANDLE}
 * Value is the numeric value (or for CANDLE the OHLC values as split by StringUtils.toArray)
 * Color is the color name as defined by Colors.parse
 * Label is the text to display.
 */
public class AnnotationValue {
    public interface IAnnotationValue {
        AnnotationValue getAnnotation();
    }

    final Type type;
    final Color color;
    final String label;
    final double[] ohlc;
    private Number value;

    public AnnotationValue(String val) {
        // Trailing empty fields are dropped by split and fields past the fourth are ignored, so a
        // label cannot contain ';'.
        String[] parts = val.split(";");
        // An unknown type name throws IllegalArgumentException.
        type = Type.valueOf(parts[0].toUpperCase());
        if (type == Type.CANDLE) {
            ohlc = new double[4];
            String[] ohlcFields = StringUtils.toArray(parts[1]);
            // Fewer than four numbers leave the rest at 0.0. More than four overflow the array.
            for (int i = 0; i < ohlcFields.length; i++) {
                ohlc[i] = Double.parseDouble(ohlcFields[i]);
            }
            // The midpoint uses the fields as given, before normalizing. Open 10, high 9, low 8,
            // close 11 gives value 8.5, then high becomes 11 and low stays 8.
            value = (ohlc[1] + ohlc[2]) / 2;
            ohlc[1] = Math.max(ohlc[3], Math.max(ohlc[0], Math.max(ohlc[1], ohlc[2])));
            ohlc[2] = Math.min(ohlc[3], Math.min(ohlc[0], Math.min(ohlc[1], ohlc[2])));
        }
        else {
            ohlc = null;
            value = Double.parseDouble(parts[1]);
        }
        // A missing or empty color field leaves color null.
        if (parts.length >= 3 && !StringUtils.isEmpty(parts[2])) {
            color = Colors.parse(parts[2]);
        } else {
            color = null;
        }

        if (parts.length >= 4) {
            label = parts[3].intern();
        } else {
            label = null;
        }
    }

    public double getLow() {
        if (type != Type.CANDLE) {
            return getValue().doubleValue();
        }
        return Math.min(ohlc[3], Math.min(ohlc[2], Math.min(ohlc[0], ohlc[1])));
    }

    public double getHigh() {
        if (type != Type.CANDLE) {
            return getValue().doubleValue();
        }
        return Math.max(ohlc[3], Math.max(ohlc[2], Math.max(ohlc[0], ohlc[1])));
    }

    public Number getValue() {
        return value;
    }

    public enum Type {
        CIRCLE, SQUARE, DIAMOND, LEFTARROW, RIGHTARROW, UPARROW, DOWNARROW, CANDLE
    }
}
