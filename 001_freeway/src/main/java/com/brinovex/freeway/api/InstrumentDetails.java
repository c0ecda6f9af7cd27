/*
 * Mutable, serializable description of a tradeable instrument: identifiers, expiry, strike, price
 * limits, tick data and, for multi-leg strategies, an array of leg entries. Its primary key and
 * its string form are both the instrument id, and a null underlyingId means the instrument has no
 * underlying.
 */
package com.brinovex.freeway.api;

import java.io.Serializable;
import java.util.Date;

public class InstrumentDetails implements Serializable, PrimaryKey
{
	public String instrumentId;
	/**
	 * Root symbol
	 */
	public String symbol;
	/**
	 * Display symbol
	 */
	public String displaySymbol;

	public Date expiration;
	/**
	 * Human readable short expiration
	 */
	public String displayExpiration;
	/**
	 * Time/month designator, like AUG, DEC, OCT, SEPT, etc
	 */
	public String instrumentMonth;

	public double strikePrice;

	public Type type;
	public String strategyType;

	/**
	 * Starts as an empty array rather than null, so callers can loop over the legs of a single-leg
	 * instrument without a null check.
	 */
	public LegDetails[] legs = new LegDetails[0];
	/**
	 * Identifies the underlying instrument id, or null when there is none.
	 */
	public String underlyingId = null;
	public double lowLimitPrice;
	public double highLimitPrice;

	public String exchange;
	public double minimumPriceIncrement;

	public double displayTickSize;
	public double tickValue;
	public String maturityDate;

	public static class LegDetails implements Serializable, Cloneable
	{
		public String instrumentId;
		public String underlyingId;
		public double quantity;

		public String toString()
		{
			return instrumentId;
		}

		public int hashCode()
		{
			// Hashes on instrumentId alone, so instrumentId must be non-null; legs with the same
			// id but different quantities share a hash, and equals then tells them apart.
			return instrumentId.hashCode();
		}

		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (!(o instanceof LegDetails)) return false;

			final LegDetails that = (LegDetails) o;

			if (!instrumentId.equals(that.instrumentId)) return false;
			// Quantities are compared exactly as doubles, so 1.0 and 0.9999999 count as different
			// legs.
			if (quantity != that.quantity) return false;

			return true;
		}
	}
	public static class VolatilityLegDetails extends LegDetails
	{
		public double delta;
		public double price;

		public String toString()
		{
			return instrumentId + " delta " + delta + " price " + price;
		}

		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (!(o instanceof VolatilityLegDetails)) return false;

			final VolatilityLegDetails that = (VolatilityLegDetails) o;
			if (delta != that.delta) return false;
			if (price != that.price) return false;

			return super.equals(o);
		}
	}

	public enum Type
	{
		CALL, PUT, STRATEGY, INDEX, EQUITY, FUTURE, FUTURE_STRATEGY;
		/**
		 * Only CALL and PUT count as options; STRATEGY and FUTURE_STRATEGY return false.
		 */
		public boolean isOption() { return this == CALL || this == PUT; }
	}

	public boolean hasUnderlying()
	{
		return underlyingId != null;
	}

	public String getPrimaryKey()
	{
		return instrumentId;
	}

	public String toString()
	{
		return instrumentId;
	}
}
