/*
 * Fetches one trade by its numeric id.
 */
package com.brinovex.freeway.onramp.api.services;

import com.brinovex.freeway.api.Trade;

public interface ITradeService {
	
	public Trade getTrade(long id);
}
