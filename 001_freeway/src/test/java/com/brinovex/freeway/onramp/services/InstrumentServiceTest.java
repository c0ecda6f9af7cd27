/*
 * Drives the InstrumentService singleton through ServicesFixture: messages are pushed as if they
 * came from a server, and a RecordingWidget writes each callback it gets as a string. The service
 * is shared by all tests in the class, so each test uses instrument ids of its own and takes the
 * widget off after it runs. The fixture's client records what the service sends and takes
 * subscribers.
 */
package com.brinovex.freeway.onramp.services;

import static com.brinovex.freeway.onramp.services.ServicesFixture.*;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.api.Prices;
import com.brinovex.freeway.api.messages.BookDepthMessage;
import com.brinovex.freeway.api.messages.InstrumentMessage;
import com.brinovex.freeway.api.messages.MarketBidAskMessage;
import com.brinovex.freeway.api.messages.MarketLastMessage;
import com.brinovex.freeway.clientserver.messages.InstrumentDataMessage;
import com.brinovex.freeway.clientserver.messages.ListenRequest;
import com.brinovex.freeway.clientserver.messages.Message;
import com.brinovex.freeway.onramp.IOnRampSubscriber;
import com.brinovex.freeway.onramp.api.services.IInstrumentService;
import com.brinovex.freeway.onramp.api.signals.SymbolsChanged;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class InstrumentServiceTest {

	/**
	 * One service for all tests, so data pushed by one test stays for the next; the distinct
	 * prefixes (KN, BD, LT, TB, NA, MO) keep them apart.
	 */
	private final InstrumentService service = InstrumentService.getSingleton();
	private final RecordingWidget widget = new RecordingWidget();

	@BeforeClass
	public static void startServices() {
		ServicesFixture.start();
	}

	/**
	 * Taking the widget off after each test keeps a test's listener from receiving pushes made by
	 * later tests.
	 */
	@After
	public void removeWidget() {
		service.removeListener(widget);
	}

	/** The two pushes of a new instrument. */
	private static Message[] instrument(String instrumentId, String symbol, String expiration, long longId) {
		InstrumentDetails details = new InstrumentDetails();
		details.instrumentId = instrumentId;
		details.symbol = symbol;
		details.displayExpiration = expiration;
		details.type = InstrumentDetails.Type.FUTURE;
		InstrumentDataMessage data = new InstrumentDataMessage(instrumentId);
		data.details = details;
		data.longId = longId;
		return new Message[] { data, new InstrumentMessage(instrumentId) };
	}

	@Test
	public void theInstrumentsAskedForAreKnownByIdAndNumber() throws Exception {
		// The service is expected to have asked the fixture client to listen on the topic
		// "instruments." when it started.
		boolean asked = false;
		for (Message m : client.sent)
			asked |= m instanceof ListenRequest && ((ListenRequest) m).topic.equals("instruments.") && ((ListenRequest) m).listen;
		assertTrue("no ListenRequest for instruments.", asked);

		service.addListener(widget);
		push(instrument("KN.Z25", "KN", null, 41));

		assertEquals(Arrays.asList("instrument KN.Z25"), widget.calls);
		assertEquals("KN", service.getInstrument("KN.Z25").symbol);
		// The id and the number map both ways: 41 gives KN.Z25 and KN.Z25 gives 41.
		assertEquals(Long.valueOf(41), service.getInstrumentId("KN.Z25"));
		assertEquals("KN.Z25", service.getIdSymbol(41));
		assertEquals(1, service.getInstruments("KN").size());
		assertTrue(service.getAllSymbols().contains("KN"));
		// An unknown id gives null and no exception.
		assertNull(service.getInstrumentId("UNKNOWN"));
	}

	@Test
	public void aBookUpdateReachesARegisteredWidgetUntilItIsRemoved() throws Exception {
		service.addListener(widget);
		// The widget is added twice, yet the push below records a single call, so a second
		// registration adds no second callback.
		service.addListener(widget);
		InstrumentDataMessage data = new InstrumentDataMessage("BD.Z25");
		data.book = new Book();
		data.book.bid = new Book.BookEntry[] { new Book.BookEntry() };
		data.book.bid[0].price = 99.75;
		data.book.bid[0].quantity = 3;
		// The data message stores the book, and the BookDepthMessage after it notifies the widget.
		push(data, new BookDepthMessage("BD.Z25", 1, 1));

		assertEquals(Arrays.asList("book BD.Z25"), widget.calls);
		assertEquals(99.75, service.getBook("BD.Z25").bid[0].price, 0);

		service.removeListener(widget);
		push(new BookDepthMessage("BD.Z25", 2, 2));
		// After removal the second push records nothing, so the count stays at 1.
		assertEquals(1, widget.calls.size());
	}

	@Test
	public void tradesSetTheLastAndAddUpTheVolume() throws Exception {
		service.addListener(widget);
		push(new MarketLastMessage("LT.Z25", 1, 1, 3, 100.25), new MarketLastMessage("LT.Z25", 2, 2, 2, 100.5));

		assertEquals(Arrays.asList("last LT.Z25 3@100.25 volume 3", "last LT.Z25 2@100.5 volume 5"), widget.calls);
		assertEquals(100.5, service.getLast("LT.Z25").price, 0);
		assertEquals(2, service.getLast("LT.Z25").quantity);
	}

	@Test
	public void aBidAskChangeSetsTheTopOfBook() throws Exception {
		service.addListener(widget);
		InstrumentDataMessage data = new InstrumentDataMessage("TB.Z25");
		data.prices = new Prices();
		data.prices.bid_size = 5;
		data.prices.bid = 100.0;
		data.prices.ask_size = 4;
		data.prices.ask = 100.25;
		push(data, new MarketBidAskMessage("TB.Z25", 1, 1, true));

		assertEquals(Arrays.asList("market TB.Z25"), widget.calls);
		IInstrumentService.TopOfBook top = service.getTopOfBook("TB.Z25");
		// The mid is (100.0 + 100.25) / 2 = 100.125.
		assertEquals(100.125, top.mid(), 0);
		assertEquals(4, top.ask_size);
	}

	@Test
	public void narrowedActiveSymbolsLeaveAllSymbolsAndTellTheWidgets() throws Exception {
		final AtomicInteger changes = new AtomicInteger();
		IOnRampSubscriber counter = new IOnRampSubscriber() {
			public void handleMessage(SymbolsChanged signal) {
				changes.incrementAndGet();
			}
		};
		client.subscribe(counter);
		try {
			push(instrument("NA.Z25", "NA", null, 51));
			push(instrument("NB.Z25", "NB", null, 52));
			// Each new symbol sends one SymbolsChanged, so two instruments give 2.
			assertEquals(2, changes.get());

			service.setActiveSymbols(Collections.singleton("NA"));
			assertEquals(Collections.singleton("NA"), service.getActiveSymbols());
			assertTrue(service.getAllSymbols().containsAll(Arrays.asList("NA", "NB")));
			// Narrowing the active symbols sends one more, for 3 in all, while all symbols still
			// list NA and NB.
			assertEquals(3, changes.get());
		} finally {
			// The counter is removed in finally so that it does not outlive the test on the shared
			// client.
			client.unsubscribe(counter);
		}
	}

	@Test
	public void theMonthsOfARootAreItsInstrumentsExpirations() throws Exception {
		push(instrument("MO.DEC25.1", "MO", "DEC25", 61));
		push(instrument("MO.MAR26.1", "MO", "MAR26", 62));
		push(instrument("MO.DEC25.2", "MO", "DEC25", 63));

		// DEC25 is listed once although two instruments have it, and getMatches counts both of
		// them.
		assertEquals(Arrays.asList("DEC25", "MAR26"), service.getMonths("MO"));
		assertEquals(2, service.getMatches("MO", "DEC25"));
	}
}
