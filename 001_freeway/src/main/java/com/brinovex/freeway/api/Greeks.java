package com.brinovex.freeway.api;

import java.io.Serializable;

public final class Greeks implements Serializable
{
	// theoretical price per share
	public double theo;
	// change of the position value for a 1 dollar spot movement
	public double delta;
	public double gamma;
	public double vega;
	public double theta;
	public double epsilon;
	public double zeta;
	// change of the position value for a change of 1% in the dividend yield
	public double rho;
	// change of the position value for a change of 1% in the risk free rate
	public double rho2;
	// implied vol
	public double volatility;
	// vega of vega
	public double volga;
	// defaults to 365.0
	public double numberOfTradingDays;
	// the current price of the underlying instrument, either spot (for stock options) or the futures price (for index options)
	public double underlyingPrice;

	/**
	 * NaN marks a value as not set, so it cannot be confused with zero.
	 */
	public Greeks()
	{
		this.theo = Double.NaN;
		this.delta = Double.NaN;
		this.gamma = Double.NaN;
		this.vega = Double.NaN;
		this.theta = Double.NaN;
		this.epsilon = Double.NaN;
		this.zeta = Double.NaN;
		this.rho = Double.NaN;
		this.rho2 = Double.NaN;
		this.volatility = Double.NaN;
		this.volga = Double.NaN;
		this.underlyingPrice = Double.NaN;
		this.numberOfTradingDays = 365.0;
	}

	/**
	 * True once theo is set, even if other greeks are still NaN.
	 */
	public boolean isValid() {
		return !Double.isNaN(theo);
	}
}
