/*
 * Turns doubles into text through the citylibrary MathFP fixed-point type, and dates into compact
 * digit strings through DateUtils.
 */
package com.brinovex.freeway.api.helpers;

import com.brinovex.citylibrary.MathFP;
import com.brinovex.citylibrary.utilities.DateUtils;

import java.util.Date;

public class Formatting {
  public static String format(double value, int nplaces) {
    // Infinite and NaN values are caught before the MathFP conversion and printed as fixed labels.
    if (Double.isInfinite(value)) {
      return "Inf";
    }
    if (Double.isNaN(value)) {
      return "NaN";
    }
    // -1 asks for the default of four places; any other count is passed on unchanged.
    if (nplaces == -1) {
      nplaces = 4;
    }
    return MathFP.toString(MathFP.toFP(value),nplaces);
  }

  public static String format(double value) {
    if (Double.isInfinite(value)) {
      return "Inf";
    }
    if (Double.isNaN(value)) {
      return "NaN";
    }
    return MathFP.toString(MathFP.toFP(value));
  }

  public static int nPlaces(double d) {
    return MathFP.numPlaces(MathFP.toFP(d));
  }

  public static String toYYMMDDHHMMSS(Date date) {
    return DateUtils.toYYYYMMDDHHMMSS(date);
  }

  public static String toYYMMDDHH(Date date) {
    // The year, month, day and hour digits of DateUtils.toYYYYMMDDHHMMSS.
    return DateUtils.toYYYYMMDDHHMMSS(date).substring(0, 10);
  }


}
