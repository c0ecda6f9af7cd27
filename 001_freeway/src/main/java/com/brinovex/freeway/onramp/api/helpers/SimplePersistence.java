package com.brinovex.freeway.onramp.api.helpers;

import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;
import com.brinovex.freeway.onramp.ui.JMultiButton;
import com.brinovex.freeway.onramp.ui.ObjectJTable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Presents a simple persistence model for components.
 */
public class SimplePersistence
{
	/**
	 * Implementers can supply an interface for one component to  set state from data emitted
	 * from the {@link #save(JComponent[])} method of another component.
	 */
	public interface CustomPersistence
	{
		/**
		 * Called to NON-visually set the value of a custom widget.
		 * @param value the value (from #asString).
		 */
		void fromString(String value);
		/**
		 * Called during #save, so that you can persist anything from this component.
		 * @return the persisted value.
		 */
		String asString();
	}
	/**
	 * Loads data into your components.  This method is typically called by your widget from your <tt>begin()</tt>
	 * call, <strong>AFTER</strong> creating UI components. This method attempts to cast the configuration
	 * object to type {@link ListOfStrings}; and then, attempts to set the state of the component based on
	 * the type of the component.
	 * @param comps a list of components that you created.
	 * @param config the widget configuration.
	 */
	public static void load(JComponent[] comps, IWidgetConfiguration config)
	{
		// A null configuration, or one of any other type, leaves every component as it is.
		if (config == null || !(config instanceof ListOfStrings))
			return;
		Iterator<String> i = ((ListOfStrings)config).list.iterator();
		// Values pair with components by position, so comps must be in the same order as when they
		// were saved. A value is consumed for every component, whatever its type.
		for (JComponent c : comps)
		{
			// Once the list runs out, the remaining components receive null; for buttons that
			// means unselected.
			String val = null;
			if (i.hasNext())
				val = i.next();
			// CustomPersistence is tested first so that a custom component that is also a button
			// or text field keeps its own format.
			if (c instanceof CustomPersistence)
				((CustomPersistence)c).fromString(val);
			else if (c instanceof AbstractButton)
				((AbstractButton)c).setSelected(Boolean.valueOf(val));
			else if (c instanceof JMultiButton)
				((JMultiButton)c).setSelected(StringUtils.toArray(val));
			else if (c instanceof JTextComponent)
				((JTextComponent)c).setText(val);
			else if (c instanceof ObjectJTable)
				((ObjectJTable)c).fromPersistString(val);
			else if (c instanceof JComboBox)
				((JComboBox)c).setSelectedItem(val);
		}
	}
	/**
	 * Saves the configuration for you widget.  This is typically called from your widget's
	 * <tt>configuration()</tt> call.
	 * @param comps the list of components that you want data loaded into.
	 * @return a newly-created configuration object (of type {@link ListOfStrings}).
	 */
	public static IWidgetConfiguration save(JComponent[] comps)
	{
		// Null comps yields an empty list, which load treats as all values being null.
		ListOfStrings los = new ListOfStrings();
		if (comps == null)
			return los;
		// Every component adds one entry, as load consumes one for each component; components of
		// unlisted types add null.
		for (JComponent c : comps)
		{
			if (c instanceof CustomPersistence)
				los.list.add(((CustomPersistence)c).asString());
			else if (c instanceof AbstractButton)
				los.list.add(Boolean.toString(((AbstractButton)c).isSelected()));
			else if (c instanceof JMultiButton)
				los.list.add(StringUtils.asList(((JMultiButton)c).getAllSelected()));
			else if (c instanceof JTextComponent)
				los.list.add(((JTextComponent)c).getText());
			else if (c instanceof ObjectJTable)
				los.list.add(((ObjectJTable)c).toPersistString());
			else if (c instanceof JComboBox)
			{
				Object item = ((JComboBox)c).getSelectedItem();
				// When nothing is selected, null is added, so every later component keeps its
				// position on load.
				los.list.add(item != null ? item.toString() : null);
			}
			else
				los.list.add(null);
		}
		return los;
	}
	/**
	 * A widget configuration holding a list of strings.
	 */
	public static class ListOfStrings implements IWidgetConfiguration
	{
		/**
		 * LinkedList is Serializable, so the configuration stays serializable.
		 */
		List<String> list = new LinkedList<>();
	}
}
