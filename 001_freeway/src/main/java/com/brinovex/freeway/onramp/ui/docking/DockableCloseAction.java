/*
 * Builds a title-bar action that closes a dockable: when it fires, it undocks the view and then
 * unregisters it from the docking manager. Its name, icon and rollover icon are kept as action
 * values.
 */
package com.brinovex.freeway.onramp.ui.docking;

import com.brinovex.freeway.onramp.ui.images.Images;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.flexdock.docking.Dockable;
import org.flexdock.docking.DockingManager;
import org.flexdock.plaf.resources.action.DefaultAction;

public class DockableCloseAction extends DefaultAction {
	
	private final Dockable dockable;
	
	public  DockableCloseAction(Dockable dockable) {
		this.dockable = dockable;
        super.putValue(Action.NAME, "close");
        super.putValue(Action.SMALL_ICON, Images.getIcon("close.png"));
        // The title bar reads the rollover icon under this exact key when it builds the button for
        // this action.
        super.putValue("SmallIconRollover", Images.getIcon("close_rollover.png"));
}

	@Override
	public void actionPerformed(ActionEvent e) { 
		DockingManager.undock(dockable);
		DockingManager.unregisterDockable(dockable);
	}

}
