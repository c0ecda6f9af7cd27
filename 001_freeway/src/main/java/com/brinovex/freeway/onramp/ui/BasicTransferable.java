/*
 * Offers one piece of content in two forms, so a paste target can take HTML or plain text;
 * getTransferData returns the string for the asked flavor and throws for any other flavor.
 */
package com.brinovex.freeway.onramp.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard content offered both as plain text and as HTML.
 */
public class BasicTransferable implements Transferable {
	/**
	 * The class parameter makes the HTML arrive as a String instead of a stream.
	 */
	private static final DataFlavor HTML_FLAVOR = new DataFlavor("text/html;class=java.lang.String", "HTML");

	private final String plain;
	private final String html;

	public BasicTransferable(String plain, String html) {
		this.plain = plain;
		this.html = html;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Flavors are listed in order of preference, so targets that accept both take the HTML.
		return new DataFlavor[] { HTML_FLAVOR, DataFlavor.stringFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return HTML_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (HTML_FLAVOR.equals(flavor))
			return html;
		if (DataFlavor.stringFlavor.equals(flavor))
			return plain;
		throw new UnsupportedFlavorException(flavor);
	}
}
