/*
 * An editable combo box of group names taken from the LinkedGroupManager singleton. Its list is
 * rebuilt from the manager whenever the popup opens, and getGroup reports the current choice,
 * turning an empty one into null.
 */
package com.brinovex.freeway.onramp.ui;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.linking.LinkedGroupManager;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class LinkGroupsComboBox extends JComboBox<String>
{
	public LinkGroupsComboBox()
	{
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel(LinkedGroupManager.singleton().getGroups());
		setModel(model);
		setEditable(true);
		// The prototype string sets the preferred width, so the box does not size itself to the
		// longest group name.
		setPrototypeDisplayValue("This is a sample group");
		addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				// Reloads the groups each time the popup opens, so groups added after construction
				// are listed; the chosen or typed group stays.
				DefaultComboBoxModel<String> model = new DefaultComboBoxModel(LinkedGroupManager.singleton().getGroups());
				model.setSelectedItem(getEditor().getItem());
				setModel(model);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
	}

	public void setPrototypeDisplayValue(String prototypeDisplayValue)
	{
		super.setPrototypeDisplayValue(prototypeDisplayValue);
	}

	/**
	 * Returns null rather than an empty string when nothing is chosen or typed, so callers need to
	 * test only for null.
	 */
	public String getGroup()
	{
		String group = (String) getSelectedItem();
		if (StringUtils.isEmpty(group))
		{
			return null;
		}
		return group;
	}
}
