package com.brinovex.freeway.onramp.ui.images;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Icons kept as resources beside this class, looked up by file name ("close.png").
 */
public class Images {

	private Images() {
	}

	/**
	 * Returns null, after a line on System.err, when no such image exists.
	 */
	public static ImageIcon getIcon(String name) {
		URL url = Images.class.getResource(name);
		if (url == null) {
			System.err.println("missing image " + name);
			return null;
		}
		return new ImageIcon(url);
	}

	/**
	 * The icon scaled to size x size pixels, or null when no such image exists.
	 */
	public static ImageIcon getScaledIcon(String name, int size) {
		ImageIcon icon = getIcon(name);
		if (icon == null) {
			return null;
		}
		return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}
}
