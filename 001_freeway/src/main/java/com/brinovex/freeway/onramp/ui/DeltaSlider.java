/*
 * Range slider from 0 to 100 that snaps to whole steps, with labels every 25, starting fully open.
 */
package com.brinovex.freeway.onramp.ui;

public class DeltaSlider extends RangeSlider {

    public DeltaSlider() {
        super(0, 100);
        setPaintTicks(true);
        setPaintLabels(true);
        setMajorTickSpacing(25);
        setMinorTickSpacing(1);
        setSnapToTicks(true);
        setValue(0);
        setUpperValue(100);
    }
}
