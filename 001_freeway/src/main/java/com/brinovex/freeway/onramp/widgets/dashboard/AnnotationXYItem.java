/*
 * XY data item carrying a parsed AnnotationValue; its y is replaced by the annotation's value,
 * which the renderer plots at x.
 */
package com.brinovex.freeway.onramp.widgets.dashboard;

import org.jfree.data.xy.XYDataItem;

public class AnnotationXYItem extends XYDataItem implements AnnotationValue.IAnnotationValue {

    private final AnnotationValue av;

    public AnnotationXYItem(double x, String val) {
        super(x, 0);
        av = new AnnotationValue(val);
        this.setY(av.getValue());
    }

    @Override
    public AnnotationValue getAnnotation() {
        return av;
    }
}
