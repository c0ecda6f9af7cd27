/*
 * Declares read-only lookups for instrument details, symbol sets and market data by symbol: top of
 * book, full book and last trade. It also declares the two small immutable value types used for
 * quotes and trades, plus month and match queries keyed by a root string.
 */
package com.brinovex.freeway.onramp.api.services;

import com.brinovex.freeway.api.Book;
import com.brinovex.freeway.api.InstrumentDetails;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public interface IInstrumentService {
   
   Collection<InstrumentDetails> getInstruments(); // Everything
   Collection<InstrumentDetails> getInstruments(String symbol);
   
   InstrumentDetails getInstrument(String symbol);
   
   Set<String> getAllSymbols();
   Set<String> getActiveSymbols();

   TopOfBook getTopOfBook(String symbol);
   Book getBook(String symbol);
   LastTrade getLast(String symbol);
   
   public final static class TopOfBook implements Serializable {
	   public final int bid_size;
	   public final double bid;
	   public final int ask_size;
	   public final double ask;
	   public TopOfBook(int bid_size, double bid, int ask_size, double ask) {
		  this.bid_size = bid_size;
		  this.bid = bid;
		  this.ask_size = ask_size;
		  this.ask = ask;
	   }
	   /**
	    * Empty means neither side has any size; the prices are not looked at.
	    */
	   public boolean isEmpty() {
		   return bid_size==0 && ask_size==0;
	   }
	   public double mid() {
		   if (bid_size==0)
			   return ask;
		   if (ask_size==0)
			   return bid;
		   return (bid+ask)/2;
	   }
	   public String toString() {
		   return "bid "+bid_size+"@"+bid+", ask "+ask_size+"@"+ask;
	   }
   }

   public final static class LastTrade implements Serializable {
	   public final double price;
	   public final int quantity;
	   
	   public LastTrade(double price, int quantity) {
		   this.price = price;
		   this.quantity = quantity;
	   }
   }
   
   Collection<String> getMonths(String root);
   
   int getMatches(String root, String exp);
   
}
