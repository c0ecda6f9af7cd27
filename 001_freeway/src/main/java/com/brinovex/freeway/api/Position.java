package com.brinovex.freeway.api;

public class Position
{
	public String instrumentId;
	/** positions marked as day trades */
	public int dayTrade;
	/** positions which are not day trades */
	public int committed;

	/**
	 * Prints as the id followed by "(dayTrade,committed)", for example "(3,-2)".
	 */
	public String toString()
	{
		return instrumentId + "("+dayTrade+","+committed+")";
	}
}
