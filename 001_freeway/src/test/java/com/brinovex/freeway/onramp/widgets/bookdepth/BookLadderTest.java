/*
 * Checks the depth ladder that BookDepthComponent draws for ES-Z25 from a fake instrument service,
 * Market, whose book, last trade and tick a test may overwrite. Each test gets a freshly installed
 * ladder, built and removed on the Swing thread, and reads its JLabel columns only through
 * onSwing. The ladder redraws asynchronously, so tests poll with awaitRow and awaitCell, which
 * give up after five seconds. A price is found by scanning the price column with row, and then the
 * matching quantity or order cell is read. Order status and connection messages reach the ladder
 * through ClientController's publish.
 */
package com.brinovex.freeway.onramp.widgets.bookdepth;

import static com.brinovex.freeway.onramp.widgets.RecordingOnRampController.onSwing;
import static org.junit.Assert.*;

import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.clientserver.messages.OrderStatusMessage;
import com.brinovex.freeway.onramp.ClientController;
import com.brinovex.freeway.onramp.ConnectionMessage;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.api.services.IInstrumentService;

import java.awt.Color;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ladder of ES-Z25 built from the instrument service's book and last trade and from the user's
 * orders that the servers report.
 */
public class BookLadderTest {

	private static final String ID = "ES-Z25";

	private BookDepthComponent ladder;

	private final Market market = new Market();

	@Before
	public void installLadder() throws Exception {
		// Tests publish through ClientController.getController(), so a controller must exist; an
		// OnRampController is made only when no earlier test left one.
		if (ClientController.getController() == null) {
			new OnRampController();
		}
		// The component is created and installed on the Swing thread, and deinstall in the
		// teardown undoes it before the next test installs a new ladder.
		ladder = onSwing(new Callable<BookDepthComponent>() {
			public BookDepthComponent call() {
				BookDepthComponent c = new BookDepthComponent(market, "alpha", ID);
				c.install();
				return c;
			}
		});
	}

	@After
	public void deinstallLadder() throws Exception {
		onSwing(new Callable<Void>() {
			public Void call() {
				ladder.deinstall();
				return null;
			}
		});
	}

	@Test
	public void theBookIsLaidOutHighestPriceFirst() throws Exception {
		// Waiting for 100.5, the top ask, shows that the default book has been drawn.
		awaitRow(100.5);
		assertEquals("2", cell(ladder.askQuantity, 100.5));
		assertEquals("4", cell(ladder.askQuantity, 100.25));
		assertEquals("5", cell(ladder.bidQuantity, 100.0));
		assertEquals("3", cell(ladder.bidQuantity, 99.75));
		// Row indices grow downward, so each higher price must have a smaller index.
		assertTrue(row(100.5) < row(100.25));
		assertTrue(row(100.25) < row(100.0));
		assertTrue(row(100.0) < row(99.75));
	}

	@Test
	public void theLastTradeIsOrange() throws Exception {
		awaitRow(100.5);
		// The default last trade is 100.25, so only that price is orange and 100.0 stays white.
		assertEquals(Color.ORANGE, ladder.price[row(100.25)].getForeground());
		assertEquals(Color.WHITE, ladder.price[row(100.0)].getForeground());
	}

	@Test
	public void theWhitePricesShowOnBothStripes() throws Exception {
		awaitRow(100.5);
		Color even = ladder.getBackground();
		Color odd = com.brinovex.cityfront.common.util.SwingUtil.brighter(even, .90);
		// An RGB sum below 3 * 128 is under half brightness per channel on average, so both the
		// stripe colour and the one SwingUtil.brighter derives from it with .90 stay dark enough
		// for white text.
		assertTrue(even.getRed() + even.getGreen() + even.getBlue() < 3 * 128);
		assertTrue(odd.getRed() + odd.getGreen() + odd.getBlue() < 3 * 128);
	}

	@Test
	public void workingOrdersStandBesideTheirPriceUntilComplete() throws Exception {
		awaitRow(100.5);
		ClientController.getController().publish(new OrderStatusMessage(order(1, Order.Status.BOOKED, Order.Side.SELL, 100.5, 1)));
		ClientController.getController().publish(new OrderStatusMessage(order(2, Order.Status.PARTIAL, Order.Side.SELL, 100.5, 2)));
		ClientController.getController().publish(new OrderStatusMessage(order(3, Order.Status.BOOKED, Order.Side.BUY, 99.75, 4)));
		ClientController.getController().publish(new OrderStatusMessage(otherInstrumentOrder()));
		// Orders 1 (one lot) and 2 (two lots, partly filled) both sell at 100.5 and add up to 3;
		// the NQ-Z25 order at the same price must not count, or the cell would not read 3.
		awaitCell(ladder.askOrders, 100.5, "3");
		assertEquals("4", cell(ladder.bidOrders, 99.75));

		ClientController.getController().publish(new OrderStatusMessage(order(1, Order.Status.FILLED, Order.Side.SELL, 100.5, 1)));
		// Once order 1 is filled, only order 2's two lots remain.
		awaitCell(ladder.askOrders, 100.5, "2");
	}

	@Test
	public void aLostConnectionEmptiesTheLadder() throws Exception {
		awaitRow(100.5);
		ClientController.getController().publish(new OrderStatusMessage(order(7, Order.Status.BOOKED, Order.Side.SELL, 100.5, 1)));
		awaitCell(ladder.askOrders, 100.5, "1");
		ClientController.getController().publish(new ConnectionMessage(false, ConnectionMessage.Reason.UNREACHABLE));
		long end = System.currentTimeMillis() + 5000;
		// The ladder counts as empty once no row shows 100.5; this polls like awaitRow, but waits
		// for the row to go.
		while (row(100.5) >= 0) {
			assertTrue("the ladder still shows the book", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/**
	 * Levels 30 ticks apart need a compressed row between each two of them.
	 */
	@Test
	public void aWideBookKeepsEveryLevel() throws Exception {
		showBook(200.0, 192.5, 185.0);
		awaitRow(192.5);
		// The 31 ticks between each pair of levels cannot all fit in the 20 rows that row scans,
		// so both outer levels show only if the gaps are compressed.
		assertTrue(row(200.0) >= 0);
		assertTrue(row(185.0) >= 0);
	}

	/**
	 * 23 ticks from 200.00 down to 194.50, with gaps of 3 and 2 empty ticks: both are compressed
	 * to fit the lowest level in.
	 */
	@Test
	public void theLowestLevelOfACompressedBookIsShown() throws Exception {
		double[] book = { 200.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 194.75, 194.5 };
		// t = 4 gives 199.00 and t = 18 gives 195.50, filling book[1] to book[15]; the gaps lie
		// between 200.00 and 199.00 and between 195.50 and 194.75.
		for (int t = 4; t <= 18; t++) {
			book[t - 3] = 200 - t * 0.25;
		}
		showBook(book);
		awaitRow(200.0);
		assertTrue(row(194.5) >= 0);
	}

	@Test
	public void aDecimalTickShowsEveryTickAndTheLastTrade() throws Exception {
		awaitRow(100.5);
		// The tenth tick and the new last trade are in place before showBook triggers the redraw.
		market.tick = 0.1;
		market.last = 100.2;
		showBook(100.0, 99.7);
		awaitRow(99.7);
		// 99.8 holds no level yet must have a row, so every 0.1 tick between 100.0 and 99.7 is
		// laid out.
		assertTrue(row(99.8) >= 0);
		assertEquals(Color.ORANGE, ladder.price[row(100.2)].getForeground());
	}

	/** Bids of one lot at the prices, no asks, as a book depth update. */
	private void showBook(double... prices) {
		// Both sides are replaced at once, with ask set to an empty array rather than null;
		// onBookDepth receives only the symbol.
		market.bid = new Book.BookEntry[prices.length];
		for (int i = 0; i < prices.length; i++) {
			market.bid[i] = Market.entry(prices[i], 1);
		}
		market.ask = new Book.BookEntry[0];
		ladder.onBookDepth(ID);
	}

	private static Order otherInstrumentOrder() {
		return new Order(9, Order.Status.BOOKED, Order.Side.SELL, Order.Type.LIMIT, "NQ-Z25", 7, 100.5, 0, 0, 7, 100.5,
				"trader", "account", 0, "", "Example.1", Order.Source.FREEWAY, new Date(), Order.HedgeMode.NONE, false, 0,
				Order.TimeInForce.DAY, null, 0, 0);
	}

	private static Order order(long id, Order.Status status, Order.Side side, double price, int quantity) {
		return new Order(id, status, side, Order.Type.LIMIT, ID, quantity, price, 0, 0, quantity, price, "trader",
				"account", 0, "", "Example.1", Order.Source.FREEWAY, new Date(), Order.HedgeMode.NONE, false, 0,
				Order.TimeInForce.DAY, null, 0, 0);
	}

	/** The ladder row showing the price, or -1. */
	private int row(final double price) throws Exception {
		return onSwing(new Callable<Integer>() {
			public Integer call() {
				// Only the first 20 rows are scanned; rows with an icon or with empty text carry
				// no price, and a match needs the label's text to parse to exactly the given
				// double.
				for (int i = 0; i < 20; i++) {
					String text = ladder.price[i].getText();
					if (ladder.price[i].getIcon() == null && !text.isEmpty() && Double.parseDouble(text) == price) {
						return i;
					}
				}
				return -1;
			}
		});
	}

	private String cell(final JLabel[] column, final double price) throws Exception {
		final int row = row(price);
		// Fails at once when no row shows the price, instead of indexing with -1.
		assertTrue("no row for " + price, row >= 0);
		return onSwing(new Callable<String>() {
			public String call() {
				return column[row].getText();
			}
		});
	}

	private void awaitRow(double price) throws Exception {
		// Polls every 50 ms and fails once five seconds have passed.
		long end = System.currentTimeMillis() + 5000;
		while (row(price) < 0) {
			assertTrue("the ladder was not drawn", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private void awaitCell(JLabel[] column, double price, String expected) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!expected.equals(cell(column, price))) {
			// The failure message reads the cell a second time, so it reports the latest value.
			assertTrue("expected " + expected + " at " + price + ", was " + cell(column, price), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}


	/**
	 * The instrument service's view of ES-Z25: unless a test sets others, bids 100.00 (5) and 99.75
	 * (3), asks 100.25 (4) and 100.50 (2), last trade 100.25, tick 0.25.
	 */
	private static class Market implements IInstrumentService {
		/**
		 * volatile, so values a test writes are seen by whatever thread the ladder reads them on.
		 */
		volatile Book.BookEntry[] bid = { entry(100.0, 5), entry(99.75, 3) };
		volatile Book.BookEntry[] ask = { entry(100.25, 4), entry(100.5, 2) };
		volatile double last = 100.25;
		volatile double tick = 0.25;

		public InstrumentDetails getInstrument(String symbol) {
			// Only ES-Z25 has details, with the tick as its minimum price increment; any other
			// symbol gets null.
			if (!ID.equals(symbol)) return null;
			InstrumentDetails d = new InstrumentDetails();
			d.instrumentId = ID;
			d.minimumPriceIncrement = tick;
			return d;
		}

		/**
		 * The symbol is ignored, so this and getLast report the ES-Z25 values for any symbol
		 * asked.
		 */
		public Book getBook(String symbol) {
			Book b = new Book();
			b.bid = bid;
			b.ask = ask;
			return b;
		}

		private static Book.BookEntry entry(double price, int quantity) {
			Book.BookEntry e = new Book.BookEntry();
			e.price = price;
			e.quantity = quantity;
			return e;
		}

		public LastTrade getLast(String symbol) {
			return new LastTrade(last, 1);
		}

		public Collection<InstrumentDetails> getInstruments() {
			return null;
		}

		public Collection<InstrumentDetails> getInstruments(String symbol) {
			return null;
		}

		public Set<String> getAllSymbols() {
			return null;
		}

		public Set<String> getActiveSymbols() {
			return null;
		}

		public TopOfBook getTopOfBook(String symbol) {
			return null;
		}

		public Collection<String> getMonths(String root) {
			return null;
		}

		public int getMatches(String root, String exp) {
			return 0;
		}
	}
}
