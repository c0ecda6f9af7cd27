/*
 * A vertical box whose only persisted state is its visibility, saved as true or false; any other
 * text read back hides it.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.freeway.onramp.api.helpers.SimplePersistence;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class CriteriaPanel extends Box implements SimplePersistence.CustomPersistence {
    
    public CriteriaPanel() {
        super(BoxLayout.Y_AXIS);
    }

    public void fromString(String val) {
        setVisible(Boolean.parseBoolean(val));
    }

    public String asString() {
        return Boolean.toString(isVisible());
    }

}
