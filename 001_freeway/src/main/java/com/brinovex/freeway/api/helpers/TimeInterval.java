package com.brinovex.freeway.api.helpers;

import com.brinovex.citylibrary.utilities.DateUtils;

import java.util.Date;

public class TimeInterval {

  /**
   * 24 * 60 * 60 * 1000.
   */
  private static final long DAYMILLIS = 86400000L;

  private long runAt;
  private final long beginAt;
  private final long endAt;
  private final long everyN;

  /**
     Create a helper class to run based on intervals.
     @param begin trading day begin time - hh:mm time of day, e.g., "10:30" or 24 hour format, e.g., "13:00"
     @param end trading day end time - hh:mm time of day, e.g., "11:00" or 24 hour format, e.g., "18:00"
     @param minutes how often to run within the given start and end times
   */
  public TimeInterval(String begin, String end, int minutes) {
    // Malformed times throw before minutes is checked.
    this.beginAt = toMillis(begin);
    this.endAt = toMillis(end);
    if (minutes <= 0) {
      throw new IllegalArgumentException("minutes must be > 0");
    }
    // This is computed in int, so minutes above 35791 wrap before widening to long.
    this.everyN = minutes*60*1000;
    this.runAt = nextInterval();
  }

  public boolean inSchedule() {
    // millis since start of today, comparable to beginAt and endAt
    long now = System.currentTimeMillis() - DateUtils.pruneTime(new Date()).getTime();
    // An end before the begin means the window crosses midnight. For 22:00 to 02:00, both 23:00
    // and 01:00 are in schedule.
    if (endAt < beginAt) {
      return (now >= beginAt || now <= endAt);
    }
    return (now >= beginAt && now <= endAt);
  }

  public boolean shouldRun() {
    // True at most once per interval. Each true result moves runAt to the next boundary.
    if (System.currentTimeMillis() > runAt) {
      runAt = nextInterval();
      return true;
    }
    return false;
  }

  private long toMillis(String time) {
    String[] parts = time.split(":");
    if (parts.length != 2) {
      throw new IllegalArgumentException("time must be of hh:mm format");
    }
    // Hours and minutes are not range-checked. "13:30" gives 46800000 + 1800000 = 48600000.
    long hours = Integer.parseInt(parts[0]);
    long mins = Integer.parseInt(parts[1]);
    return (hours*60*60*1000)+(mins*60*1000);
  }

  private long nextInterval() {
    Date startOfDay = DateUtils.pruneTime(new Date());
    long sod = startOfDay.getTime();
    long diff = System.currentTimeMillis() - sod;
    if (endAt < beginAt) { // spans midnight!
      if (diff <= endAt || diff >= beginAt) {
        // Boundaries are multiples of everyN from midnight, not from beginAt. With 15 minutes,
        // begin 10:20 and now 10:31, the next run is 10:45.
        long next = sod + ((diff/everyN)*everyN);
        if (next <= System.currentTimeMillis()) {
          next += everyN;
        }
        return next;
      }
    } else {
      if (diff >= beginAt && diff <= endAt) {
        long next = sod + ((diff/everyN)*everyN);
        if (next <= System.currentTimeMillis()) {
          next += everyN;
        }
        return next;
      }
    }

    // outside trading hours today... maybe tomorrow?
    if (sod + beginAt < System.currentTimeMillis()) {
      return sod + beginAt + DAYMILLIS;
    } else {
      return sod + beginAt;
    }
  }

  public long getNextRun() {
    return runAt;
  }


}
