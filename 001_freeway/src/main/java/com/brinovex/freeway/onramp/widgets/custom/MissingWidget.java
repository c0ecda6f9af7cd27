/*
 * Stands in for a widget whose class could not be created, keeping that class name so something
 * can still be shown in its place. Its icon is a broken-file image, and both its description and
 * its component are text naming that class. end does nothing, and it never waits for downloads.
 */
package com.brinovex.freeway.onramp.widgets.custom;

import com.brinovex.freeway.onramp.api.AbstractWidget;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.api.IWidgetContainer;
import com.brinovex.freeway.onramp.ui.images.Images;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class MissingWidget extends AbstractWidget {
    private final String classname;

    private IWidgetConfiguration config;

    public MissingWidget(String classname) {
        this.classname = classname;
    }

    @Override
    public Icon getIcon() {
        return Images.getIcon("file-broken.png");
    }

    @Override
    public String getDescription() {
        return "missing " + classname;
    }

    @Override
    public JComponent begin(IWidgetContainer container, IWidgetConfiguration config) {
        this.config = config;
        return new JLabel("unable to create widget " + classname);
    }

    @Override
    public void end(IWidgetContainer container) {
    }

    @Override
    public boolean allowConfigure() {
        // There is no real widget behind this placeholder, so nothing is offered for
        // configuration.
        return false;
    }

    @Override
    public boolean waitUntilDownloadComplete() {
        return false;
    }
}
