package com.brinovex.freeway.onramp.widgets.dashboard;

import javax.swing.Action;
import javax.swing.Icon;

import org.flexdock.plaf.resources.action.DefaultAction;

/**
 * A button of a dashboard dockable's title bar; the subclass says what it does in actionPerformed.
 * The title bar refuses an action without a name.
 */
@SuppressWarnings("serial")
public abstract class TitleBarAction extends DefaultAction {

	public TitleBarAction(String name, Icon icon, Icon rolloverIcon) {
		putValue(Action.NAME, name);
		putValue(Action.SMALL_ICON, icon);
		// the key that the title bar reads for the rollover icon, as in DockableCloseAction
		putValue("SmallIconRollover", rolloverIcon);
	}
}
