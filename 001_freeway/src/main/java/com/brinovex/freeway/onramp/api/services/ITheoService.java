/*
 * Supplies option greeks per instrument id for the bid side, the ask side or one combined value.
 * Theos bundles bid and ask greeks and derives a mid value from them when built.
 */
package com.brinovex.freeway.onramp.api.services;

import com.brinovex.freeway.api.Greeks;

public interface ITheoService {

	Greeks getBidGreeks(String instrumentId);

	Greeks getAskGreeks(String instrumentId);

	Greeks getGreeks(String instrumentId);

	Theos getTheos(String instrumentId);

	public static class Theos {
		public final Greeks bid;
		public final Greeks ask;
		public final Greeks mid;

		/**
		 * When only one side is given, mid is that same object rather than a new one. When both
		 * are given, each listed field is the plain average of the two sides, so bid delta 0.40
		 * and ask delta 0.50 give a mid delta of 0.45. When neither side is given, mid is null.
		 */
		public Theos(Greeks bid, Greeks ask) {
			this.bid = bid;
			this.ask = ask;
			if (bid == null && ask == null) {
				this.mid = null;
			} else if (bid == null) {
				this.mid = ask;
			} else if (ask == null) {
				this.mid = bid;
			} else {
				this.mid = new Greeks();
				mid.theo = (bid.theo + ask.theo)/2;
				mid.delta = (bid.delta + ask.delta)/2;
				mid.underlyingPrice = (bid.underlyingPrice + ask.underlyingPrice)/2;
				mid.gamma = (bid.gamma + ask.gamma)/2;
				mid.vega = (bid.vega + ask.vega)/2;
				mid.theta = (bid.theta + ask.theta)/2;
				mid.epsilon = (bid.epsilon + ask.epsilon)/2;
				mid.zeta = (bid.zeta + ask.zeta)/2;
				mid.rho = (bid.rho + ask.rho)/2;
				mid.rho2 = (bid.rho2 + ask.rho2)/2;
				mid.volatility = (bid.volatility + ask.volatility)/2;
				mid.volga = (bid.volga + ask.volga)/2;
				mid.numberOfTradingDays = (bid.numberOfTradingDays + ask.numberOfTradingDays)/2;
			}
		}
	}
}
