/*
 * Checks how the quote service turns a pushed instrument data message with a bid and an ask quote,
 * followed by a quote message for the same instrument, into a quoting state. The service is a
 * singleton shared across tests, so each test uses its own instrument id, and the widget is
 * removed after every test.
 */
package com.brinovex.freeway.onramp.services;

import static com.brinovex.freeway.onramp.services.ServicesFixture.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.Quote;
import com.brinovex.freeway.api.QuotePair;
import com.brinovex.freeway.api.messages.QuoteMessage;
import com.brinovex.freeway.clientserver.messages.InstrumentDataMessage;
import com.brinovex.freeway.onramp.api.services.IQuoteService.QuoteState;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class QuoteServiceTest {

	private final QuoteService service = QuoteService.getSingleton();
	private final RecordingWidget widget = new RecordingWidget();

	@BeforeClass
	public static void startServices() {
		ServicesFixture.start();
	}

	@After
	public void removeWidget() {
		service.removeListener(widget);
	}

	/**
	 * Builds a quote with the given id, instrument, state, size and price; every other field keeps
	 * its constructor value.
	 */
	private static Quote quote(long id, String instrumentId, Quote.State state, int quantity, double price) {
		Quote q = new Quote(id);
		q.instrumentId = instrumentId;
		q.state = state;
		q.quantity = quantity;
		q.price = price;
		return q;
	}

	/**
	 * The job string set on the pair is what the quoting state reports as its job, as the first
	 * test checks.
	 */
	private static InstrumentDataMessage quotes(String instrumentId, Quote bid, Quote ask) {
		InstrumentDataMessage data = new InstrumentDataMessage(instrumentId);
		data.quotes = new QuotePair(bid, ask);
		data.quotes.job = "Example.1";
		return data;
	}

	@Test
	public void aBookedQuoteIsQuotingWithItsSidesAndTellsTheWidget() throws Exception {
		service.addListener(widget);
		// The data message is delivered first and the quote message after it. The bid is BOOKED at
		// 5 @ 99.5 and the ask is PARTIAL at 7 @ 100.5, so the state reads bidQuantity 5 and
		// askPrice 100.5 from the two sides.
		push(quotes("QT.Z25", quote(1, "QT.Z25", Quote.State.BOOKED, 5, 99.5), quote(2, "QT.Z25", Quote.State.PARTIAL, 7, 100.5)),
				new QuoteMessage("QT.Z25", false));

		assertEquals(Arrays.asList("quote QT.Z25"), widget.calls);
		QuoteState state = service.getQuotingState("QT.Z25");
		assertEquals(QuoteState.State.QUOTING, state.state);
		assertEquals(5, state.bidQuantity);
		assertEquals(100.5, state.askPrice, 0);
		assertEquals("Example.1", state.job);
		assertEquals("QT.Z25", state.instrumentId);
	}

	@Test
	public void aQuoteWithNoOpenSideIsRejectedOrNotQuoting() throws Exception {
		// Both sides are closed, one rejected and one canceled, and the state read back is
		// REJECTED.
		push(quotes("QR.Z25", quote(3, "QR.Z25", Quote.State.REJECTED, 5, 99.5), quote(4, "QR.Z25", Quote.State.CANCELED, 7, 100.5)),
				new QuoteMessage("QR.Z25", false));
		assertEquals(QuoteState.State.REJECTED, service.getQuotingState("QR.Z25").state);

		// A filled bid with a null ask gives NOT_QUOTING. An instrument that was never pushed
		// gives null rather than a state.
		push(quotes("QR.Z25", quote(3, "QR.Z25", Quote.State.FILLED, 5, 99.5), null), new QuoteMessage("QR.Z25", false));
		assertEquals(QuoteState.State.NOT_QUOTING, service.getQuotingState("QR.Z25").state);
		assertNull(service.getQuotingState("NONE.Z25"));
	}
}
