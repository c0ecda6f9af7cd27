package com.brinovex.freeway.onramp.ui;

import javax.swing.JSlider;

/**
 * A slider over a range: the lower end is the value and the upper end is value plus extent.
 */
@SuppressWarnings("serial")
public class RangeSlider extends JSlider {

	public RangeSlider(int min, int max) {
		super(min, max);
	}

	public void setUpperValue(int upper) {
		setExtent(Math.max(0, upper - getValue()));
	}
}
