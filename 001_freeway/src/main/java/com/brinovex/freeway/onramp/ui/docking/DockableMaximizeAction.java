/*
 * Builds a title-bar action that toggles a dockable between maximized and its normal place each
 * time it fires. Its name, icon and rollover icon are kept as action values.
 */
package com.brinovex.freeway.onramp.ui.docking;

import com.brinovex.freeway.onramp.ui.images.Images;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.flexdock.docking.Dockable;
import org.flexdock.docking.DockingManager;
import org.flexdock.plaf.resources.action.DefaultAction;

public class DockableMaximizeAction extends DefaultAction {
	
	private final Dockable dockable;
	
	public  DockableMaximizeAction(Dockable dockable) {
		this.dockable = dockable;
        super.putValue(Action.NAME, "Maximize");
        super.putValue(Action.SMALL_ICON, Images.getIcon("maximize.png"));
        // This uses the same key as the close action, so the title bar also shows a rollover icon
        // for this button.
        this.putValue("SmallIconRollover", Images.getIcon("maximize_rollover.png"));
}

	@Override
	public void actionPerformed(ActionEvent e) {
		DockingManager.toggleMaximized(dockable);
	}

}
