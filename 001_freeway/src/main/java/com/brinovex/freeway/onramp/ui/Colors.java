/*
 * Maps a colour name, in any letter case, to one of the standard AWT colour constants, and exposes
 * the accepted names as an array.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;

import java.awt.Color;

public class Colors {

	/**
	 * Null and any name it does not know both give black, so the result is never null; for
	 * example, parse("dark_gray") upper-cases to DARK_GRAY and returns Color.DARK_GRAY.
	 */
	public static Color parse(String color) {
		if (color == null) {
			return Color.BLACK;
		}
		color = color.toUpperCase();
        if ("BLACK".equals(color)) {
            return Color.black;
        }
        else if ("RED".equals(color)) {
            return Color.RED;
        }
        else if ("GREEN".equals(color)) {
            return Color.GREEN;
        }
        else if ("BLUE".equals(color)) {
            return Color.BLUE;
        }
        else if ("GRAY".equals(color)) {
            return Color.GRAY;
        }
        else if ("DARK_GRAY".equals(color)) {
            return Color.DARK_GRAY;
        }
        else if ("LIGHT_GRAY".equals(color)) {
            return Color.LIGHT_GRAY;
        }
        else if ("ORANGE".equals(color)) {
            return Color.ORANGE;
        }
        else if ("PINK".equals(color)) {
            return Color.PINK;
        }
        else if ("CYAN".equals(color)) {
            return Color.CYAN;
        }
        else if ("MAGENTA".equals(color)) {
            return Color.MAGENTA;
        }
        else if ("YELLOW".equals(color)) {
            return Color.YELLOW;
        }
        else if ("WHITE".equals(color)) {
            return Color.WHITE;
        }
		return Color.BLACK;
	}

    /**
     * The string lists the same thirteen names that parse recognises, in the order of its checks.
     */
    private static final String[] all = StringUtils.toArray("BLACK,RED,GREEN,BLUE,GRAY,DARK_GRAY,LIGHT_GRAY,ORANGE,PINK,CYAN,MAGENTA,YELLOW,WHITE");

    public static String[] all() {
        return all;
    }
}
