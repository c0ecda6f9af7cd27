/*
 * Serializable order book like Book, but each price level also splits its quantity by exchange in
 * perExchanges. The bid and ask arrays start empty. perExchanges starts null, which
 * Arrays.toString prints as "null".
 */
package com.brinovex.freeway.api;

import java.io.Serializable;
import java.util.Arrays;

public final class FullBook implements Serializable
{

	public static final class PerExchange implements Serializable
	{
		public String exchange;
		public int quantity;
		public String toString()
		{
			return exchange + "(" + quantity + ")";
		}
	}

	public static final class BookEntry implements Serializable
	{
		public double price;
		public int quantity;
		public PerExchange[] perExchanges;
		public String toString()
		{
			return price + "(" + quantity + ") " + Arrays.toString(perExchanges);
		}
	}

	public FullBook.BookEntry[] bid = new BookEntry[0];
	public FullBook.BookEntry[] ask = new BookEntry[0];

	public String toString()
	{
		return "bid: " + Arrays.toString(bid) + ", ask: " + Arrays.toString(ask);
	}
}
