/*
 * Time-period data item carrying a parsed AnnotationValue; its value is set to the annotation's
 * value, so dataset code sees the plotted number.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import org.jfree.data.time.TimePeriod;
import org.jfree.data.time.TimePeriodValue;

public class AnnotationTimePeriodValue extends TimePeriodValue implements AnnotationValue.IAnnotationValue {
    private final AnnotationValue av;

    public AnnotationTimePeriodValue(TimePeriod period, String val) {
        super(period, 0);
        av = new AnnotationValue(val);
        this.setValue(av.getValue());
    }

    @Override
    public AnnotationValue getAnnotation() {
        return av;
    }
}
