/*
 * Mutable quoting parameters: sizes default to -1, multipliers and edges to 1, and the book delta
 * multiplier to 0.
 */
package com.brinovex.freeway.api;

public class QuoteSettings
{
	public int bid_size = -1;
	public int ask_size = -1;
	public double bid_size_multiplier = 1;
	public double ask_size_multiplier = 1;
	public double ask_edge = 1;
	public double bid_edge = 1;
	public double underlying_book_delta_multiplier = 0;
	public int minimumTickMultiplier = 1;
}
