/*
 * Serializable snapshot of bid and ask levels, each a price with a quantity. Both arrays start
 * empty rather than null, so toString works on a new Book.
 */
package com.brinovex.freeway.api;

import java.io.Serializable;
import java.util.Arrays;

@SuppressWarnings("UnusedDeclaration")
public final class Book implements Serializable
{
	public static final class BookEntry implements Serializable
	{
		public double price;
		public int quantity;
		public String toString()
		{
			return price + "(" + quantity + ")";
		}
	}

	public Book.BookEntry[] bid = new BookEntry[0];
	public Book.BookEntry[] ask = new BookEntry[0];

	public String toString()
	{
		return "bid: " + Arrays.toString(bid) + ", ask: " + Arrays.toString(ask);
	}
}
