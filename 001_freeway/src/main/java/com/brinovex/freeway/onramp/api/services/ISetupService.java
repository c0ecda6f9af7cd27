/*
 * Lists the trader names, trade accounts and link group names known to setup.
 */
package com.brinovex.freeway.onramp.api.services;

import java.util.Set;

public interface ISetupService {

	Set<String> getTraders();
	
	Set<String> getTradeAccounts();
	
	String[] getLinkGroups();
}
