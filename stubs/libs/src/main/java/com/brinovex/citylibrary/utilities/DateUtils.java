// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.utilities;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/**
 * Date parsing and formatting in the local time zone.
 */
public final class DateUtils {
	/** Tried in order by {@link #parse}; "yy" also accepts a four-digit year. */
	private static final String[] PARSE_PATTERNS = {
		"yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MM/dd/yy"
	};
	private static final DateTimeFormatter USECS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");

	private DateUtils() {
	}

	/**
	 * Parses a date, trying (non-leniently) yyyyMMddHHmmss, yyyyMMdd, yyyy-MM-dd HH:mm[:ss],
	 * yyyy-MM-dd and MM/dd/yy (or MM/dd/yyyy). Null or blank gives null.
	 * @throws IllegalArgumentException when no pattern matches the whole text
	 */
	public static Date parse(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		String text = s.trim();
		for (String pattern : PARSE_PATTERNS) {
			// Compact all-digit patterns must match in full length, so "240315" is not year 24.
			if (pattern.matches("[a-zA-Z]+") && text.length() != pattern.length()) {
				continue;
			}
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = f.parse(text, pos);
			if (d != null && pos.getIndex() == text.length()) {
				return d;
			}
		}
		throw new IllegalArgumentException("unparseable date '" + s + "'");
	}

	/** The same day at local midnight. Null gives null. */
	public static Date pruneTime(Date d) {
		if (d == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** {@code MM/dd/yy HH:mm}; the date part reads back with {@link #parse}. */
	public static String toSimpleShort(Date d) {
		return format(d, "MM/dd/yy HH:mm");
	}

	/** {@code yyyyMMdd}. */
	public static String toYYYYMMDD(Date d) {
		return format(d, "yyyyMMdd");
	}

	/** {@code yyyyMMddHHmmss}. */
	public static String toYYYYMMDDHHMMSS(Date d) {
		return format(d, "yyyyMMddHHmmss");
	}

	/** Epoch microseconds as a local {@code yyyy-MM-dd HH:mm:ss.SSSSSS}. */
	public static String formatUSecs(long micros) {
		Instant t = Instant.ofEpochSecond(Math.floorDiv(micros, 1000000L), Math.floorMod(micros, 1000000L) * 1000L);
		return USECS.format(t.atZone(ZoneId.systemDefault()));
	}

	private static String format(Date d, String pattern) {
		return d == null ? null : new SimpleDateFormat(pattern).format(d);
	}
}
