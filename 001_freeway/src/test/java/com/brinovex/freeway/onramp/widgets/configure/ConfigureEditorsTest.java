/*
 * Drives the value editors that ConfigureJTable chooses from each Variable's type string, on a
 * table over VariablesTableModel whose column 2 holds the value. Each test builds its table on the
 * Swing thread. It then edits either through the table's own editor calls or through an option
 * pane that SwingTestSupport answers. It checks both what the cell renders and what ends up in
 * Variable.value. The tests cover the int, double, choice, instrument list, instrument and
 * password types, and IntegerInputVerifier on its own.
 */
package com.brinovex.freeway.onramp.widgets.configure;

import static com.brinovex.freeway.onramp.widgets.configure.SwingTestSupport.answerOptionPane;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.find;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.onSwing;
import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.clientserver.messages.InstrumentDataMessage;
import com.brinovex.freeway.container.Variable;
import com.brinovex.freeway.onramp.services.InstrumentService;
import com.brinovex.freeway.onramp.ui.IntegerInputVerifier;
import com.brinovex.freeway.onramp.ui.ObjectJTable;
import com.brinovex.freeway.onramp.ui.ObjectLModel;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

/**
 * The value editors that the configure table picks by a variable's type, where their rules can
 * refuse or change what the user gives.
 */
public class ConfigureEditorsTest {

	@Before
	public void setUp() {
		// Some editors reach the controllers, which need the client controller first.
		RecordingOnRampController.get();
	}

	@Test
	public void numbersAreCheckedBeforeTheyAreKept() throws Exception {
		final Variable count = new Variable("count", "5", "int", "");
		final Variable ratio = new Variable("ratio", "1.5", "double", "");
		final ConfigureJTable table = table(count, ratio);
		onSwing(new Runnable() {
			public void run() {
				// A refused text leaves the editor open, so the second call types into the same
				// editor; int refuses both "5x" and the decimal "1.5".
				assertFalse(type(table, 0, "5x"));
				assertFalse(type(table, 0, "1.5"));
				// Cancelling the editor that is still open keeps the old value, "5".
				table.getCellEditor().cancelCellEditing();
				assertEquals("5", count.value);
				assertTrue(type(table, 0, "12"));
				assertEquals("12", count.value);

				assertFalse(type(table, 1, "one"));
				table.getCellEditor().cancelCellEditing();
				assertEquals("1.5", ratio.value);
				assertTrue(type(table, 1, "2.25"));
				assertEquals("2.25", ratio.value);
			}
		});
		// The int check of the other number fields.
		JTextField field = new JTextField("12a");
		assertFalse(new IntegerInputVerifier().verify(field));
		field.setText(" 12 ");
		// Spaces around the digits are accepted.
		assertTrue(new IntegerInputVerifier().verify(field));
	}

	@Test
	public void aChoiceShowsItsNameAndKeepsItsValue() throws Exception {
		// Parts are split by ';' and each reads value=name, with the bare "x" as its own name;
		// "choices" holds several comma-separated values.
		final Variable side = new Variable("side", "s", "choice:b=Buy;s=Sell;x", "");
		final Variable colours = new Variable("colours", "b,r,z", "choices:r=Red;g=Green;b=Blue", "");
		final ConfigureJTable table = table(side, colours);
		onSwing(new Runnable() {
			public void run() {
				assertEquals("Sell", shown(table, 0));
				// Names in declared order; a value not declared is not shown.
				assertEquals("Red,Blue", shown(table, 1));

				assertTrue(table.editCellAt(0, 2));
				JComboBox<?> combo = (JComboBox<?>) table.getEditorComponent();
				assertEquals("Sell", combo.getSelectedItem());
				// Three items: Buy, Sell and the bare x.
				assertEquals(3, combo.getItemCount());
				// Choosing an item ends the edit.
				combo.setSelectedItem("Buy");
				assertFalse(table.isEditing());
				assertEquals("b", side.value);
				assertEquals("Buy", shown(table, 0));

				// A part without a name is its own name.
				table.editCellAt(0, 2);
				((JComboBox<?>) table.getEditorComponent()).setSelectedItem("x");
				assertEquals("x", side.value);

				// A value that is not one of the choices shows as itself.
				side.value = "q";
				assertEquals("q", shown(table, 0));
			}
		});
	}

	@Test
	public void anInstrumentListIsEditedInItsDialog() throws Exception {
		final Variable instruments = new Variable("instruments", "XYZ.F.", "instruments", "");
		final ConfigureJTable table = table(instruments);
		onSwing(new Runnable() {
			public void run() {
				assertTrue(table.editCellAt(0, 2));
			}
		});
		// The pane's text has outer spaces, which the stored value no longer has.
		answerOptionPane("  ABC.*,XYZ.F.SEP  ", "OK");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Answers null while the cell is still being edited, and true once the pane's
				// answer has ended the edit.
				return table.isEditing() ? null : true;
			}
		});
		assertEquals("ABC.*,XYZ.F.SEP", instruments.value);

		// Cancel keeps the list.
		onSwing(new Runnable() {
			public void run() {
				table.editCellAt(0, 2);
			}
		});
		answerOptionPane("", "Cancel");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.isEditing() ? null : true;
			}
		});
		assertEquals("ABC.*,XYZ.F.SEP", instruments.value);
	}

	@Test
	public void anInstrumentIsChosenFromTheKnownOnesByItsId() throws Exception {
		// The instrument editor's list draws on InstrumentService, so it is started and fed two
		// instruments; the symbol is the id's first three letters and displayExpiration is the
		// text from index 6, e.g. "XYZ" and "MAR".
		InstrumentService.getSingleton().start();
		for (String id : new String[] { "ABC.F.DEC", "XYZ.F.MAR" }) {
			InstrumentDataMessage m = new InstrumentDataMessage(id);
			m.details = new InstrumentDetails();
			m.details.instrumentId = id;
			m.details.symbol = id.substring(0, 3);
			m.details.displayExpiration = id.substring(6);
			RecordingOnRampController.get().publish(m);
		}
		final Variable instrument = new Variable("instrument", "ABC.F.DEC", "instrument", "");
		final ConfigureJTable table = table(instrument);
		onSwing(new Runnable() {
			public void run() {
				assertTrue(table.editCellAt(0, 2));
			}
		});
		answerOptionPane(new SwingTestSupport.PaneAction() {
			public void fill(JOptionPane pane) {
				ObjectJTable<?> list = find(pane, ObjectJTable.class).get(0);
				// Both published instruments are listed; column 1 holds the symbol, so the XYZ row
				// is selected before Select is pressed.
				assertEquals(2, list.getRowCount());
				for (int i = 0; i < list.getRowCount(); i++)
					if ("XYZ".equals(list.getValueAt(i, 1)))
						list.setRowSelectionInterval(i, i);
			}
		}, "Select");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.isEditing() ? null : true;
			}
		});
		// Choosing by symbol stores the full instrument id.
		assertEquals("XYZ.F.MAR", instrument.value);

		// Cancel keeps the instrument.
		onSwing(new Runnable() {
			public void run() {
				table.editCellAt(0, 2);
			}
		});
		// The cast picks the String overload of answerOptionPane, since a bare null would fit the
		// PaneAction one too.
		answerOptionPane((String) null, "Cancel");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return table.isEditing() ? null : true;
			}
		});
		assertEquals("XYZ.F.MAR", instrument.value);
	}

	@Test
	public void aPasswordLeftEmptyKeepsTheOldOne() throws Exception {
		final Variable password = new Variable("password", "secret", "password", "");
		final ConfigureJTable table = table(password);
		onSwing(new Runnable() {
			public void run() {
				// The six-character value renders as ten asterisks.
				assertEquals("**********", shown(table, 0));
				// Empty text is accepted but leaves the stored value as it was.
				assertTrue(type(table, 0, ""));
				assertEquals("secret", password.value);
				assertTrue(type(table, 0, "other"));
				assertEquals("other", password.value);
			}
		});
	}

	private static ConfigureJTable table(final Variable... vars) throws Exception {
		// Built on the Swing thread, with one row for each variable in the order given.
		return onSwing(new Callable<ConfigureJTable>() {
			public ConfigureJTable call() {
				ObjectLModel<Variable> model = new ObjectLModel<Variable>();
				for (Variable v : vars)
					model.addElement(v);
				return new ConfigureJTable(new VariablesTableModel(model));
			}
		});
	}

	/**
	 * Types the text into the row's value editor and leaves the cell; false when the editor
	 * refuses the text and stays open.
	 */
	private static boolean type(ConfigureJTable table, int row, String text) {
		// Editing is started only when no editor is open, so a call after a refused one types into
		// the editor that is still showing.
		if (!table.isEditing())
			assertTrue(table.editCellAt(row, 2));
		((JTextComponent) table.getEditorComponent()).setText(text);
		// stopCellEditing returns false when the editor refuses the text, and the editor then
		// stays open.
		return table.getCellEditor().stopCellEditing();
	}

	private static String shown(ConfigureJTable table, int row) {
		// Renders the value cell as the table would paint it and reads the label's text.
		return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 2), row, 2)).getText();
	}
}
