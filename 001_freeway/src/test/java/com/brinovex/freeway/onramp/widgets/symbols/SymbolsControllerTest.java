/*
 * Checks that the active symbol set comes back through a Settings save and load: symbols are
 * saved, replaced in memory, and must return after Settings.load. The class setup starts
 * SymbolsController once.
 */
package com.brinovex.freeway.onramp.widgets.symbols;

import static org.junit.Assert.*;

import com.brinovex.freeway.onramp.Settings;
import com.brinovex.freeway.onramp.services.InstrumentService;
import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

public class SymbolsControllerTest {

	@BeforeClass
	public static void start() {
		RecordingOnRampController.get();
		// This is an assumption, not an assertion: when the settings are not temporary, the
		// class's tests are skipped rather than failed.
		Assume.assumeTrue(RecordingOnRampController.settingsAreTemporary());
		SymbolsController.getSingleton().start();
	}

	private static Set<String> symbols(String... symbols) {
		// LinkedHashSet keeps the given order, but the assertion's Set equality ignores order
		// anyway.
		return new LinkedHashSet<String>(Arrays.asList(symbols));
	}

	@Test
	public void theSelectedSymbolsAreActiveAgainAfterARestart() {
		// What "Select" in Select Symbols... does.
		InstrumentService.getSingleton().setActiveSymbols(symbols("ESZ5", "NQZ5"));
		Settings.save();
		// Replacing the set after the save lets the assertion tell a real reload from a set that
		// never changed.
		InstrumentService.getSingleton().setActiveSymbols(symbols("CLZ5"));

		// The next start reads the settings file.
		Settings.load();
		assertEquals(symbols("ESZ5", "NQZ5"), InstrumentService.getSingleton().getActiveSymbols());
	}
}
