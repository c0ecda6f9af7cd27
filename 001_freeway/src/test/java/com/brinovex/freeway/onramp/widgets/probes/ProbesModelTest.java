/*
 * Checks that ProbesModel files the first value of a probe it has not seen before under a period
 * exactly two seconds long, ending where the period ends.
 */
package com.brinovex.freeway.onramp.widgets.probes;

import static org.junit.Assert.*;

import com.brinovex.freeway.onramp.widgets.RecordingOnRampController;

import java.util.Arrays;
import java.util.Collections;

import org.jfree.data.time.TimePeriod;
import org.junit.Test;

public class ProbesModelTest {

	@Test
	public void valuesBeforeTheFirstSnapshotGetAShortPeriodEndingNow() {
		// Values of a probe not yet defined ask the server for a snapshot.
		RecordingOnRampController.get();
		ProbesModel model = new ProbesModel();
		model.updateProbeValues(Collections.singletonList("vm!Example.1.ticks"), Arrays.<Object>asList(5));
		TimePeriod period = model.getTimeSeries("vm!Example.1.ticks").getTimePeriod(0);
		// The start must equal the end minus 2000 ms; for example, an end of 10,000 ms must give a
		// start of 8,000 ms.
		assertEquals(period.getEnd().getTime() - 2000, period.getStart().getTime());
	}
}
