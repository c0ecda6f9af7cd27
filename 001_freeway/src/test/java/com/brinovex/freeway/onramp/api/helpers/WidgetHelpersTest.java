/*
 * Tests the widget API helpers the way a widget calls them: subscription expressions built from a
 * symbol, a type code and a month; the date order of display expirations; and SimplePersistence,
 * which saves the values of an array of components and loads them back by position.
 */
package com.brinovex.freeway.onramp.api.helpers;

import static org.junit.Assert.assertEquals;

import com.brinovex.citylibrary.utilities.ObjectUtils;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.onramp.api.IWidgetConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The helpers of the widget API, as a widget uses them.
 */
public class WidgetHelpersTest {

	/**
	 * Only symbol, type and display expiration are set; every other field keeps its default.
	 */
	private static InstrumentDetails details(String symbol, InstrumentDetails.Type type, String displayExpiration) {
		InstrumentDetails d = new InstrumentDetails();
		d.symbol = symbol;
		d.type = type;
		d.displayExpiration = displayExpiration;
		return d;
	}

	@Test
	public void everyMonthOfASymbolGetsItsExpression() {
		// Each month gives symbol.typeCode.month, in the order the months were passed.
		assertEquals(Arrays.asList("ES.F.Mar24", "ES.F.Jun24"),
				new ArrayList<String>(SubscriptionExpression.getAll("ES", "F", new String[] { "Mar24", "Jun24" })));
	}

	@Test
	public void callsAndPutsShareOneTypeCode() {
		// Calls and puts both map to O; the result ends with a dot so that a month can be
		// appended.
		assertEquals("XYZ.O.", SubscriptionExpression.getByType("XYZ", InstrumentDetails.Type.CALL));
		assertEquals("XYZ.O.", SubscriptionExpression.getByType("XYZ", InstrumentDetails.Type.PUT));
		assertEquals("XYZ.FS.", SubscriptionExpression.getByType("XYZ", InstrumentDetails.Type.FUTURE_STRATEGY));
	}

	@Test
	public void oneContractEndsWithItsDisplayExpirationIfItHasOne() {
		assertEquals("ES.F.Dec25", SubscriptionExpression.getOne(details("ES", InstrumentDetails.Type.FUTURE, "Dec25")));
		// With no display expiration the expression has no trailing dot.
		assertEquals("XYZ.E", SubscriptionExpression.getOne(details("XYZ", InstrumentDetails.Type.EQUITY, null)));
	}

	@Test
	public void displayExpirationsSortByDateNotByText() {
		List<String> expirations = new ArrayList<String>(Arrays.asList("Dec24", "Mar25", "Mar24"));
		Collections.sort(expirations, new DisplayExpirationComparator());
		// Text order would give Dec24, Mar24, Mar25; date order puts Mar24 first.
		assertEquals(Arrays.asList("Mar24", "Dec24", "Mar25"), expirations);
	}

	/**
	 * The configuration is kept as the dashboards keep it: serialized.
	 */
	@Test
	public void componentsComeBackFromTheirSavedConfiguration() {
		JTextField text = new JTextField("hi");
		JCheckBox box = new JCheckBox("on", true);
		JComboBox<String> choice = new JComboBox<String>(new String[] { "a", "b" });
		choice.setSelectedItem("b");
		// The round trip through bytes shows that the saved configuration can be serialized.
		IWidgetConfiguration saved = (IWidgetConfiguration) ObjectUtils.fromByteArray(
				ObjectUtils.toByteArray(SimplePersistence.save(new JComponent[] { text, box, choice })));

		JTextField text2 = new JTextField();
		JCheckBox box2 = new JCheckBox("on", false);
		JComboBox<String> choice2 = new JComboBox<String>(new String[] { "a", "b" });
		// Values are matched by position, so the load array must hold the same kinds of component
		// in the same order as the saved one.
		SimplePersistence.load(new JComponent[] { text2, box2, choice2 }, saved);
		assertEquals("hi", text2.getText());
		assertEquals(true, box2.isSelected());
		assertEquals("b", choice2.getSelectedItem());
	}

	@Test
	public void comboBoxWithoutSelectionKeepsTheLaterComponentsInPlace() {
		JComboBox<String> choice = new JComboBox<String>(new String[] { "a", "b" });
		// A combo with no selection still takes its slot, so the checkbox and the text field at
		// positions 1 and 2 get their own values back.
		choice.setSelectedItem(null);
		IWidgetConfiguration saved = SimplePersistence.save(new JComponent[] { choice, new JCheckBox("on", true), new JTextField("hi") });

		JCheckBox box2 = new JCheckBox("on", false);
		JTextField text2 = new JTextField();
		SimplePersistence.load(new JComponent[] { new JComboBox<String>(new String[] { "a", "b" }), box2, text2 }, saved);
		assertEquals(true, box2.isSelected());
		assertEquals("hi", text2.getText());
	}
}
