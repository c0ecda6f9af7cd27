/*
 * Shows a 20-row price ladder for one instrument, with these columns on each row: tracked open bid
 * orders, market bid quantity, price, market ask quantity and tracked open ask orders. install
 * subscribes to order and connection messages and loads the book. Book changes, order changes and
 * disconnects each pass updateTask to SwingTask.execute with a 250 ms delay. updateLadder merges
 * the latest book and the tracked orders into per-price levels and sorts them high to low. It
 * folds wide empty ranges into compressed rows when the span needs more than 20 rows, fills the
 * remaining gaps tick by tick, pads to 20 rows and writes the labels.
 */
package com.brinovex.freeway.onramp.widgets.bookdepth;

import com.brinovex.cityfront.common.util.SwingUtil;
import com.brinovex.citylibrary.MathFP;
import com.brinovex.citylibrary.scheduling.SwingTask;
import com.brinovex.citylibrary.utilities.StringUtils;
import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.InstrumentDetails;
import com.brinovex.freeway.api.Order;
import com.brinovex.freeway.clientserver.messages.OrderStatusMessage;
import com.brinovex.freeway.onramp.ConnectionMessage;
import com.brinovex.freeway.onramp.OnRampController;
import com.brinovex.freeway.onramp.OnRampSubscriberAdapter;
import com.brinovex.freeway.onramp.api.services.IInstrumentService;
import com.brinovex.freeway.onramp.api.services.IInstrumentService.LastTrade;
import com.brinovex.freeway.onramp.ui.CircleIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BookDepthComponent extends JPanel {
    
    /**
     * One label per row for each column; index 0 is the top row, which after sorting holds the
     * highest price. The constructor places them in columns 0 to 4 as bidOrders, bidQuantity,
     * price, askQuantity, askOrders.
     */
    JLabel[] bidOrders = new JLabel[20];
    JLabel[] bidQuantity = new JLabel[20];
    JLabel[] price = new JLabel[20];
    JLabel[] askQuantity = new JLabel[20];
    JLabel[] askOrders = new JLabel[20];
    private final String server;

    /**
     * Replaced by install, onBookDepth, disconnects and deinstall, and read once per updateLadder;
     * null makes updateLadder return without touching the cells and makes disconnect messages be
     * ignored.
     */
    private volatile Book book;

    // orders keyed by machine!orderId
    private ConcurrentMap<String,OrderStatusMessage> ordersById = new ConcurrentHashMap<String,OrderStatusMessage>();
    
    /**
     * Shared by every instance: three 10-pixel circles shown in the price cell of a compressed
     * row.
     */
    static final CirclesIcon circles = new CirclesIcon(10, 3);
    
    /**
     * This one Runnable is what every update path hands to SwingTask.execute with a 250 ms delay.
     */
    private Runnable updateTask = new Runnable() {
        public void run() {
            updateLadder();
        }
    };
    
    private final String instrumentId;
    /**
     * -1 matches no tick size, so the first updateLadder always computes ndecs, the decimal count
     * used to format prices; it is recomputed only when the tick size changes.
     */
    private double lastTickSize = -1;
    private int ndecs = 5;
    
    /**
     * Throws IllegalArgumentException for a null or empty instrument id; nothing is shown until
     * install or onBookDepth loads a book.
     */
    public BookDepthComponent(IInstrumentService instrumentService, String server, String instrumentId) {
        this.instrumentService = instrumentService;
        if (StringUtils.isEmpty(instrumentId)) throw new IllegalArgumentException("instrument cannot be empty/null");

        // The layout must be set before the cells are added, because each add with a RowColumn
        // goes to LadderLayout, which rejects any other constraint.
        setLayout(new LadderLayout(20));
        // the cells' white, orange, green, red and yellow text is drawn for a dark ladder
        setBackground(Color.BLACK);
        
        for (int i = 0; i < 20; i++) {
            askQuantity[i] = new AskCell();
            askOrders[i] = new OrdersCell();
            price[i] = new PriceCell();
            bidQuantity[i] = new BidCell();
            bidOrders[i] = new OrdersCell();
            this.add(bidOrders[i], new RowColumn(i, 0));
            this.add(bidQuantity[i], new RowColumn(i, 1));
            this.add(price[i], new RowColumn(i, 2));
            this.add(askQuantity[i], new RowColumn(i, 3));
            this.add(askOrders[i], new RowColumn(i, 4));
        }
        
        this.instrumentId = instrumentId;
        this.server = server;
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        // Paints alternating row stripes behind the labels: even rows in the background colour,
        // odd rows in SwingUtil.brighter of it. Row height is the panel height divided by 20, the
        // same split LadderLayout uses.
        int width = getPreferredSize().width;
        int height = getHeight();
        int rowHeight = height / 20;
        Color even = this.getBackground();
        Color odd = SwingUtil.brighter(even, .90);
        for (int i = 0; i < 20; i++) {
            g.setColor(i % 2 == 0 ? even : odd);
            g.fillRect(0, i*rowHeight, width, rowHeight);
        }
        g.setColor(getForeground());
    }  
    
    /**
     * The argument is not used. Any call takes the instrument's latest book and schedules a full
     * rebuild of the ladder.
     */
    public void onBookDepth(String instrumentId) {
        book = instrumentService.getBook(this.instrumentId);
        SwingTask.execute(updateTask, 250);
    }
    
    private static class Cell extends JLabel {
        Cell() {
            setFont(getFont().deriveFont(Font.BOLD).deriveFont(16f));
        }
    }
    
    private static class PriceCell extends Cell {
    }
    
    /**
     * deriveFont(float) keeps the style, so quantity cells stay bold from Cell and only the size
     * is set again.
     */
    private static class QuantityCell extends Cell {
        QuantityCell() {
            setFont(getFont().deriveFont(16f));
        }
    }
    
    /**
     * Order quantities default to yellow; updateLadder switches a side to blue when it holds a
     * stop order.
     */
    private static class OrdersCell extends QuantityCell {
        OrdersCell() {
            setForeground(Color.YELLOW);
        }
    }
    
    /**
     * Ask quantities are left-aligned and bid quantities right-aligned, so both sit against the
     * price column between them.
     */
    private static class AskCell extends QuantityCell {
        AskCell() {
            setHorizontalAlignment(LEFT);
            setForeground(Color.RED);
        }
    }
    
    private static class BidCell extends QuantityCell {
        BidCell() {
            setHorizontalAlignment(RIGHT);
            setForeground(Color.GREEN);
        }
    }
    
    /**
     * For an unknown instrument it still subscribes but leaves book null, so updateLadder draws
     * nothing until onBookDepth loads a book.
     */
    public void install() {
        OnRampController.getController().subscribe(subscriber);
        InstrumentDetails details = instrumentService.getInstrument(instrumentId);
        if (details == null) return;
        book = instrumentService.getBook(instrumentId);
        SwingTask.execute(updateTask, 250);
    }
    
    final OnRampSubscriberAdapter subscriber = new OnRampSubscriberAdapter() {
        @Override
        public void handleMessage(OrderStatusMessage m) {
            // Only messages for this instrument count. A complete status removes the order; any
            // other status stores the message, replacing an earlier one with the same key, so each
            // order contributes its latest booked price and quantity.
            if (m.order.instrumentId.equals(instrumentId)) {
                if (m.order.status.isComplete()) {
                    ordersById.remove(m.machine+"!"+m.order.orderId);
                } else {
                    ordersById.put(m.machine+"!"+m.order.orderId, m);
                }
                SwingTask.execute(updateTask, 250);
            }
        }

        @Override
        public void handleMessage(ConnectionMessage m) {
            // Acts only while a book is loaded: it replaces the book with a new Book and forgets
            // every tracked order before scheduling a redraw.
            if (!m.connected && book != null) {
                book = new Book();
                ordersById.clear();
                SwingTask.execute(updateTask, 250);
            }
        }
    };
    
    public void deinstall() {
        OnRampController.getController().unsubscribe(subscriber);
        // With book null, a pending update returns at once and later disconnect messages are
        // ignored.
        book = null;
    }
    
    private final IInstrumentService instrumentService;
    /**
     * Used when the service has no last trade; its NaN price makes every orange comparison in
     * updateLadder false, so all prices stay white.
     */
    private final LastTrade NO_TRADE = new LastTrade(Double.NaN, 0);
    
    /**
     * Whole-number pattern without grouping, e.g. 1500 is shown as 1500.
     */
    private DecimalFormat qtyFmt = new DecimalFormat("#####");
    
    /**
     * One ladder row. Market quantities come from the book, order quantities are sums of tracked
     * orders at that price; compressedTicks above zero makes the row a placeholder for that many
     * empty ticks, and the stop flags turn that side's order text blue.
     */
    private static class BookLevel {
        double price;
        int orderBidQty;
        int marketBidQty;
        int orderAskQty;
        int marketAskQty;
        int compressedTicks;
        boolean isStopBid;
        boolean isStopAsk;
        boolean isCompressed() {
            return compressedTicks > 0;
        }
    }
    
    /**
     * Sorts by descending price, so index 0 holds the highest price and becomes the top row.
     */
    private static Comparator<BookLevel> levelComparator = new Comparator<BookLevel>() {
        public int compare(BookLevel o1, BookLevel o2) {
            double diff = o1.price - o2.price;
            if (diff < 0) return 1;
            if (diff > 0) return -1;
            return 0;
        }
    };
    
    private void updateLadder() {
        // Reads the field once so the whole pass uses one book even if it is replaced meanwhile.
        Book book = this.book;
        if (book == null) return;

        InstrumentDetails details = instrumentService.getInstrument(instrumentId);
        // An unknown instrument falls back to a tick size of 1.
        double tickSize = details != null ? details.minimumPriceIncrement : 1;
        if (lastTickSize != tickSize) {
            ndecs = MathFP.numPlaces(MathFP.toFP(tickSize));
            lastTickSize = tickSize;
        }
        
        // collate
        Map<Double, BookLevel> levels = new HashMap<Double, BookLevel>();
        // Book entries set the market quantity by assignment, so a price repeated on one side
        // keeps the later entry. Levels are keyed by the exact double, so a book price and an
        // order price share a row only when they are equal.
        for (Book.BookEntry e : book.bid) {
            BookLevel level = getBookLevel(levels, e.price);
            level.marketBidQty = e.quantity;
        }

        for (Book.BookEntry e : book.ask) {
            BookLevel level = getBookLevel(levels, e.price);
            level.marketAskQty = e.quantity;
        }

        // Open orders are summed per price: SELL goes to the ask side and any other side to the
        // bid side, and a stop-limit or stop-market order marks its side as a stop.
        for (OrderStatusMessage om : ordersById.values()) {
            BookLevel l = getBookLevel(levels, om.order.bookedPrice);
            if (om.order.side == Order.Side.SELL) {
                l.orderAskQty += om.order.bookedQuantity;
                l.isStopAsk |= om.order.type == Order.Type.STOP_LIMIT || om.order.type == Order.Type.STOP_MARKET;
            } else {
                l.orderBidQty += om.order.bookedQuantity;
                l.isStopBid |= om.order.type == Order.Type.STOP_LIMIT || om.order.type == Order.Type.STOP_MARKET;
            }
        }
        ArrayList<BookLevel> list = new ArrayList<BookLevel>(levels.values());
        // No book entries and no orders: every cell is blanked and the price icons are removed,
        // since an earlier compressed row may have set one.
        if (list.size() == 0) {
            for (int i = 0; i < 20; i++) {
                this.price[i].setText("");
                this.price[i].setIcon(null);
                this.bidQuantity[i].setText("");
                this.askQuantity[i].setText("");
                this.bidOrders[i].setText("");
                this.askOrders[i].setText("");
            }
            return;
        }

        // now need to figure out the center
        Collections.sort(list, levelComparator);
        // Rows needed to show every tick from the highest to the lowest level: the gap plus the
        // two end levels. Example, tick 0.1 with levels 100.5 and 99.0: the gap is 14, so 16 rows
        // fit without compression.
        int rows = list.size() > 1 ? gap(list.get(0).price, list.get(list.size()-1).price, tickSize) + 2 : 1;
        if (rows > 20) {
            compressBook(list, tickSize);
        }
        // Afterwards the list holds one entry per row: every tick between uncompressed neighbours
        // has its own level, and compressed levels stand alone.
        insertRowsForGaps(list, tickSize);
        // Pads to at least 20 levels; when compression or trimming already left exactly 20,
        // nothing is added.
        addRowsToCenter(list, tickSize);
        
        
        LastTrade lastTrade = instrumentService.getLast(instrumentId);
        if (lastTrade == null) lastTrade = NO_TRADE;
        
        // Only the first 20 levels are drawn; addRowsToCenter guarantees there are that many.
        for (int i = 0; i < 20; i++) {
            BookLevel level = list.get(i);
            if (level.isCompressed()) {
                this.price[i].setIcon(circles);
                this.price[i].setText(Integer.toString(level.compressedTicks));
                // Orange when the last trade falls in the hidden range: compressedTicks ticks from
                // the row price down, strictly between the levels above and below the row.
                this.price[i].setForeground(lastTrade.price < level.price + tickSize && lastTrade.price > (level.price - (tickSize * level.compressedTicks)) ? Color.ORANGE : Color.WHITE);
                // Compressed rows use plain 12 point; the other branch restores bold 16, since the
                // same labels switch between both kinds from one update to the next.
                this.price[i].setFont(this.price[i].getFont().deriveFont(Font.PLAIN).deriveFont(12f));
                this.bidQuantity[i].setText("");
                this.askQuantity[i].setText("");
                this.bidOrders[i].setText("");
                this.askOrders[i].setText("");
            } else {
                this.price[i].setIcon(null);
                this.price[i].setText(MathFP.toString(MathFP.toFP(level.price), ndecs));
                // Orange marks a row within half a tick of the last trade, e.g. tick 0.25 and last
                // 100.1 light the 100.0 row because 0.1 < 0.125.
                this.price[i].setForeground(Math.abs(lastTrade.price - level.price) < tickSize / 2 ? Color.ORANGE :  Color.WHITE);
                this.price[i].setFont(this.price[i].getFont().deriveFont(Font.BOLD).deriveFont(16f));
                // Zero quantities are left blank.
                this.bidQuantity[i].setText(level.marketBidQty == 0 ? "" : qtyFmt.format(level.marketBidQty));
                this.askQuantity[i].setText(level.marketAskQty == 0 ? "" : qtyFmt.format(level.marketAskQty));
                this.bidOrders[i].setText(level.orderBidQty == 0 ? "" : qtyFmt.format(level.orderBidQty));
                // The order colour is set on every row so a stop flag from an earlier update does
                // not linger.
                this.bidOrders[i].setForeground(level.isStopBid ? Color.BLUE: Color.YELLOW);
                this.askOrders[i].setText(level.orderAskQty == 0 ? "" : qtyFmt.format(level.orderAskQty));
                this.askOrders[i].setForeground(level.isStopAsk ? Color.BLUE: Color.YELLOW);
            }
        }
    }

    /**
     * Repeatedly folds the widest empty range between two uncompressed neighbours into one
     * compressed row until the ladder fits 20 rows or no range of two or more empty ticks is left,
     * then trims end levels if it still does not fit. Example, tick 0.1 with adjacent levels 105.0
     * and 100.0: the gap is 49, so a level at 104.9 with 49 compressed ticks goes right after
     * 105.0.
     */
    private static void compressBook(ArrayList<BookLevel> list, double tickSize) {
        // we can not compress immediately adjacent rows
        int max = list.size();
        int rows = 0;
        int maxindex = 0;
        do {
            // Starting at 1 means only ranges of at least two empty ticks are folded; one empty
            // tick would take a row either way.
            int maxgap = 1;
            maxindex = -1;
            for (int i = 0; i < max - 1; i++) {
                // Pairs touching a compressed level are skipped: the level above it has no gap
                // left, and the range below it is the one it already hides.
                if (list.get(i).isCompressed()) {
                    continue;
                }
                if (list.get(i+1).isCompressed()) {
                    continue;
                }
                double p0 = list.get(i).price;
                double p1 = list.get(i+1).price;
                int gap = gap(p0, p1, tickSize);
                
                if (gap > maxgap) {
                    maxgap = gap;
                    maxindex = i;
                }
            }
            if (maxindex >= 0) {
                BookLevel l = new BookLevel();
                l.price = list.get(maxindex).price - tickSize;
                l.compressedTicks = maxgap;
                // Inserted right below the upper level, keeping descending order; max grows so the
                // scan covers the new entry.
                list.add(maxindex+1, l);
                max++;
            }
            rows = calculateNeededRows(list, tickSize);
        } while (rows > 20 && maxindex != -1);
        
        // Exactly 20 needs no trimming.
        if (rows == 20) return;
        
        // Still too tall: remove end levels, first a compressed level at either end, otherwise the
        // top and bottom level alternately, until the count fits.
        if (rows > 20) {
            // lets truncate off lowest/highest levels alternating
            boolean top = true;
            do {
                if (list.get(0).compressedTicks > 0) {
                    list.remove(0);
                } else if (list.get(list.size()-1).compressedTicks > 0) {
                    list.remove(list.size()-1);
                } else {
                    list.remove(top ? 0 : (list.size() - 1));
                    top = !top;
                }
            } while (calculateNeededRows(list, tickSize) > 20);
        }
    }

    /**
     * The last level adds its own row. Every other level adds rows: a compressed level adds one,
     * and any other level adds itself plus the empty ticks down to the next level.
     */
    private static int calculateNeededRows(List<BookLevel> list, double tickSize) {
        // Example, tick 0.1: levels 100.0, 99.9 compressed for 6 ticks, and 99.3 give 1 + (0 + 1)
        // + 1 = 3 rows.
        int max = list.size();
        int rows = 1;
        for (int i = 0; i < max - 1; i++) {
            BookLevel cl = list.get(i);
            double p0 = list.get(i).price;
            double p1 = list.get(i+1).price;
            if (cl.isCompressed()) {
                rows++;
            } else {
                rows += gap(p0, p1, tickSize) + 1;
            }
        }
        return rows;
    }

    private static int gap(double p0, double p1, double tickSize) {
        // Counts the whole ticks strictly between two prices: 100.0 and 99.7 at tick 0.1 give
        // round(3.0) - 1 = 2, adjacent ticks give 0 and equal prices -1. Rounding absorbs
        // floating-point error in the division.
        return (int)Math.round(Math.abs(p0 - p1)/tickSize) - 1;
    }

    /**
     * Adds empty levels one tick above the top and one tick below the bottom in turn, top first,
     * so a 16-level list gains two at each end. A list of 20 or more is left as it is.
     */
    private static void addRowsToCenter(List<BookLevel> list, double tickSize) {
        // alternate at top and bottom
        boolean top = true;
        while (list.size() < 20) {
            if (top) {
                BookLevel l = new BookLevel();
                l.price = list.get(0).price + tickSize;
                list.add(0, l);
            } else {
                BookLevel l = new BookLevel();
                l.price = list.get(list.size() - 1).price - tickSize;
                list.add(l);
            }
            top = !top;
        }
    }

    /**
     * Inserts an empty level for each tick between an uncompressed level and the next, e.g. 100.0
     * then 99.7 at tick 0.1 gains 99.9 and 99.8. Compressed levels are skipped so the range they
     * stand for stays hidden.
     */
    private static void insertRowsForGaps(List<BookLevel> list, double tickSize) {
        int max = list.size();
        for (int i = 0; i < max - 1; i++) {
            if (list.get(i).isCompressed()) {
                continue;
            }
            double p0 = list.get(i).price;
            double p1 = list.get(i+1).price;
            int gap = gap(p0, p1, tickSize);
            for (int j = 1; j <= gap; j++) {
                // insert a new element
                BookLevel l = new BookLevel();
                l.price = p0 - (j*tickSize);
                list.add(i+1, l);
                max++;
                // i and max advance with each insert, so the next one lands below the last and the
                // outer loop resumes at the original next level.
                i++;
            }
        }
    }

    /**
     * Returns the level for this exact price, creating and storing it on first use.
     */
    private static BookLevel getBookLevel(Map<Double, BookLevel> map, double price) {
        BookLevel l = map.get(price);
        if (l == null) {
            l = new BookLevel();
            l.price = price;
            map.put(price, l);
        }
        return l;
    }

    private double calculateTickSize(Book book) {
        double min = Double.MAX_VALUE;
        // first the diff(ask[0], bid[0])
        if (book.bid.length > 0 && book.ask.length > 0) {
            min = Math.min(min, Math.abs(book.ask[0].price - book.bid[0].price));
        }
        for (int i = 0; i < book.bid.length - 1; i++) {
            min = Math.min(min, Math.abs(book.bid[i].price - book.bid[i+1].price));
        }
        for (int i = 0; i < book.ask.length - 1; i++) {
            min = Math.min(min, Math.abs(book.ask[i].price - book.ask[i+1].price));
        }
        return min;
    }
    
    /**
     * Constraint given to add: the zero-based row and column of a cell in LadderLayout.
     */
    private static class RowColumn {
        final int row; 
        final int col; 
        RowColumn(int row, int col) {
            this.row = row;
            this.col = col;
        }
    }
    
    /**
     * Fixed grid of rows by five columns: quantity columns are sized to fit "9999" and the price
     * column "999999.9999" in the cell fonts. Minimum, preferred and maximum sizes are all the
     * preferred size.
     */
    private static class LadderLayout implements LayoutManager2 {

        private QuantityCell protoQty = new QuantityCell();
        private PriceCell protoPrice = new PriceCell();
        private int priceWidth;
        private int qtyWidth;
        private final int rows;
        private final int cols;
        private final int rowGap;
        private final int colGap;
        private Map<Component,RowColumn> map;
        int[] offsets;
        int[] widths;
        private Dimension lastSize;
        
        public LadderLayout(int rows) {
        	protoQty.setText("9999");
        	protoPrice.setText("999999.9999");
        	priceWidth = protoPrice.getPreferredSize().width;
        	qtyWidth = protoQty.getPreferredSize().width;
        	rowGap = 2;
            colGap = 4;
            this.map = new HashMap<Component,RowColumn>();
            this.rows = rows;
            this.cols = 5;
        }

        public void addLayoutComponent(Component comp, Object constraints) {
            if (constraints instanceof RowColumn) {
                map.put(comp, (RowColumn)constraints);
            } else {
                throw new UnsupportedOperationException("must add constraint of RowColumn");
            }
        }

        public Dimension maximumLayoutSize(Container target) {
            return preferredLayoutSize(target);
        }

        public float getLayoutAlignmentX(Container target) {
            return 0;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0;
        }

        public void invalidateLayout(Container target) {
        }

        public void addLayoutComponent(String name, Component comp) {
            throw new UnsupportedOperationException("must add constraint of RowColumn");
        }

        public void removeLayoutComponent(Component comp) {
            throw new UnsupportedOperationException("remove not supported");
        }

        public Dimension preferredLayoutSize(Container parent) {
            Insets i = parent.getInsets();
            // Four quantity columns, the price column, six column gaps and the side insets; the
            // height is one price-label height per row plus a gap above, between and below the
            // rows.
            int width = qtyWidth*4;
            width += priceWidth;
            width += 6*colGap;
            width += i.left + i.right;
            return new Dimension(width,rows*protoPrice.getPreferredSize().height + (rows+1)*rowGap);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            // Bounds are recomputed only when the container size changes.
            if (offsets != null && parent.getSize().equals(lastSize)) {
                return;
            }
            calculateOffsets(parent);
            lastSize = parent.getSize();
            // The height is split evenly, e.g. 400 px over 20 rows gives 20, so row 3 sits at y 62
            // with height 18.
            int height = parent.getHeight() / rows;
            for (Component comp : parent.getComponents()) {
                RowColumn rc = map.get(comp);
                comp.setBounds(offsets[rc.col], rc.row*height+rowGap, widths[rc.col], height-rowGap);
            }
        }

		/**
		 * Each column starts one colGap after the previous column ends, the first one after the
		 * left inset. Example with no inset, qtyWidth 40 and priceWidth 100: offsets 4, 48, 92,
		 * 196, 240.
		 */
		private void calculateOffsets(Container parent) {
			offsets = new int[cols];
            widths = new int[cols];
            offsets[0] = colGap + parent.getInsets().left;
            widths[0] = qtyWidth;
            offsets[1] = offsets[0] + colGap + qtyWidth;
            widths[1] = qtyWidth;
            offsets[2] = offsets[1] + colGap + qtyWidth;
            widths[2] = priceWidth;
            offsets[3] = offsets[2] + colGap + priceWidth;
            widths[3] = qtyWidth;
            offsets[4] = offsets[3] + colGap + qtyWidth;
            widths[4] = qtyWidth;
		}

    }
    
    /**
     * Draws ncircles circles of the given size in a row, size + 2 pixels apart, from the
     * component's left edge and centred on its height; the reported width matches that spacing.
     */
    private static class CirclesIcon implements Icon {
        private final int size;
        private final int ncircles;
        private CircleIcon icon = new CircleIcon();
        
        CirclesIcon(int size, int ncircles) {
            this.size = size;
            this.ncircles = ncircles;
            this.icon = new CircleIcon(size);
            this.icon.setColor(Color.LIGHT_GRAY);
        }
        public void paintIcon(Component c, Graphics g, int x, int y) {
            for (int i = 0; i < ncircles; i++) {
                icon.paintIcon(c, g, i*(this.size + 2), (c.getHeight()-this.size)/2);
            }
        }
        public int getIconWidth() {
            return (this.size + 2) * ncircles;
        }
        public int getIconHeight() {
            return this.size;
        }
        
    }
}
