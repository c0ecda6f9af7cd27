/*
 * Exposes date parsing, string splitting and emptiness checks by passing each argument straight to
 * the citylibrary DateUtils and StringUtils methods.
 */
package com.brinovex.freeway.api.helpers;

import com.brinovex.citylibrary.utilities.DateUtils;
import com.brinovex.citylibrary.utilities.StringUtils;

import java.util.Date;

public class Parsing {
  public static Date parseDate(String date) {
    return DateUtils.parse(date);
  }

  public static String[] toArray(String s) {
    return StringUtils.toArray(s);
  }

  public static boolean isEmpty(String s) {
    return StringUtils.isEmpty(s);
  }

}
