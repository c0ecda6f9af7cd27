// Stand-in for the maker's citylibrary (not served by any registry): only the members this project calls.
package com.brinovex.citylibrary.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

/**
 * String helpers. Lists are stored as comma-separated text: {@link #asList} writes them and
 * {@link #toArray(String)}, {@link #toSet} and {@link #toList} read them back.
 */
public final class StringUtils {
	private static final char SEP = ',';

	private StringUtils() {
	}

	/** True for null, "" and whitespace-only text. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** True for a null or zero-length array. */
	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}

	/** Splits on commas, trimming each item and dropping empty ones; null gives an empty array. */
	public static String[] toArray(String s) {
		return split(s).toArray(new String[0]);
	}

	/** {@code String.valueOf} of each element, in iteration order; null gives an empty array. */
	public static String[] toArray(Collection<?> c) {
		if (c == null) {
			return new String[0];
		}
		return toArray(c.toArray());
	}

	/** {@code String.valueOf} of each element; null gives an empty array. */
	public static String[] toArray(Object[] a) {
		if (a == null) {
			return new String[0];
		}
		String[] out = new String[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = String.valueOf(a[i]);
		}
		return out;
	}

	/** Joins with commas and no spaces; null gives "". */
	public static String asList(String[] a) {
		return asList(a, SEP);
	}

	/** Joins {@code String.valueOf} of each element with commas and no spaces; null gives "". */
	public static String asList(Collection<?> c) {
		return c == null ? "" : asList(toArray(c), SEP);
	}

	/** Joins with the given separator; null gives "". */
	public static String asList(String[] a, char sep) {
		return a == null ? "" : String.join(String.valueOf(sep), a);
	}

	/** Same split as {@link #toArray(String)}, as an insertion-ordered set. */
	public static Set<String> toSet(String s) {
		return new LinkedHashSet<String>(split(s));
	}

	/** Same split as {@link #toArray(String)}; null and "" give an empty (mutable) list. */
	public static List<String> toList(String s) {
		return split(s);
	}

	private static List<String> split(String s) {
		List<String> out = new ArrayList<String>();
		if (s == null) {
			return out;
		}
		for (String part : s.split(String.valueOf(SEP))) {
			part = part.trim();
			if (!part.isEmpty()) {
				out.add(part);
			}
		}
		return out;
	}

	/**
	 * Splits one CSV line. Quoted fields keep their commas and lose their quotes, and a doubled
	 * quote inside them is a literal quote. Fields are trimmed; empty fields are kept. Null or ""
	 * gives an empty array.
	 */
	public static String[] splitCSV(String s) {
		List<String> out = new ArrayList<String>();
		if (s == null || s.isEmpty()) {
			return new String[0];
		}
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (quoted) {
				if (c != '"') {
					field.append(c);
				} else if (i + 1 < s.length() && s.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				out.add(field.toString().trim());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		out.add(field.toString().trim());
		return out.toArray(new String[0]);
	}

	/**
	 * Parses {@code k=v;k=v;...}. Keys and values are trimmed and parts without '=' are skipped;
	 * null or "" gives an empty Properties.
	 */
	public static Properties getProperties(String s) {
		Properties p = new Properties();
		if (s == null) {
			return p;
		}
		for (String part : s.split(";")) {
			int eq = part.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			if (!key.isEmpty()) {
				p.setProperty(key, part.substring(eq + 1).trim());
			}
		}
		return p;
	}

	/** Equals-based membership; a null array gives false. */
	public static boolean arrayContains(String[] a, String s) {
		if (a == null) {
			return false;
		}
		for (String e : a) {
			if (Objects.equals(e, s)) {
				return true;
			}
		}
		return false;
	}

	/** Null gives "", anything else is returned unchanged. */
	public static String safeString(String s) {
		return s == null ? "" : s;
	}

	/** The part before the last {@code d}, or all of {@code s} when absent. Null gives null. */
	public static String stripTrail(String s, String d) {
		int i = s == null || noDelim(d) ? -1 : s.lastIndexOf(d);
		return i < 0 ? s : s.substring(0, i);
	}

	/** The part before the first {@code d} (literal), or all of {@code s} when absent. Null gives null. */
	public static String stripFirstTrail(String s, String d) {
		int i = s == null || noDelim(d) ? -1 : s.indexOf(d);
		return i < 0 ? s : s.substring(0, i);
	}

	/** The part after the first {@code d}, or all of {@code s} when absent. Null gives null. */
	public static String stripStart(String s, String d) {
		int i = s == null || noDelim(d) ? -1 : s.indexOf(d);
		return i < 0 ? s : s.substring(i + d.length());
	}

	/** The part after the first {@code d}, or "" when absent. Null gives null. */
	public static String afterDelim(String s, String d) {
		if (s == null) {
			return null;
		}
		int i = noDelim(d) ? -1 : s.indexOf(d);
		return i < 0 ? "" : s.substring(i + d.length());
	}

	private static boolean noDelim(String d) {
		return d == null || d.isEmpty();
	}
}
