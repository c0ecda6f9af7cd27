// Stand-in for the maker's cityfront utility library (not served by any registry): only the members this project calls.
package com.brinovex.cityfront.common.util;

import java.awt.Color;

/**
 * The application's shared colours.
 */
public final class LookAndFeel {

	/** Background of an active docking view title; a darker shade marks an inactive one. */
	public static Color primaryColor = new Color(70, 110, 160);

	/** Colour of header lines and borders, e.g. the notifier dialog's border. */
	public static Color headerColor = new Color(45, 75, 115);

	private LookAndFeel() {
	}
}
